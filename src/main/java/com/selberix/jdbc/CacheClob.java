/*
 * Exposes a character value held on the server as a read-only Clob. The first call that needs
 * characters turns a fresh CacheReader into a string and keeps it in text, so length and
 * getSubString count the characters of that copy rather than using the stored size. free drops the
 * copy, and the next such call reads the value again. Searching and every write method throw
 * SQLFeatureNotSupportedException.
 */
package com.selberix.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.*;

/**
 * A LONGVARCHAR value held by the server; its streams share this one and start at its beginning.
 * Lengths and positions count characters, so they read the whole text once.
 */
class CacheClob extends RealStream implements Clob {
	private String text;

	CacheClob(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		super(conn, null, oref, cursor, 0, Types.LONGVARCHAR, 0);
		getStreamSize();
	}

	String text() throws SQLException {
		if (text == null)
			text = ((CacheReader) getCharacterStream()).toUnicodeString();
		return text;
	}

	public long length() throws SQLException {
		return text().length();
	}

	public long position(String searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Clob searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void free() throws SQLException {
		text = null;
	}

	public String getSubString(long pos, int length) throws SQLException {
		String s = text();
		if (pos < 1 || length < 0)
			throw new SQLException("Invalid position or length.", "S1009");
		// With text "Hello", pos 2 and length 10 give substring(1, 5), that is "ello"; a pos past
		// the end yields an empty string.
		return s.substring((int) Math.min(pos - 1, s.length()), (int) Math.min(pos - 1 + length, s.length()));
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getCharacterStream() throws SQLException {
		releaseReadLock();
		return new CacheReader(new CacheInputStream(this));
	}

	/**
	 * The ASCII stream is the raw CacheInputStream, without the CacheReader that
	 * getCharacterStream wraps around it.
	 */
	public InputStream getAsciiStream() throws SQLException {
		releaseReadLock();
		return new CacheInputStream(this);
	}

	public int setString(long pos, String str) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
