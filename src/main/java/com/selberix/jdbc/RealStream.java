package com.selberix.jdbc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A stream held by the server under a reference (the oid or oref a LONGVARCHAR or LONGVARBINARY
 * value carries), read by offset in parts of at least PART bytes. Its messages go through their
 * own lists, so a request being built on the connection or a statement is left alone.
 */
class RealStream extends Stream {
	static final int PART = 32000;
	CacheConnection connection;
	String ref;
	int scn;
	int maxFieldSize;
	int offset;
	OutStream out;
	InStream in;

	RealStream(CacheConnection conn, String oid, byte[] oref, int scn, int streamType, int sqlType, int maxFieldSize) throws SQLException {
		connection = conn;
		ref = oid != null ? oid : new String(oref);
		this.scn = scn;
		this.streamType = streamType;
		this.sqlType = sqlType;
		this.maxFieldSize = maxFieldSize;
		out = new OutStream(conn);
		in = input(conn);
	}

	static InStream input(CacheConnection conn) throws SQLException {
		try {
			InStream in = new InStream(conn);
			in.setLocale(conn);
			return in;
		} catch (IOException e) {
			throw new SQLException("Communication link failure: " + e.getMessage(), "08S01", 461);
		}
	}

	/**
	 * Asks the server for the size (error 403: a null stream) and reads from the start again.
	 */
	int getStreamSize() throws SQLException {
		synchronized (connection.messageCount) {
			out.wire.writeHeader(scn, CacheConnection.STREAM_SIZE);
			out.wire.set(ref);
			out.send(connection.messageCount.getCount());
			isNull = in.readMessage(scn, InStream.SEND_DATA, 403) == 403;
			size = isNull ? 0 : in.wire.getInt();
		}
		if (maxFieldSize > 0 && size > maxFieldSize)
			size = maxFieldSize;
		releaseReadLock();
		return size;
	}

	int getSize() throws SQLException {
		return getStreamSize();
	}

	/**
	 * The server keeps no read position, so this only starts the next read from the beginning.
	 */
	void releaseReadLock() {
		available = size;
		offset = pos = RawBytesPtr = 0;
	}

	void nextPart(int len) throws SQLException {
		synchronized (connection.messageCount) {
			out.wire.writeHeader(scn, CacheConnection.STREAM_READ);
			out.wire.set(ref);
			out.wire.set(offset);
			out.wire.set(Math.min(available, Math.max(len, PART)));
			out.send(connection.messageCount.getCount());
			// a fetch block still on its way comes first
			connection.checkOutStandingFetches();
			in.readMessage(this, scn, InStream.BYTE_STREAM, 0, false);
		}
		offset += RawBytesPtr;
	}

	/**
	 * Sends the stream in parts of PART bytes (characters as UTF-8) and returns its reference, the
	 * value that the parameter carries.
	 */
	static Object sendStream(CacheConnection conn, Object data, int length, int type, int jdbcType, int cursor) throws SQLException {
		byte[] b;
		try {
			Object v = FakeStream.sendStream(data, length, type);
			b = v instanceof String ? ((String) v).getBytes(type == 4 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1) : (byte[]) v;
		} catch (IOException e) {
			throw new SQLException("Error writing stream: " + e.getMessage());
		}
		OutStream out = new OutStream(conn);
		InStream in = input(conn);
		String ref = "";
		for (int off = 0; off == 0 || off < b.length; off += PART) {
			synchronized (conn.messageCount) {
				out.wire.writeHeader(cursor, CacheConnection.STREAM_WRITE);
				out.wire.set(ref);
				out.wire.setParameter(Arrays.copyOfRange(b, off, Math.min(b.length, off + PART)));
				out.send(conn.messageCount.getCount());
				in.readMessage(cursor, InStream.SEND_DATA, 0);
				ref = in.wire.getString();
			}
		}
		return ref;
	}
}
