// The stand-in server's large values (streams); not part of the driver.
package com.selberix.jdbc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * WS, SZ and RS for StandInServer.Session. LONGVARCHAR and LONGVARBINARY values live in HSQLDB
 * CLOB and BLOB columns and travel as stream references: the session keeps each value's bytes
 * (text as UTF-8) under a reference "\u0001" + n until it ends.
 */
class StandInStreams {
	final Map<String, byte[]> values = new HashMap<String, byte[]>();
	int last;

	/** CLOB and BLOB are described as LONGVARCHAR and LONGVARBINARY. */
	static int type(int t) {
		return t == Types.CLOB || t == Types.NCLOB ? Types.LONGVARCHAR : t == Types.BLOB ? Types.LONGVARBINARY : t;
	}

	String keep(byte[] b) {
		String ref = "\u0001" + ++last;
		values.put(ref, b);
		return ref;
	}

	/** A column value as sent: a CLOB or BLOB becomes a new reference. */
	Object ref(Object v) throws SQLException {
		if (v instanceof Clob)
			return keep(((Clob) v).getSubString(1, (int) ((Clob) v).length()).getBytes(StandardCharsets.UTF_8));
		if (v instanceof Blob)
			return keep(((Blob) v).getBytes(1, (int) ((Blob) v).length()));
		return v;
	}

	/** A parameter value for SQL type t: a reference stands for its stream's text or bytes. */
	Object value(ListItem li, int t) throws SQLException {
		byte[] b = li.isNull || (li.type != CacheList.STRING && li.type != CacheList.UNICODE) ? null : values.get(CacheList.getString(li, null));
		if (b == null)
			return StandInServer.value(li, t);
		return t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB ? b : new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * WS [ref, "" for a new stream][bytes]: appends, replies [ref]. SZ [ref]: replies [size].
	 * RS [ref][offset][length]: replies the bytes raw, in parts of at most BLOCK_BYTES with the
	 * top bit of the statement field on all but the last. An unknown reference: 403, empty.
	 */
	static void handle(StandInServer.Session s, String type) throws SQLException, IOException {
		StandInStreams st = s.streams;
		String ref = s.nextString();
		byte[] b = st.values.get(ref);
		SysList r = s.list();
		if (type.equals("WS")) {
			byte[] part = CacheList.getByteArray(s.next());
			if (b == null)
				ref = st.keep(part);
			else {
				byte[] all = Arrays.copyOf(b, b.length + part.length);
				System.arraycopy(part, 0, all, b.length, part.length);
				st.values.put(ref, all);
			}
			r.set(ref);
		} else if (b == null) {
			s.reply(403, r);
			return;
		} else if (type.equals("SZ"))
			r.set(b.length);
		else {
			int off = Math.min(s.nextInt(), b.length), end = Math.min(b.length, off + s.nextInt());
			CacheMsgHeader h = new CacheMsgHeader();
			do {
				int n = Math.min(end - off, StandInServer.BLOCK_BYTES);
				h.setMessageLength(n);
				h.setCount(s.count);
				h.setStatementID(off + n < end ? s.cursor | 0x80000000 : s.cursor);
				s.out.write(h.hBuffer);
				s.out.write(b, off, n);
				off += n;
			} while (off < end);
			s.out.flush();
			return;
		}
		s.reply(0, r);
	}
}
