package com.selberix.jdbc;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A list that is written and read: a growing buffer with a write end (getLength) and a read
 * cursor, in the element format of CacheList. A list started with writeHeader or reserveHeader
 * begins with the 14-byte message header; reading, append, cloneMe and set(SysList) see only the
 * body after it. Strings and doubles are written as connectionInfo says.
 */
public class SysList extends CacheList {
	private static final ConnectionInfo DEFAULT_INFO = new ConnectionInfo();
	private byte[] buffer;
	private int length;
	private int bodyStart;
	private ListItem item;
	private int maxFieldSize;
	ConnectionInfo connectionInfo = DEFAULT_INFO;

	public SysList() {
		buffer = new byte[256];
		item = new ListItem(buffer, 0);
	}

	/**
	 * A list over a received body.
	 */
	public SysList(byte[] buffer) {
		this.buffer = buffer;
		length = buffer.length;
		item = new ListItem(buffer, length);
	}

	/**
	 * A view over the body of list with its own cursor; the flag is not used.
	 */
	public SysList(boolean unused, SysList list) {
		buffer = list.buffer;
		length = list.length;
		bodyStart = list.bodyStart;
		connectionInfo = list.connectionInfo;
		item = new ListItem(buffer, length);
		reset();
	}

	public void setConnectionInfo(ConnectionInfo info) {
		connectionInfo = info == null ? DEFAULT_INFO : info;
	}

	/* Message header, filled in by OutStream with setHeaderLengthAndCount before sending. */

	void reserveHeader() {
		clearList();
		ensure(CacheMsgHeader.HEADER_SIZE);
		Arrays.fill(buffer, 0, CacheMsgHeader.HEADER_SIZE, (byte)0);
		length = bodyStart = item.nextOffset = CacheMsgHeader.HEADER_SIZE;
	}

	void resetHeader() {
		reserveHeader();
	}

	void writeHeader(int cursorNumber, byte[] msgType) {
		reserveHeader();
		writeContinuationHeader(cursorNumber, msgType, false);
	}

	/**
	 * Fills the reserved header; more sets the top bit of the statement id.
	 */
	void writeContinuationHeader(int cursorNumber, byte[] msgType, boolean more) {
		CacheBufferUtils.setRaw4ByteInt(buffer, 8, more ? cursorNumber | 0x80000000 : cursorNumber);
		buffer[12] = msgType[0];
		buffer[13] = msgType[1];
	}

	/**
	 * Sets the header's body length (getLength() minus the header) and message count.
	 */
	void setHeaderLengthAndCount(int count) {
		CacheBufferUtils.setRaw4ByteInt(buffer, 0, length - CacheMsgHeader.HEADER_SIZE);
		CacheBufferUtils.setRaw4ByteInt(buffer, 4, count);
	}

	byte[] getBuffer() {
		return buffer;
	}

	/**
	 * Bytes written, header included.
	 */
	int getLength() {
		return length;
	}

	/**
	 * The first element of the body is the count as a fixed 4-byte integer, so a later call
	 * overwrites it in place.
	 */
	void writeBatchCount(int count) throws SQLException {
		int end = length;
		length = bodyStart;
		byte[] data = new byte[4];
		CacheBufferUtils.setRaw4ByteInt(data, 0, count);
		put(count < 0 ? INT + 1 : INT, data, 0, 4);
		length = Math.max(end, length);
	}

	int getMaxFieldSize() {
		return maxFieldSize;
	}

	void setMaxFieldSize(int max) {
		maxFieldSize = max;
	}

	/* Writing */

