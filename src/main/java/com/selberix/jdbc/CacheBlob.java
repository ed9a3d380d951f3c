package com.selberix.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.*;
import java.util.Arrays;

/**
 * A LONGVARBINARY value held by the server; its streams share this one and start at its beginning.
 */
class CacheBlob extends RealStream implements Blob {
	CacheBlob(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		super(conn, null, oref, cursor, 1, Types.LONGVARBINARY, 0);
		getStreamSize();
	}

	public long length() throws SQLException {
		return size;
	}

	public long position(Blob p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(byte[] p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		if (pos < 1 || length < 0)
			throw new SQLException("Invalid position or length.", "S1009");
		byte[] b = ((CacheInputStream) getBinaryStream()).toByte();
		releaseReadLock();
		return Arrays.copyOfRange(b, (int) Math.min(pos - 1, size), (int) Math.min(pos - 1 + length, size));
	}

	public void free() throws SQLException {
	}

	public InputStream getBinaryStream(long p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getBinaryStream() throws SQLException {
		releaseReadLock();
		return new CacheInputStream(this);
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
