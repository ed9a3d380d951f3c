package com.selberix.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.*;

// PLACEHOLDER (issue 8)
class CacheNClob extends CacheClob implements NClob {
	CacheNClob(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		super(conn, oref, cursor);
	}

}