	private void ensure(int n) {
		if (length + n > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + n));
	}

	private void put(int type, byte[] data, int offset, int len) throws SQLException {
		ensure(len + 7);
		if (len <= 253) {
			buffer[length++] = (byte)(len + 2);
		} else if (len < 0xFFFF) {
			buffer[length] = 0;
			CacheBufferUtils.set2ByteIntRaw(buffer, length + 1, (short)(len + 1));
			length += 3;
		} else if (len <= 0xFFFFFF) {
			CacheBufferUtils.setRaw4ByteInt(buffer, length, 0);
			CacheBufferUtils.setRaw4ByteInt(buffer, length + 3, len);
			length += 6;
		} else
			throw new SQLException("List element too long: " + len);
		buffer[length++] = (byte)type;
		System.arraycopy(data, offset, buffer, length, len);
		length += len;
	}

	/**
	 * An integer (type 4 or 5), or with an exponent a decimal (6 or 7).
	 */
	private void putNumber(BigInteger m, Integer exponent) throws SQLException {
		byte[] be = m.toByteArray();
		int skip = m.signum() >= 0 && be[0] == 0 ? 1 : 0;
		byte[] data = new byte[be.length - skip + (exponent == null ? 0 : 1)];
		int p = 0;
		if (exponent != null)
			data[p++] = (byte)(int)exponent;
		for (int i = be.length - 1; i >= skip; i--)
			data[p++] = be[i];
		put((exponent == null ? INT : DECIMAL) + (m.signum() < 0 ? 1 : 0), data, 0, data.length);
	}

	private void setDecimal(BigDecimal d) throws SQLException {
		if (d.scale() > 128)
			d = d.setScale(128, RoundingMode.HALF_UP);
		else if (d.scale() < -127)
			d = d.setScale(-127);
		putNumber(d.unscaledValue(), -d.scale());
	}

	private void setDouble(double d) throws SQLException {
		if (!connectionInfo.isIEEEDoubleSupported()) {
			setDecimal(BigDecimal.valueOf(d));
			return;
		}
		long bits = Double.doubleToLongBits(d);
		byte[] data = new byte[8];
		for (int i = 0; i < 8; i++)
			data[i] = (byte)(bits >> 8 * i);
		put(DOUBLE, data, 0, 8);
	}

	public void set(int value) throws SQLException {
		putNumber(BigInteger.valueOf(value), null);
	}

	/**
	 * Null is the null element. Text goes as UTF-16LE only to a unicode server and only when it
	 * holds a character above 0xFF; otherwise as 8-bit text in the server locale.
	 */
	public void set(String s) throws SQLException {
		if (s == null) {
			put(STRING, new byte[] {0}, 0, 1);
			return;
		}
		boolean wide = false;
		for (int i = 0; i < s.length() && !wide; i++)
			wide = s.charAt(i) > 0xFF;
		try {
			byte[] b = s.getBytes(wide && connectionInfo.isUnicodeServer ? "UTF-16LE" : connectionInfo.serverLocale);
			put(wide && connectionInfo.isUnicodeServer ? UNICODE : STRING, b, 0, b.length);
		} catch (UnsupportedEncodingException e) {
			throw new SQLException("Unsupported encoding: " + connectionInfo.serverLocale);
		}
	}

	/**
	 * A nested list: its body as the data of a type 1 element.
	 */
	public void set(SysList list) throws SQLException {
		put(STRING, list.buffer, list.bodyStart, list.length - list.bodyStart);
	}

	public void setUndefined() throws SQLException {
		ensure(1);
		buffer[length++] = 1;
	}

	public void setSQLText(String sql) throws SQLException {
		set(sql);
	}

	/**
	 * Appends the body of list as it is.
	 */
	public void append(SysList list) throws SQLException {
		int n = list.length - list.bodyStart;
		ensure(n);
		System.arraycopy(list.buffer, list.bodyStart, buffer, length, n);
		length += n;
	}

	/**
	 * Integers and booleans as integers, BigDecimal as a decimal, Double and Float as doubles,
	 * byte[] as 8-bit data; dates, times and timestamps (java.util.Date as a timestamp) and
	 * everything else as text.
	 */
	public void setParameter(Object x) throws SQLException {
		if (x == null || x instanceof String)
			set((String)x);
		else if (x instanceof Integer || x instanceof Long || x instanceof Short || x instanceof Byte)
			putNumber(BigInteger.valueOf(((Number)x).longValue()), null);
		else if (x instanceof BigDecimal)
			setDecimal((BigDecimal)x);
		else if (x instanceof Double)
			setDouble((Double)x);
		else if (x instanceof Float)
			setDouble(Double.parseDouble(x.toString()));
		else if (x instanceof Boolean)
			set((Boolean)x ? 1 : 0);
		else if (x instanceof byte[])
			put(STRING, (byte[])x, 0, ((byte[])x).length);
		else if (x instanceof java.util.Date && !(x instanceof Date || x instanceof Time || x instanceof Timestamp))
			set(new Timestamp(((java.util.Date)x).getTime()).toString());
		else
			set(x.toString());
	}

	/**
	 * extra is a scale (Integer) for a number, or the Calendar whose zone a date, time or
	 * timestamp is written in.
	 */
	public void setParameter(Object x, Object extra) throws SQLException {
		if (extra instanceof Integer && x instanceof Number)
			setDecimal(new BigDecimal(x.toString()).setScale((Integer)extra, RoundingMode.HALF_UP));
		else if (extra instanceof Calendar && x instanceof java.util.Date) {
			long t = shift(((java.util.Date)x).getTime(), (Calendar)extra, true);
			if (x instanceof Date)
				set(new Date(t).toString());
			else if (x instanceof Time)
				set(new Time(t).toString());
			else {
				Timestamp ts = new Timestamp(t);
				if (x instanceof Timestamp)
					ts.setNanos(((Timestamp)x).getNanos());
				set(ts.toString());
			}
		} else
			setParameter(x);
	}

	public void clearList() {
		length = bodyStart = item.nextOffset = 0;
	}

	/**
	 * A copy of the body, without any header.
	 */
	public SysList cloneMe() {
		SysList list = new SysList(Arrays.copyOfRange(buffer, bodyStart, length));
		list.connectionInfo = connectionInfo;
		return list;
	}

	/* Reading */

	public void reset() {
		item.nextOffset = bodyStart;
	}

	private ListItem next() throws NoMoreDataException {
		isEndEx();
		item.buffer = buffer;
		item.listBufferEnd = length;
		item.nextOffset = getListElement(item.nextOffset, item);
		return item;
	}

	/**
	 * The element at index, counted from the start of the body; the cursor is not moved.
	 */
	private ListItem at(int index) throws NoMoreDataException {
		ListItem li = new ListItem(buffer, length);
		for (int i = 0, offset = bodyStart; i <= index; i++) {
			if (offset >= length)
				throw new NoMoreDataException();
			offset = getListElement(offset, li);
		}
		return li;
	}

	public void isEndEx() throws NoMoreDataException {
		if (item.nextOffset >= length)
			throw new NoMoreDataException();
	}

	public int getInt() throws SQLException {
		return getInt(next());
	}

	public String getString() throws SQLException {
		return getString(next(), connectionInfo.serverLocale);
	}

	public String getStringEx() throws SQLException {
		return getString();
	}

	public byte[] getByte() throws SQLException {
		return getByteArray(next());
	}

	public Short getShortWrapper() throws SQLException {
		return next().isNull ? null : getShort(item);
	}

	public Long getLongWrapper() throws SQLException {
		return next().isNull ? null : getLong(item);
	}

	public Integer getIntegerWrapper() throws SQLException {
		return next().isNull ? null : getInt(item);
	}

	public BigDecimal getBigDecimal() throws SQLException {
		return getBigDecimal(next());
	}

	public Double getDoubleWrapper() throws SQLException {
		return next().isNull ? null : getDouble(item);
	}

	public Boolean getBooleanWrapper() throws SQLException {
		return next().isNull ? null : getBoolean(item);
	}

	public Date getDate() throws SQLException {
		return getDate(next());
	}

	public Time getTime() throws SQLException {
		return getTime(next());
	}

	public Timestamp getTimestamp() throws SQLException {
		return getTimestamp(next());
	}

	/**
	 * The nested list, or null for a null element.
	 */
	public SysList getList() throws SQLException {
		byte[] b = getByte();
		if (b == null)
			return null;
		SysList list = new SysList(b);
		list.connectionInfo = connectionInfo;
		return list;
	}

	public SysList getListEx() throws SQLException {
		return getList();
	}

	public byte[] getByte(int index) throws SQLException {
		return getByteArray(at(index));
	}

	public String getString(int index) throws SQLException {
		return getString(at(index), connectionInfo.serverLocale);
	}

	public int getInt(int index) throws SQLException {
		return getInt(at(index));
	}
}
