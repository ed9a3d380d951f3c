package com.selberix.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.*;

// PLACEHOLDER (issue 8)
class CacheBlob extends RealStream implements Blob {
	CacheBlob(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		super(conn, null, oref, cursor, 0, 0, 0);
	}

	public long length() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Blob p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(byte[] p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(long p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void free() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getBinaryStream(long p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getBinaryStream() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setBytes(long p1, byte[] p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setBytes(long p1, byte[] p2, int p3, int p4) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setBinaryStream(long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
