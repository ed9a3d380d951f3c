/*
 * Answers JDBC parameter-metadata queries by mapping each caller-visible parameter number to a
 * slot in the statement's parameters list through getAbsoluteParameterIndex. Each answer then
 * reads that slot's nullable flag, type, precision, scale or mode. Type and class names come from
 * CacheResultSetMetaData's mappings of the type code. Nothing is copied at construction, so every
 * call reads the statement's current pre-parsed state.
 */
package com.selberix.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * What the server described of a prepared statement's parameters, by JDBC parameter number.
 */
class CacheParameterMetaData extends CacheWrapper implements ParameterMetaData {
	private CacheStatement statement;

	CacheParameterMetaData(CacheStatement stmt) {
		statement = stmt;
	}

	private int index(int param) throws SQLException {
		return statement.getAbsoluteParameterIndex(param);
	}

	/**
	 * Counts the slots a caller can bind: literals the pre-parser replaced are skipped, and an
	 * ignored return value takes one off the total. Example: slots {return, ?, literal, ?} with
	 * IGNORE_RETURN_VALUE give 3 non-literal slots, minus 1, so 2.
	 */
	public int getParameterCount() throws SQLException {
		int n = 0;
		for (int i = 0; i < statement.parameters.size(); i++)
			if (statement.getParameterMode(i) != CacheStatement.Parameter.REPLACED_LITERAL)
				n++;
		return statement.hasReturnValue == CacheStatement.IGNORE_RETURN_VALUE ? n - 1 : n;
	}

	public int isNullable(int param) throws SQLException {
		return statement.parameters.get(index(param)).nullable;
	}

	/**
	 * Only the numeric JDBC types report signed; character, binary, date and any unlisted type
	 * report false.
	 */
	public boolean isSigned(int param) throws SQLException {
		switch (getParameterType(param)) {
		case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: case java.sql.Types.BIGINT:
		case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE:
		case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC:
			return true;
		}
		return false;
	}

	public int getPrecision(int param) throws SQLException {
		return statement.getParameterPrecision(index(param));
	}

	public int getScale(int param) throws SQLException {
		return statement.getParameterScale(index(param));
	}

	public int getParameterType(int param) throws SQLException {
		return statement.parameters.get(index(param)).type;
	}

	public String getParameterTypeName(int param) throws SQLException {
		return CacheResultSetMetaData.typeName(getParameterType(param));
	}

	public String getParameterClassName(int param) throws SQLException {
		return CacheResultSetMetaData.className(getParameterType(param));
	}

	/**
	 * The statement's own mode codes are translated to JDBC's constants; any other mode reports
	 * parameterModeUnknown.
	 */
	public int getParameterMode(int param) throws SQLException {
		switch (statement.getParameterMode(index(param))) {
		case CacheStatement.Parameter.INPUT_OUTPUT:
			return parameterModeInOut;
		case CacheStatement.Parameter.OUTPUT:
			return parameterModeOut;
		case CacheStatement.Parameter.INPUT:
			return parameterModeIn;
		}
		return parameterModeUnknown;
	}
}
