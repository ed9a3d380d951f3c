package com.selberix.jdbc;

import java.io.IOException;
import java.sql.SQLException;

// PLACEHOLDER (issue 8)
abstract class Stream {
	int streamType;
	int sqlType;
	int size;
	int available;
	byte[] RawBytes = new byte[0];
	int RawBytesPtr;

	int available() throws IOException {
		return available;
	}

	int fetchStream(byte[] b, int streamType, int off, int len) throws SQLException {
		throw new SQLException("Not implemented yet.");
	}

	void close() throws IOException {
	}

	boolean isNull() {
		return false;
	}
}
