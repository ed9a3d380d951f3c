package com.selberix.jdbc;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Sends the messages built in wire over the connection's socket.
 */
final class OutStream {
	CacheConnection connection;
	SysList wire;
	private OutputStream outputStream;

	OutStream(CacheConnection conn) {
		connection = conn;
		outputStream = conn.outputStream;
		wire = new SysList();
		wire.setConnectionInfo(conn.connectionInfo);
	}

	/**
	 * Sends the other list instead; the one it replaces is returned so it can be put back.
	 */
	SysList setWire(SysList list) {
		SysList old = wire;
		wire = list;
		return old;
	}

	/**
	 * Fills in the header's body length and message count, and sends the whole message.
	 */
	void send(int messageCount) throws SQLException {
		wire.setHeaderLengthAndCount(messageCount);
		byte[] buffer = wire.getBuffer();
		int length = wire.getLength();
		try {
			synchronized (outputStream) {
				outputStream.write(buffer, 0, length);
				outputStream.flush();
			}
		} catch (IOException e) {
			throw new SQLException("Communication link failure: " + e.getMessage(), "08S01", 461);
		}
		if (connection.logFile != null)
			connection.logFile.dump(buffer, CacheMsgHeader.HEADER_SIZE, length - CacheMsgHeader.HEADER_SIZE, LogFileStream.SENT,
					CacheBufferUtils.copyByteArray(buffer, 0, CacheMsgHeader.HEADER_SIZE));
	}
}
