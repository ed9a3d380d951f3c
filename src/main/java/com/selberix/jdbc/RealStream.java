package com.selberix.jdbc;

import java.io.IOException;
import java.sql.SQLException;

// PLACEHOLDER (issue 8)
class RealStream extends Stream {
	RealStream(CacheConnection conn, String oid, byte[] oref, int scn, int streamType, int sqlType, int maxFieldSize) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}

	int getStreamSize() throws SQLException {
		return size;
	}

	int getSize() throws SQLException {
		return size;
	}

	void releaseReadLock() throws IOException {
	}

	static Object sendStream(CacheConnection conn, Object data, int length, int type, int jdbcType, int cursor) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}
}
