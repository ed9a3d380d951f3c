package com.selberix.jdbc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The wire trace: every message sent or received on a connection, written to the file that the
 * connection property LogFile names, as its header fields and a hex dump of its body.
 */
class LogFileStream {
	static final int RECEIVED = 0;
	static final int SENT = 1;
	private PrintStream out;

	LogFileStream(String fileName) throws IOException {
		out = new PrintStream(new FileOutputStream(fileName, true), true, "ISO8859_1");
	}

	synchronized void dump(byte[] data, int off, int len, int direction, byte[] header) {
		CacheMsgHeader h = new CacheMsgHeader();
		h.hBuffer = header;
		out.println((direction == SENT ? "Sent" : "Received") + ": type/error " + (char)header[12] + (char)header[13]
				+ " (" + h.getError() + "), count " + h.getCount() + ", statement " + h.getStatementID()
				+ (h.getHighBit() != 0 ? " (more)" : "") + ", length " + len);
		StringBuilder hex = new StringBuilder();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < len; i++) {
			int b = data[off + i] & 0xFF;
			hex.append(String.format("%02x ", b));
			text.append(b >= 32 && b < 127 ? (char)b : '.');
			if (i % 16 == 15 || i == len - 1) {
				out.println(String.format("%-48s %s", hex, text));
				hex.setLength(0);
				text.setLength(0);
			}
		}
	}

	void dump(CacheBufferRO list, int direction) {
		dump(list.getTCPBuffer(), 0, list.getEndLength(), direction, list.Header.hBuffer);
	}

	void dump(CacheMsgHeader header, int direction) {
		dump(null, 0, 0, direction, header.hBuffer);
	}

	void close() {
		out.close();
	}
}
