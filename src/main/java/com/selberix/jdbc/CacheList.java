package com.selberix.jdbc;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads list elements. An element is [L][type][data] with L = 2 + data length up to 255,
 * [0][L lo][L hi][type][data] with L = 1 + data length up to 65535, or
 * [0][0][0][L0][L1][L2][type][data] with L = data length. The single byte 1 is undefined.
 * Types: 1 8-bit text or bytes ({3,1,0} is null, {2,1} is empty), 2 UTF-16LE text,
 * 4 and 5 a non-negative and a negative integer, little-endian in the fewest bytes,
 * 6 and 7 a decimal: a signed exponent byte then the mantissa as in 4 and 5,
 * 8 an IEEE double, little-endian. Dates, times and timestamps travel as their JDBC escape text.
 */
public class CacheList {
	static final int STRING = 1, UNICODE = 2, INT = 4, DECIMAL = 6, DOUBLE = 8;

	public static class NoMoreDataException extends SQLException {
		public NoMoreDataException() {
			super("No more data");
		}
	}

	/**
	 * Parses the element at offset into li and returns the offset of the next element;
	 * li.nextOffset is left alone.
	 */
	static int getListElement(int offset, ListItem li) {
		byte[] b = li.buffer;
		// Unsigned: a first byte of 0xFF is a length of 255, not -1.
		int len = b[offset] & 0xFF;
		// A lone byte 1 is an undefined element, read as null with type -1 and no data.
		if (len == 1) {
			li.type = -1;
			li.isNull = true;
			li.dataOffset = offset + 1;
			li.dataLength = 0;
			return offset + 1;
		}
		if (len != 0) {
			// Short form: L counts itself and the type byte, so [5][1]'a''b''c' carries three data
			// bytes.
			li.dataOffset = offset + 2;
			li.dataLength = len - 2;
		} else if (b[offset + 1] == 0 && b[offset + 2] == 0) {
			// Long form: three zero bytes, three length bytes, then the type byte at offset + 6.
			li.dataOffset = offset + 7;
			li.dataLength = (b[offset + 3] & 0xFF) | (b[offset + 4] & 0xFF) << 8 | (b[offset + 5] & 0xFF) << 16;
		} else {
			// Medium form: L counts the type byte but not the three bytes before it.
			li.dataOffset = offset + 4;
			li.dataLength = CacheBufferUtils.get2ByteIntRaw(b, offset + 1) - 1;
		}
		li.type = b[li.dataOffset - 1];
		// Only the one-byte string {0} is null; {2,1} is an empty string, not null.
		li.isNull = li.type == STRING && li.dataLength == 1 && b[li.dataOffset] == 0;
		return li.dataOffset + li.dataLength;
	}

	/**
	 * The little-endian bytes from 'from' to the end of the data, sign-extended when negative.
	 */
	private static BigInteger integer(ListItem li, int from, boolean negative) {
		int n = li.dataOffset + li.dataLength - from;
		// The extra leading byte carries the sign: {0x80} reads 128 as type 4 and -128 as type 5.
		byte[] be = new byte[n + 1];
		be[0] = (byte)(negative ? -1 : 0);
		for (int i = 0; i < n; i++)
			be[n - i] = li.buffer[from + i];
		return new BigInteger(be);
	}

	/**
	 * Null for a null or undefined element; text is parsed, and empty text is 0.
	 */
	static BigDecimal getBigDecimal(ListItem li) throws SQLException {
		if (li.isNull)
			return null;
		String s = null;
		try {
			switch (li.type) {
			case INT:
			case INT + 1:
				return new BigDecimal(integer(li, li.dataOffset, li.type == INT + 1));
			case DECIMAL:
			case DECIMAL + 1:
				// The exponent byte is signed and becomes the negated scale: exponent -2 with
				// mantissa 12345 gives 123.45.
				return new BigDecimal(integer(li, li.dataOffset + 1, li.type == DECIMAL + 1), -li.buffer[li.dataOffset]);
			case DOUBLE:
				return BigDecimal.valueOf(getDouble(li));
			case STRING:
			case UNICODE:
				// Text is trimmed first, so blank text reads as 0.
				s = getString(li, null).trim();
				return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
			}
		} catch (NumberFormatException e) {
		}
		// Unlisted types (s still null) and text that does not parse end here.
		throw new SQLException("Invalid number: " + (s == null ? "list type " + li.type : s), "22018");
	}

	static BigDecimal getBigDecimal(ListItem li, int scale) throws SQLException {
		BigDecimal bd = getBigDecimal(li);
		// A negative scale leaves the value as read; otherwise 2.345 at scale 2 gives 2.35.
		return bd == null || scale < 0 ? bd : bd.setScale(scale, RoundingMode.HALF_UP);
	}

	static double getDouble(ListItem li) throws SQLException {
		if (li.type == DOUBLE && !li.isNull) {
			long bits = 0;
			for (int i = 7; i >= 0; i--)
				bits = bits << 8 | li.buffer[li.dataOffset + i] & 0xFF;
			return Double.longBitsToDouble(bits);
		}
		BigDecimal bd = getBigDecimal(li);
		return bd == null ? 0 : bd.doubleValue();
	}

