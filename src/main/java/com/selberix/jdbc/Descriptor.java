package com.selberix.jdbc;

/**
 * What the server describes of a column or a parameter.
 */
class Descriptor {
	int type;
	int precision;
	int scale;
	int nullable;
	String name;

	void cloneMe(Descriptor from) {
		type = from.type;
		precision = from.precision;
		scale = from.scale;
		nullable = from.nullable;
		name = from.name;
	}
}
