package com.selberix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

// PLACEHOLDER (issue 5)
public class CachePreparedStatement extends CacheStatement implements PreparedStatement {

	CachePreparedStatement(CacheConnection conn, int rsType, int rsConcurrency, String sql, String autoGenKeys) throws SQLException {
		super(conn, rsType, rsConcurrency, autoGenKeys);
		prepare(sql);
	}

	CachePreparedStatement(CacheConnection conn, int rsType, String sql, int statementType, long paramCount) throws SQLException {
		super(conn, rsType, ResultSet.CONCUR_READ_ONLY, null);
		prepare(sql, statementType, paramCount);
	}

	CachePreparedStatement(CacheConnection conn) throws SQLException {
		super(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, null);
	}

	void prepare(String sql) throws SQLException {
		preparse(sql);
	}

	void prepare(String sql, int statementType, long paramCount) throws SQLException {
		preparse(sql, statementType, paramCount);
	}

	public boolean execute() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBoolean(int p1, boolean p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setByte(int p1, byte p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setShort(int p1, short p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setInt(int p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setLong(int p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFloat(int p1, float p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setDouble(int p1, double p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setURL(int p1, URL p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setArray(int p1, Array p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTime(int p1, Time p2, Calendar p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTime(int p1, Time p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setDate(int p1, Date p2, Calendar p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setDate(int p1, Date p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet executeQuery() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNull(int p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNull(int p1, int p2, String p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBigDecimal(int p1, BigDecimal p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setString(int p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBytes(int p1, byte[] p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTimestamp(int p1, Timestamp p2, Calendar p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTimestamp(int p1, Timestamp p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void clearParameters() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setObject(int p1, Object p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setObject(int p1, Object p2, int p3, int p4) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setObject(int p1, Object p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void addBatch() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRef(int p1, Ref p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int p1, Blob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int p1, Clob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(int p1, RowId p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNString(int p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int p1, NClob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(int p1, SQLXML p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