	static float getFloat(ListItem li) throws SQLException {
		return (float)getDouble(li);
	}

	static long getLong(ListItem li) throws SQLException {
		BigDecimal bd = getBigDecimal(li);
		return bd == null ? 0 : bd.longValue();
	}

	static int getInt(ListItem li) throws SQLException {
		// Fractions are dropped by longValue and the high bits by the cast: 2^32 + 1 reads 1.
		return (int)getLong(li);
	}

	static short getShort(ListItem li) throws SQLException {
		return (short)getLong(li);
	}

	static boolean getBoolean(ListItem li) throws SQLException {
		// Any non-zero number is true, 0.5 included; null is false.
		return getDouble(li) != 0;
	}

	/**
	 * Type 1 is decoded in locale (ISO8859_1 when null), type 2 as UTF-16LE; numbers give their
	 * decimal text.
	 */
	static String getString(ListItem li, String locale) throws SQLException {
		if (li.isNull)
			return null;
		try {
			if (li.type == STRING)
				return new String(li.buffer, li.dataOffset, li.dataLength, locale == null ? "ISO8859_1" : locale);
			if (li.type == UNICODE)
				return new String(li.buffer, li.dataOffset, li.dataLength, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new SQLException("Unsupported encoding: " + locale);
		}
		if (li.type == DOUBLE)
			return String.valueOf(getDouble(li));
		return getBigDecimal(li).toPlainString();
	}

	/**
	 * The text of a date, time or timestamp element; null for null, undefined or empty text.
	 */
	private static String dateText(ListItem li) throws SQLException {
		String s = getString(li, null);
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	private static SQLException badDate(String s) {
		return new SQLException("Invalid date or time: " + s, "22007");
	}

	static Date getDate(ListItem li) throws SQLException {
		String s = dateText(li);
		try {
			// Only the text before the first space counts, so timestamp text gives its date.
			return s == null ? null : Date.valueOf(s.indexOf(' ') < 0 ? s : s.substring(0, s.indexOf(' ')));
		} catch (IllegalArgumentException e) {
			throw badDate(s);
		}
	}

	static Time getTime(ListItem li) throws SQLException {
		String s = dateText(li);
		if (s == null)
			return null;
		// Without a space the whole text is taken; the fraction is cut because Time.valueOf
		// rejects it.
		String t = s.substring(s.indexOf(' ') + 1);
		try {
			return Time.valueOf(t.indexOf('.') < 0 ? t : t.substring(0, t.indexOf('.')));
		} catch (IllegalArgumentException e) {
			throw badDate(s);
		}
	}

	static Timestamp getTimestamp(ListItem li) throws SQLException {
		String s = dateText(li);
		try {
			return s == null ? null : Timestamp.valueOf(s.indexOf(' ') < 0 ? s + " 00:00:00" : s);
		} catch (IllegalArgumentException e) {
			throw badDate(s);
		}
	}

	/**
	 * Moves t by the offset of cal's zone from the default zone: forward when writing a value in
	 * cal's zone, back when reading one.
	 */
	static long shift(long t, Calendar cal, boolean toCalendar) {
		// Offsets are taken at t, so daylight saving counts: a UTC+2 calendar against a UTC
		// default gives 7,200,000 ms.
		int diff = cal.getTimeZone().getOffset(t) - TimeZone.getDefault().getOffset(t);
		return toCalendar ? t + diff : t - diff;
	}

	static Date getDate(ListItem li, Calendar cal) throws SQLException {
		Date d = getDate(li);
		return d == null || cal == null ? d : new Date(shift(d.getTime(), cal, false));
	}

	static Time getTime(ListItem li, Calendar cal) throws SQLException {
		Time t = getTime(li);
		return t == null || cal == null ? t : new Time(shift(t.getTime(), cal, false));
	}

	static Timestamp getTimestamp(ListItem li, Calendar cal) throws SQLException {
		Timestamp ts = getTimestamp(li);
		if (ts == null || cal == null)
			return ts;
		Timestamp shifted = new Timestamp(shift(ts.getTime(), cal, false));
		// Restores the precision below the millisecond that the long constructor drops.
		shifted.setNanos(ts.getNanos());
		return shifted;
	}

	/**
	 * At most length data bytes; a length of 0 or less gives them all.
	 */
	static byte[] getBytes(ListItem li, int length) throws SQLException {
		if (li.isNull)
			return null;
		return CacheBufferUtils.copyByteArray(li.buffer, li.dataOffset,
				length <= 0 || length > li.dataLength ? li.dataLength : length);
	}

	static byte[] getByteArray(ListItem li) throws SQLException {
		return getBytes(li, 0);
	}

	static byte getOneByte(ListItem li) throws SQLException {
		return li.dataLength == 0 ? 0 : li.buffer[li.dataOffset];
	}
}
