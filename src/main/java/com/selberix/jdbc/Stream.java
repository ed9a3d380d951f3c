package com.selberix.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A large value read in parts: size bytes, of which available are not read yet. RawBytes holds the
 * part read last (RawBytesPtr bytes, filled by InStream for a server stream) and pos the next of
 * them to hand out. streamType 0 is character (UTF-8) or ASCII data, 1 binary.
 */
abstract class Stream {
	int streamType;
	int sqlType;
	int size;
	int available;
	byte[] RawBytes = new byte[0];
	int RawBytesPtr;
	int pos;
	boolean isNull;

	int available() throws IOException {
		return available;
	}

	/**
	 * Copies up to len bytes of the current part into b, reading the next part (at least len bytes
	 * when that many remain) once it is used up; -1 at the end.
	 */
	int fetchStream(byte[] b, int streamType, int off, int len) throws SQLException {
		if (available <= 0)
			return -1;
		if (pos >= RawBytesPtr) {
			nextPart(len);
			pos = 0;
			if (RawBytesPtr == 0) {
				available = 0;
				return -1;
			}
		}
		int n = Math.min(Math.min(len, RawBytesPtr - pos), available);
		System.arraycopy(RawBytes, pos, b, off, n);
		pos += n;
		available -= n;
		return n;
	}

	/**
	 * Reads the next part into RawBytes; a value held whole has none.
	 */
	void nextPart(int len) throws SQLException {
		RawBytesPtr = 0;
	}

	void close() throws IOException {
	}

	boolean isNull() {
		return isNull;
	}
}
