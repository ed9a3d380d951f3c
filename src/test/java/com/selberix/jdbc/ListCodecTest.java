/*
 * Round-trips values through the list encoding: SysList writes them, and CacheBufferRO, SysList's
 * own getters, CacheResultSetRow's indexer and ListItemIterator read them back in write order. The
 * values include a null, an undefined item, extreme longs, decimals, non-ASCII text, the
 * 300-character MEDIUM and 70000-character LONG strings, date and time types, bytes and a nested
 * list. The last test adds a message header, batch counts, a single-byte charset and a calendar.
 */
package com.selberix.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class ListCodecTest {
	static final String MEDIUM = new String(new char[300]).replace('\0', 'm');
	static final String LONG = new String(new char[70000]).replace('\0', 'l');

	@Test
	public void valuesRoundTrip() throws Exception {
		Timestamp ts = Timestamp.valueOf("2016-07-27 20:00:43.123456789");
		SysList nested = new SysList();
		nested.set(7);
		nested.set("in");
		SysList w = new SysList();
		Object[] values = {null, "", Long.MIN_VALUE, Long.MAX_VALUE, -1, 255, new BigDecimal("-123.4500"),
				new BigDecimal("1E+3"), 2.5, "\u00e9t\u00e9", "\u03a9mega", MEDIUM, LONG, true,
				Date.valueOf("2016-07-27"), Time.valueOf("20:00:43"), ts, new byte[] {0, 1, 2}};
		for (Object v : values)
			w.setParameter(v);
		w.setUndefined();
		w.set(nested);

		// The reader consumes items strictly in write order; isNull and isUndefined describe the
		// item read last.
		CacheBufferRO r = new CacheBufferRO(new ListItem(w.getBuffer(), w.getLength()), null);
		assertNull(r.getString());
		assertTrue(r.isNull());
		assertEquals("", r.getString());
		assertFalse(r.isNull());
		assertEquals(Long.MIN_VALUE, r.getLong());
		assertEquals(Long.MAX_VALUE, r.getLong());
		assertEquals(-1, r.getInt());
		assertEquals(255, r.getInt());
		assertEquals(new BigDecimal("-123.4500"), r.getBigDecimal());
		// 1E+3 read as a string gives the plain text 1000.
		assertEquals("1000", r.getString());
		assertEquals(2.5, r.getDouble(), 0);
		assertEquals("\u00e9t\u00e9", r.getString());
		assertEquals("\u03a9mega", r.getString());
		assertEquals(MEDIUM, r.getString());
		assertEquals(LONG, r.getString());
		assertTrue(r.getBoolean());
		assertEquals(Date.valueOf("2016-07-27"), r.getDate());
		assertEquals(Time.valueOf("20:00:43"), r.getTime());
		assertEquals(ts, r.getTimestamp());
		assertArrayEquals(new byte[] {0, 1, 2}, r.getByteArray());
		assertNull(r.getString());
		assertTrue(r.isUndefined());
		CacheBufferRO inner = r.getInnerList();
		assertEquals(7, inner.getInt());
		assertEquals("in", inner.getString());
		assertTrue(r.isEnd());

		// Sequential getters convert as they go: the null gives a null Long and "" gives 0.
		// getString(10) and getString(11) use zero-based item indexes, which are values[10] and
		// values[11].
		SysList s = new SysList(Arrays.copyOf(w.getBuffer(), w.getLength()));
		assertNull(s.getLongWrapper());
		assertEquals(0, s.getInt());
		assertEquals("-9223372036854775808", s.getString());
		assertEquals(Long.valueOf(Long.MAX_VALUE), s.getLongWrapper());
		assertEquals(Integer.valueOf(-1), s.getIntegerWrapper());
		assertEquals("\u03a9mega", s.getString(10));
		assertEquals(MEDIUM, s.getString(11));
		s.reset();
		// After reset, skipping the 18 values plus the undefined item leaves the nested list next.
		for (int i = 0; i < values.length + 1; i++)
			s.getByte();
		SysList n = s.getListEx();
		assertEquals(Integer.valueOf(7), n.getIntegerWrapper());
		assertEquals("in", n.getStringEx());
		// The nested list holds two items, so a third read throws NoMoreDataException.
		try {
			n.getListEx();
			fail();
		} catch (SysList.NoMoreDataException e) {
		}
	}

	@Test
	public void rowIndexAndIterator() throws Exception {
		SysList w = new SysList();
		w.setParameter(null);
		w.setUndefined();
		w.set(MEDIUM);
		w.set(LONG);
		w.set(5);
		CacheResultSetRow row = new CacheResultSetRow(5, 0);
		assertTrue(row.indexRow(w.getBuffer(), w.getLength()));
		// The offsets give each item's start plus the end: the 300-character item spans 4 to 308
		// (4 bytes over its length) and the 70000-character item spans 308 to 70315 (7 bytes
		// over).
		assertArrayEquals(new int[] {0, 3, 4, 308, 70315, 70318}, row.rowIndex);
		// a block that ends inside the long item's length header holds no whole row
		CacheResultSetRow cut = new CacheResultSetRow(5, 0);
		// 310 falls between 308 and 315, inside the long item's header.
		assertFalse(cut.indexRow(w.getBuffer(), 310));
		assertTrue(cut.partialIndex);

		int[] types = new int[5];
		int i = 0;
		for (ListItem li : new ListItemIterator(w.getBuffer(), w.getLength()))
			types[i++] = li.type;
		assertArrayEquals(new int[] {1, -1, 1, 1, 4}, types);

		SysList empty = new SysList();
		empty.setParameter("");
		byte[] exact = Arrays.copyOf(empty.getBuffer(), empty.getLength());
		// An empty string item has content length 0.
		assertEquals(0, new CacheBufferRO(new ListItem(exact), null).ByteArrayItemLength(0));
	}

	@Test
	public void connectionInfoHeaderAndCalendar() throws Exception {
		SysList w = new SysList();
		w.setConnectionInfo(new ConnectionInfo(false, false, "ISO8859_1"));
		w.writeHeader(7, new byte[] {'X', 'Y'});
		w.writeBatchCount(-1);
		w.setParameter(1e20);
		w.set("\u03a9");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"));
		Timestamp ts = Timestamp.valueOf("2016-07-27 20:00:43.5");
		w.setParameter(ts, cal);
		// 1.25 written with scale 1 reads back as 1.3.
		w.setParameter(new BigDecimal("1.25"), 1);
		// The first value read from the body is 3, so this call overwrites the slot that the
		// earlier writeBatchCount(-1) reserved.
		w.writeBatchCount(3);
		w.setHeaderLengthAndCount(9);

		CacheMsgHeader h = new CacheMsgHeader();
		System.arraycopy(w.getBuffer(), 0, h.hBuffer, 0, CacheMsgHeader.HEADER_SIZE);
		// The header's message length excludes the header itself.
		assertEquals(w.getLength() - CacheMsgHeader.HEADER_SIZE, h.getMessageLength());
		assertEquals(9, h.getCount());
		assertEquals(7, h.getStatementID());
		w.writeContinuationHeader(7, new byte[] {'X', 'Y'}, true);
		// A continuation header sets the top bit of the 4-byte integer at offset 8.
		assertNotEquals(0, CacheBufferUtils.get4ByteIntRaw(w.getBuffer(), 8) & 0x80000000);

		SysList body = w.cloneMe();
		CacheBufferRO r = new CacheBufferRO(new ListItem(body.getBuffer(), body.getLength()), "ISO8859_1");
		assertEquals(3, r.getInt());
		assertEquals("100000000000000000000", r.getString());
		// Ω does not exist in ISO8859_1, so it reads back as ?.
		assertEquals("?", r.getString());
		// Reading with the same calendar gives back the original timestamp.
		assertEquals(ts, r.getTimestamp(cal));
		assertEquals(new BigDecimal("1.3"), r.getBigDecimal());
	}
}
