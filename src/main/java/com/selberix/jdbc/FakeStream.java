package com.selberix.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * A value held whole on this side, read as a stream; and the inline form of a stream parameter.
 */
class FakeStream extends Stream {
	FakeStream(byte[] data, int streamType, int sqlType, int maxFieldSize) throws SQLException {
		this.streamType = streamType;
		this.sqlType = sqlType;
		isNull = data == null;
		RawBytes = data == null ? new byte[0] : data;
		size = available = RawBytesPtr = maxFieldSize > 0 ? Math.min(maxFieldSize, RawBytes.length) : RawBytes.length;
	}

	/**
	 * The stream (at most length chars or bytes unless length is -1) as a value: text for a Reader
	 * (type 4) or an ASCII stream (0), bytes for a binary stream (1).
	 */
	static Object sendStream(Object data, int length, int type) throws IOException {
		if (type != 4) {
			byte[] b = readBytes((InputStream) data, length);
			return type == 1 ? b : new String(b, StandardCharsets.ISO_8859_1);
		}
		Reader r = (Reader) data;
		StringBuilder sb = new StringBuilder();
		char[] c = new char[8192];
		int n;
		while ((length < 0 || sb.length() < length) && (n = r.read(c, 0, length < 0 ? c.length : Math.min(c.length, length - sb.length()))) > 0)
			sb.append(c, 0, n);
		return sb.toString();
	}

	static byte[] readBytes(InputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((length < 0 || out.size() < length) && (n = in.read(b, 0, length < 0 ? b.length : Math.min(b.length, length - out.size()))) > 0)
			out.write(b, 0, n);
		return out.toByteArray();
	}
}
