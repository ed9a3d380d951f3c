package com.selberix.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.*;

// PLACEHOLDER (issue 8)
class CacheClob extends RealStream implements Clob {
	CacheClob(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		super(conn, null, oref, cursor, 0, 0, 0);
	}

	public long length() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(String p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Clob p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void free() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getSubString(long p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getCharacterStream(long p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getCharacterStream() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getAsciiStream() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setString(long p1, String p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setString(long p1, String p2, int p3, int p4) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setAsciiStream(long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Writer setCharacterStream(long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
