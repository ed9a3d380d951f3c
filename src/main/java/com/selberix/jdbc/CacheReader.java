/*
 * Adapts either a server stream or an in-memory string to java.io.Reader: server bytes are decoded
 * as UTF-8 by an InputStreamReader, while a string is read through a StringReader. Every read and
 * close goes through the inner reader, and the raw stream is kept only to ask whether the server
 * value is null.
 */
package com.selberix.jdbc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * The characters of a server stream (sent as UTF-8), or of a string held here.
 */
public class CacheReader extends Reader {
	private CacheInputStream stream;
	private Reader reader;

	CacheReader(CacheConnection conn, String oid, int cursor, int sqlType, int maxFieldSize) throws SQLException {
		this(new CacheInputStream(conn, oid, cursor, 0, sqlType, maxFieldSize));
	}

	CacheReader(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		this(new CacheInputStream(conn, oref, cursor, 0));
	}

	CacheReader(CacheInputStream s) {
		stream = s;
		reader = new InputStreamReader(s, StandardCharsets.UTF_8);
	}

	CacheReader(String value) throws SQLException {
		reader = new StringReader(value);
	}

	/**
	 * A string-backed reader is never null, since stream stays unset for it.
	 */
	boolean isNull() throws SQLException {
		return stream != null && stream.isNull();
	}

	/**
	 * Drains the rest of the reader in 8192-char chunks and then closes it, so the reader is spent
	 * afterwards; a read error becomes an SQLException with state S1000.
	 */
	String toUnicodeString() throws SQLException {
		try {
			StringBuilder sb = new StringBuilder();
			char[] c = new char[8192];
			for (int n; (n = read(c, 0, c.length)) > 0;)
				sb.append(c, 0, n);
			close();
			return sb.toString();
		} catch (IOException e) {
			throw new SQLException("Error reading stream data: " + e.getMessage(), "S1000");
		}
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	public void close() throws IOException {
		reader.close();
	}
}
