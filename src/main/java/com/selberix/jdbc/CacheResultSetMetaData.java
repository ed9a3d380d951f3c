/*
 * Answers JDBC column metadata by checking a 1-based index against the statement's current column
 * list and then asking the CacheStatement about that column. Signedness, type name and class name
 * are instead worked out here from the java.sql.Types code that getColumnType returns. The two
 * static helpers are shared with parameter metadata.
 */
package com.selberix.jdbc;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns a statement's server reply described (CacheStatement.columns), read as they are now.
 */
class CacheResultSetMetaData extends CacheWrapper implements ResultSetMetaData {
	private CacheStatement statement;

	CacheResultSetMetaData(CacheStatement stmt) {
		statement = stmt;
	}

	/**
	 * Valid indexes run from 1 to getColumnCount(), so a statement with no column list rejects
	 * every index. For example, column 0 or 4 of a three-column reply throws with SQLState S1002.
	 * The index is returned so that callers can check it inline.
	 */
	private int check(int column) throws SQLException {
		if (column < 1 || column > getColumnCount())
			throw new SQLException("Invalid column index: " + column, "S1002");
		return column;
	}

	public int getColumnCount() throws SQLException {
		// A null column list counts as zero columns instead of throwing.
		return statement.columns == null ? 0 : statement.columns.size();
	}

	public boolean isAutoIncrement(int column) throws SQLException { return statement.isAutoIncrement(check(column)); }
	public boolean isCaseSensitive(int column) throws SQLException { return statement.isCaseSensitive(check(column)); }
	/**
	 * check throws for any index out of range, and any index it returns is at least 1, so this is
	 * true for every valid column.
	 */
	public boolean isSearchable(int column) throws SQLException { return check(column) > 0; }
	public boolean isCurrency(int column) throws SQLException { return statement.isCurrency(check(column)); }
	public int isNullable(int column) throws SQLException { return statement.getColumnNullable(check(column)); }
	/**
	 * Display size reuses the column precision as it stands.
	 */
	public int getColumnDisplaySize(int column) throws SQLException { return statement.getColumnPrecision(check(column)); }
	public String getColumnLabel(int column) throws SQLException { return statement.getColumnLabel(check(column)); }
	public String getColumnName(int column) throws SQLException { return statement.getColumnName(check(column)); }
	public String getSchemaName(int column) throws SQLException { return statement.getColumnSchemaName(check(column)); }
	public int getPrecision(int column) throws SQLException { return statement.getColumnPrecision(check(column)); }
	public int getScale(int column) throws SQLException { return statement.getColumnScale(check(column)); }
	public String getTableName(int column) throws SQLException { return statement.getColumnTableName(check(column)); }
	public String getCatalogName(int column) throws SQLException { return statement.getColumnCatalogName(check(column)); }
	public int getColumnType(int column) throws SQLException { return statement.getColumnType(check(column)); }
	public boolean isReadOnly(int column) throws SQLException { return statement.isReadOnly(check(column)); }
	/**
	 * Because && evaluates left to right, isReadOnly checks the index before isRowId runs; isRowId
	 * gets the unchecked column number.
	 */
	public boolean isWritable(int column) throws SQLException { return !isReadOnly(column) && !statement.isRowId(column); }
	public boolean isDefinitelyWritable(int column) throws SQLException { return false; }

	public boolean isSigned(int column) throws SQLException {
		// getColumnType checks the index first. Only the listed numeric codes count as signed, so
		// BIT, BOOLEAN and character types give false.
		switch (getColumnType(column)) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.DECIMAL: case Types.NUMERIC: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
			return true;
		default:
			return false;
		}
	}

	public String getColumnTypeName(int column) throws SQLException { return typeName(getColumnType(column)); }
	public String getColumnClassName(int column) throws SQLException { return className(getColumnType(column)); }

	/**
	 * The SQL name of a java.sql.Types value (also for CacheParameterMetaData).
	 */
	static String typeName(int type) {
		try {
			// JDBCType.valueOf throws IllegalArgumentException for a code with no JDBCType
			// constant, which becomes OTHER; for example, Types.INTEGER gives "INTEGER".
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	/**
	 * The class CacheResultSet.getObject returns for a java.sql.Types value (also for
	 * CacheParameterMetaData).
	 */
	static String className(int type) {
		switch (type) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class.getName();
		case Types.BIGINT: return Long.class.getName();
		case Types.DECIMAL: case Types.NUMERIC: return java.math.BigDecimal.class.getName();
		case Types.DOUBLE: case Types.FLOAT: return Double.class.getName();
		case Types.REAL: return Float.class.getName();
		case Types.BIT: case Types.BOOLEAN: return Boolean.class.getName();
		case Types.DATE: return java.sql.Date.class.getName();
		case Types.TIME: return java.sql.Time.class.getName();
		case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
		// For byte[], getName() yields the JVM array name "[B", not "byte[]".
		case Types.BINARY: case Types.VARBINARY: return byte[].class.getName();
		// Any code not listed above, including CHAR, VARCHAR and OTHER, reports java.lang.String.
		default: return String.class.getName();
		}
	}
}
