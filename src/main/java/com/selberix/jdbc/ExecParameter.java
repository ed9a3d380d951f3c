package com.selberix.jdbc;

/**
 * One argument of an EXEC call as PreparserA.parseExec finds it (or its return value), later
 * bound by the callable statement.
 */
public class ExecParameter {

	/** The name after '@', without it. */
	String name;
	/** A CacheStatement.Parameter mode: 0 unknown, 4 output, 5 literal, 6 default, ... */
	int mode;
	Object value;
	boolean bound;
	/** -1 when no scale was registered. */
	int scale = -1;
	/** 1 for the return value, 2 for an OUTPUT argument, 0 otherwise. */
	int ioType;
	boolean isDefault;
	/** 1 for a literal, 2 for NULL, 3 for '?', 0 when none was given. */
	int constantType;
}
