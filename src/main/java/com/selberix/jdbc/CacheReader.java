package com.selberix.jdbc;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

// PLACEHOLDER (issue 8)
class CacheReader extends Reader {
	CacheReader(CacheConnection conn, String oid, int cursor, int sqlType, int maxFieldSize) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}

	CacheReader(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}

	CacheReader(String value) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}

	boolean isNull() throws SQLException {
		return false;
	}

	String toUnicodeString() throws SQLException {
		return null;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		return -1;
	}

	public void close() throws IOException {
	}
}
