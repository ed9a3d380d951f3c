/*
 * Exposes a binary value held on the server as a read-only Blob: the constructor calls
 * getStreamSize, length answers from the inherited size, and getBytes turns a fresh
 * CacheInputStream into a byte array with toByte before copying out the requested range. Position
 * search and every write method throw SQLFeatureNotSupportedException, as does the ranged
 * getBinaryStream.
 */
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
		// Returns the inherited size field and sends no request of its own.
		return size;
	}

	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		if (pos < 1 || length < 0)
			throw new SQLException("Invalid position or length.", "S1009");
		byte[] b = ((CacheInputStream) getBinaryStream()).toByte();
		releaseReadLock();
		// With pos 3 and length 10 on a value of size 8 the range is indexes 2 to 8, six bytes; a
		// pos past the end gives start and end both equal to the size, so an empty array.
		return Arrays.copyOfRange(b, (int) Math.min(pos - 1, size), (int) Math.min(pos - 1 + length, size));
	}

	public void free() throws SQLException {
	}

	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public InputStream getBinaryStream() throws SQLException {
		releaseReadLock();
		return new CacheInputStream(this);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
