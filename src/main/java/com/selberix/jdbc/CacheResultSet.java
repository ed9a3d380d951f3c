package com.selberix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

// PLACEHOLDER (issue 4): compiles the tree until the result set is written.
class CacheResultSet extends CacheWrapper implements ResultSet {
	CacheStatement statement;
	int currentRow;
	boolean isAfterLast;
	CacheResultSetRow rsRow;
	java.util.List<Object> streamsFetchedAsLiterals = new java.util.ArrayList<Object>();

	CacheResultSet(CacheStatement stmt) throws SQLException {
		statement = stmt;
	}

	CacheResultSet(CacheStatement stmt, String oref) throws SQLException {
		statement = stmt;
	}

	void throwIfClosed() throws SQLException {
	}

	void closeLiteralStreams() throws SQLException {
	}

	void requestFetch(int messageCount) throws SQLException {
	}

	void readOOBFetch() throws SQLException {
	}

	public void updateBytes(int p1, byte[] p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(String p1, byte[] p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean getBoolean(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean getBoolean(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte getByte(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte getByte(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public short getShort(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public short getShort(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getInt(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getInt(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long getLong(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long getLong(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public float getFloat(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public float getFloat(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public double getDouble(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public double getDouble(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean next() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean last() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean first() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void close() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getType() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T getObject(String p1, Class<T> p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T getObject(int p1, Class<T> p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Ref getRef(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Ref getRef(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean previous() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean absolute(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Timestamp getTimestamp(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Timestamp getTimestamp(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getString(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getString(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public BigDecimal getBigDecimal(int p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public BigDecimal getBigDecimal(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public BigDecimal getBigDecimal(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public BigDecimal getBigDecimal(String p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Time getTime(String p1, Calendar p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Time getTime(int p1, Calendar p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Time getTime(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Time getTime(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(int p1, Time p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(String p1, Time p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Date getDate(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Date getDate(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Date getDate(String p1, Calendar p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Date getDate(int p1, Calendar p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public URL getURL(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public URL getURL(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean relative(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean wasNull() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getAsciiStream(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getAsciiStream(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getUnicodeStream(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getUnicodeStream(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getBinaryStream(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getBinaryStream(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void clearWarnings() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int findColumn(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getCharacterStream(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getCharacterStream(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isBeforeFirst() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isAfterLast() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isFirst() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isLast() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void beforeFirst() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void afterLast() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFetchDirection(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getFetchDirection() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFetchSize(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getFetchSize() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getConcurrency() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowUpdated() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowInserted() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowDeleted() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(int p1, boolean p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(String p1, boolean p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(int p1, byte p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(String p1, byte p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(int p1, short p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(String p1, short p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(int p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(String p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(String p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(int p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(int p1, float p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(String p1, float p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(int p1, double p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(String p1, double p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(String p1, BigDecimal p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(int p1, BigDecimal p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(String p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(int p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(String p1, Date p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(int p1, Date p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTimestamp(String p1, Timestamp p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTimestamp(int p1, Timestamp p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String p1, Reader p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int p1, Reader p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String p1, Object p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int p1, Object p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int p1, Object p2, int p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String p1, Object p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void insertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void refreshRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToCurrentRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Statement getStatement() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob getBlob(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob getBlob(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Clob getClob(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Clob getClob(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(int p1, Ref p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(String p1, Ref p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int p1, InputStream p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int p1, InputStream p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String p1, Blob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int p1, Blob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String p1, Clob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int p1, Clob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(int p1, Array p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(String p1, Array p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(int p1, RowId p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(String p1, RowId p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isClosed() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(String p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(int p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int p1, NClob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String p1, NClob p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public NClob getNClob(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public NClob getNClob(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(String p1, SQLXML p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(int p1, SQLXML p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getNCharacterStream(int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getNCharacterStream(String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String p1, Reader p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
