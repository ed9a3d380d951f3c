package com.selberix.jdbc;

import java.sql.SQLException;

// PLACEHOLDER (issue 8)
class FakeStream extends Stream {
	FakeStream(byte[] data, int streamType, int sqlType, int maxFieldSize) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}

	static Object sendStream(Object data, int length, int type) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}
}
