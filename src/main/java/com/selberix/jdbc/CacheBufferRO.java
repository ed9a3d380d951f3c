/*
 * Reads typed values out of a byte buffer held in a ListItem, moving a read cursor (nextOffset)
 * forward one list element at a time. Each no-argument getter passes the cursor to
 * CacheList.getListElement, stores the offset it returns as the new cursor, and then lets a
 * CacheList converter decode the element that the ListItem now describes. The getters that take an
 * offset parse the element at that position and discard the returned offset, so they never assign
 * the cursor themselves. Constructors size the buffer from a CacheMsgHeader message length and can
 * carry unread bytes over from an earlier buffer. listBufferEnd marks the end of valid data, and
 * the end checks compare the cursor against it.
 */
package com.selberix.jdbc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class CacheBufferRO
{
	/**
	 * Starts at 1024 and doubles on each ensureBuffer call, so each growth step is coarser than
	 * the one before.
	 */
	private int bucketSize = 1024;
	/**
	 * Supplies the message length that sizes new buffers and the statement id returned by getID.
	 */
	CacheMsgHeader Header;
	int maxFieldSize;
	private String locale;
	/**
	 * Holds the byte buffer, the cursor nextOffset, the end of valid data listBufferEnd, and the
	 * fields getListElement fills for the element it last parsed.
	 */
	private ListItem item;
	/**
	 * When true, the first constructor starts with an empty buffer instead of carrying over the
	 * previous buffer's unread bytes.
	 */
	boolean NewRow;

	/**
	 * Allocates message-length bytes, plus room for the previous list's unread tail when fetchData
	 * is set and that list's NewRow is false. The tail is copied to the front, and both the cursor
	 * and listBufferEnd are set to its length.
	 */
	CacheBufferRO(CacheBufferRO list, CacheMsgHeader inHeader, String inLocale,
			boolean fetchData)
	{
		Header = inHeader;
		locale = inLocale;
		if (fetchData && list != null && list.NewRow == false)
		{
			// Example: previous cursor 900 and end 1000 with message length 4096 give 100 carried
			// bytes in a 4196-byte buffer, with cursor 100 and listBufferEnd 100.
			int carryOver = list.item.listBufferEnd - list.item.nextOffset;
			item = new ListItem(new byte[inHeader.getMessageLength()
					+ carryOver]);
			CacheBufferUtils.copyByteArray(list.item.buffer, list.item.nextOffset,
					item.buffer, 0, carryOver);
			item.listBufferEnd = carryOver;
			setOffset(carryOver);
		} else
		{
			item = new ListItem(new byte[inHeader.getMessageLength()]);
			item.listBufferEnd = 0;
			setOffset(0);
		}
	}

	/**
	 * Joins list's unread tail with newList's bytes from newList's cursor into a single buffer.
	 * Everything after the tail is taken from newList, so newList must hold newSize - carryOver
	 * bytes past its cursor. Example: a 100-byte tail and message length 4096 give 4196 bytes,
	 * cursor 100 (just past the tail) and listBufferEnd 4196.
	 */
	CacheBufferRO(CacheBufferRO list, CacheBufferRO newList)
	{
		Header = newList.Header;
		locale = newList.locale;
		int carryOver = list.item.listBufferEnd - list.item.nextOffset;
		int newSize = newList.Header.getMessageLength() + carryOver;
		item = new ListItem(new byte[newSize]);
		CacheBufferUtils.copyByteArray(list.item.buffer, list.item.nextOffset,
				item.buffer, 0, carryOver);
		CacheBufferUtils.copyByteArray(newList.item.buffer,
				newList.item.nextOffset, item.buffer, carryOver, newSize
						- carryOver);
		setOffset(carryOver);
		item.listBufferEnd = newSize;
	}

	/**
	 * Copies the next numItems elements of list into a buffer of its own. The elements are stepped
	 * through on a clone of list's ListItem, not on list's own item, and the distance walked is
	 * the size. Example: cursor 40 with three elements ending at 95 gives a 55-byte buffer. Header
	 * and locale are shared with list.
	 */
	CacheBufferRO(CacheBufferRO list, int numItems)
	{
		Header = list.Header;
		locale = list.locale;
		ListItem li = list.item.clone();
		int startingOffset = list.getOffset();
		for (int i = 0; i < numItems; i++)
		{
			li.nextOffset = CacheList.getListElement(li.nextOffset, li);
		}
		int newSize = li.nextOffset - startingOffset;
		item = new ListItem(new byte[newSize]);
		CacheBufferUtils.copyByteArray(list.item.buffer, list.item.nextOffset,
				item.buffer, 0, newSize);
		item.listBufferEnd = newSize;
	}

	/**
	 * Shares the given ListItem without copying it, and leaves Header unset.
	 */
	CacheBufferRO(ListItem li, String loc)
	{
		item = li;
		locale = loc;
	}

	/**
	 * Discards the old contents and any unread bytes: the new buffer has the header's message
	 * length, and the cursor and end are both reset to 0.
	 */
	void setBuffer(CacheMsgHeader inHeader)
	{
		item.buffer = new byte[inHeader.getMessageLength()];
		Header = inHeader;
		this.clearList();
	}

	/**
	 * Appends message-length zero bytes after the existing contents. The cursor and listBufferEnd
	 * are left unchanged.
	 */
	void growBuffer(CacheMsgHeader inHeader)
	{
		item.buffer = CacheBufferUtils.growByteArray(item.buffer, 0,
				inHeader.getMessageLength());
		Header = inHeader;
	}

	/**
	 * Returns the backing array itself, so bytes written into it are the bytes the getters later
	 * parse.
	 */
	byte[] getTCPBuffer()
	{
		return item.buffer;
	}

	/**
	 * Grows the buffer to at least needed plus one sixteenth, rounded up to a multiple of
	 * bucketSize. For example, 3000 becomes 3187 and then 4096 while bucketSize is 1024.
	 * bucketSize doubles after each call, so later growth comes in larger steps. Only the bytes
	 * up to listBufferEnd are copied.
	 */
	void ensureBuffer(int needed)
	{
			needed += needed >> 4;
			// bucketSize must stay a power of two for this mask to round up.
			needed = needed + bucketSize - 1 & ~(bucketSize - 1);
			bucketSize *= 2;
			byte[] newBuffer = new byte[needed];
			CacheBufferUtils.copyByteArray(item.buffer, 0, newBuffer, 0, item.listBufferEnd);
			item.buffer = newBuffer;

	}

	/**
	 * isNull describes the element just parsed, so it can only be checked after getByteArray. The
	 * element is consumed even when null is returned.
	 */
	public CacheBufferRO getInnerList() throws SQLException
	{
		byte[] ba = getByteArray();
		if (this.isNull())
			return null;
		// The nested list keeps this buffer's locale but has no Header.
		return new CacheBufferRO(new ListItem(ba), locale);
	}

	public SysList getSysList(ConnectionInfo ci)
	{
		// Gives SysList the whole backing array starting at index 0, whatever the cursor position.
		SysList sl = new SysList(item.buffer);
		sl.setConnectionInfo(ci);
		return sl;
	}

	public int getID()
	{
		// The header masks off the top bit of the id word, so this is never negative.
		return Header.getStatementID();
	}

	int getOffset()
	{
		return item.nextOffset;
	}
	
	/**
	 * Returns the start of the current element, then skips past it. next turns any parse failure
	 * into NoMoreDataException.
	 */
	public int getOffsetThenNext() throws CacheList.NoMoreDataException
	{
		int off=item.nextOffset;
		next();
		return off;
	}

	/**
	 * Skips one element and returns where the following one starts.
	 */
	int getOffsetSkipOne() throws CacheList.NoMoreDataException
	{
		next();
		return item.nextOffset;
	}

	void setOffset(int value)
	{
		item.nextOffset = value;
	}

	int getEndLength()
	{
		return item.listBufferEnd;
	}

	/**
	 * Grows the valid-data mark and returns the new end; for example, end 100 plus 50 returns 150.
	 */
	int addToEndLength(int value)
	{
		return item.listBufferEnd += value;
	}

	public boolean isEnd()
	{
		return item.nextOffset >= (item.listBufferEnd);
	}

	/**
	 * Sets the cursor to any offset without a range check, and reports whether it lands at or past
	 * listBufferEnd.
	 */
	public boolean jump(int offset)
	{
		item.nextOffset = offset;
		return item.nextOffset >= (item.listBufferEnd);
	}

	void isEndEx() throws CacheList.NoMoreDataException
	{
		if (isEnd())
			throw new CacheList.NoMoreDataException();
	}

	CacheBufferRO getListEx() throws SQLException
	{
		if (isEnd())
			throw new CacheList.NoMoreDataException();
		return this;
	}

	/**
	 * Tests dataOffset of the element getListElement last parsed, not the cursor.
	 */
	boolean isPastLastItem()
	{
		return item.dataOffset >= item.listBufferEnd;
	}

	void clearList()
	{
		item.listBufferEnd = 0;
		item.nextOffset = 0;
	}

	void moveToEnd()
	{
		item.nextOffset = item.listBufferEnd;
	}

	/**
	 * Any exception thrown while parsing is replaced by NoMoreDataException, so the caller loses
	 * the original cause.
	 */
	void next() throws CacheList.NoMoreDataException
	{
		try
		{
			item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		} catch (Exception ex)
		{
			throw new CacheList.NoMoreDataException();
		}
	}

	/**
	 * Copies len bytes at the cursor with no element parsing, then moves the cursor by len.
	 */
	byte[] getRawByteArray(int len)
	{
		byte[] ba = CacheBufferUtils.copyByteArray(item.buffer, item.nextOffset, len);
		item.nextOffset += len;
		return ba;
	}

	/**
	 * Reads a little-endian 16-bit value at offset and moves the cursor just past it, to offset +
	 * 2.
	 */
	int getRaw2ByteInt(int offset)
	{
		int temp = CacheBufferUtils.get2ByteIntRaw(item.buffer, offset);
		item.nextOffset = offset + 2;
		return temp;
	}
	int getRaw2ByteInt()
	{
		int temp = CacheBufferUtils.get2ByteIntRaw(item.buffer, item.nextOffset);
		item.nextOffset += 2;
		return temp;
	}
	/**
	 * Same as the 2-byte form, but reads 4 bytes and leaves the cursor at offset + 4.
	 */
	int getRaw4ByteInt(int offset)
	{
		int temp = CacheBufferUtils.get4ByteIntRaw(item.buffer, offset);
		item.nextOffset = offset + 4;
		return temp;
	}
	int getRaw4ByteInt()
	{
		int temp = CacheBufferUtils.get4ByteIntRaw(item.buffer, item.nextOffset);
		item.nextOffset += 4;
		return temp;
	}
	

	boolean isNull()
	{
		return item.isNull;
	}

	boolean isUndefined()
	{
		// A type code of -1 is what nextUnlessUndefined rejects as an unassigned output or default
		// parameter.
		return item.type == -1;
	}

	/**
	 * The order matters: the past-end test uses the dataOffset that next has just set, and only an
	 * element inside the data is checked for type -1.
	 */
	void nextUnlessUndefined() throws SQLException
	{
		next();
		if (isPastLastItem())
			throw new CacheList.NoMoreDataException();
		if (isUndefined())
		  throw new SQLException("Output/Default parameter not assigned a value.", "S1000");
	}

	/**
	 * Consumes the next element as a string and maps it case-insensitively to a Java charset name.
	 * UNICODE and LATIN1 both give ISO8859_1, and any unlisted name is returned as read.
	 */
	public String readServerEncoding() throws SQLException
	{
		String encoding = getString();
		if ((encoding.equalsIgnoreCase("UNICODE"))
				|| (encoding.equalsIgnoreCase("LATIN1")))
			return ("ISO8859_1");
		if (encoding.equalsIgnoreCase("LATIN7"))
			return ("ISO8859_13");
		else if (encoding.equalsIgnoreCase("LATIN9"))
			return ("Latin9");
		else if (encoding.equalsIgnoreCase("LATINA"))
			return ("ISO8859_6");
		else if (encoding.equalsIgnoreCase("LATINT"))
			return ("ISO8859_11");
		else if (encoding.equalsIgnoreCase("LATIN2"))
			return ("ISO8859_2");
		else if (encoding.equalsIgnoreCase("LATIN3"))
			return ("ISO8859_3");
		else if (encoding.equalsIgnoreCase("LATINC"))
			return ("ISO8859_5");
		else if (encoding.equalsIgnoreCase("LATING"))
			return ("ISO8859_7");
		else if (encoding.equalsIgnoreCase("LATINH"))
			return ("ISO8859_8");
		else if (encoding.equalsIgnoreCase("CP866"))
			return ("Cp866");
		else if (encoding.equalsIgnoreCase("CP874"))
			return ("Cp874");
		else if (encoding.equalsIgnoreCase("CP1250"))
			return ("Cp1250");
		else if (encoding.equalsIgnoreCase("CP1251"))
			return ("Cp1251");
		else if (encoding.equalsIgnoreCase("CP1252"))
			return ("Cp1252");
		else if (encoding.equalsIgnoreCase("CP1253"))
			return ("Cp1253");
		else if (encoding.equalsIgnoreCase("CP1255"))
			return ("Cp1255");
		else if (encoding.equalsIgnoreCase("CP1256"))
			return ("Cp1256");
		else if (encoding.equalsIgnoreCase("CP1257"))
			return ("Cp1257");
		else
			return encoding;
	}

    /**
     * Copies the bytes from begin up to the cursor into a new list. With addNull, the three bytes
     * 03 01 00 are placed first. Example: begin 10 and cursor 50 give 40 bytes, or 43 bytes with
     * addNull.
     */
    CacheBufferRO getOutputParameterList(int begin, boolean addNull) {
		int len = item.nextOffset - begin;
		int offset = addNull?3:0;
		byte ba[] = new byte[len+offset];
		if (addNull)
		{
			byte[] quoteQuote = new byte[] {(byte)0x03, (byte)0x01, (byte)0x00};
			CacheBufferUtils.copyByteArray(quoteQuote, 0, ba, 0, 3);
		}
		CacheBufferUtils.copyByteArray(item.buffer, begin, ba, offset, len);
		return new CacheBufferRO(new ListItem(ba,len+offset), locale);
	}

	int ByteArrayItemLength(int offset) {
		// Parses on a clone of item so the data fields of this buffer's own item are not
		// overwritten.
		ListItem li = item.clone();
		li.nextOffset = CacheList.getListElement(offset, li);
		// A one-byte element whose byte is 0 counts as length 0; any other element returns its
		// real data length.
		return (li.dataLength == 1) && (li.buffer[li.dataOffset] == 0) ? 0 : li.dataLength;
	}

	/**
	 * Reads the next element with the getter matching type, boxing primitives. The value is read
	 * before isNull because isNull refers to the element just parsed. "BigDecimal" falls through
	 * to default, and it returns null without reading, as any unknown name does.
	 */
	public Object GetParameter(String type) throws SQLException {
		Object temp = null;
		switch(type)
		{
		case "String":
			temp = this.getString();
			break;
			
		case "Int":
			temp = this.getInt();
			break;
			
		case "Long":
			temp = this.getLong();
			break;
			
		case "Short":
			temp = this.getShort();
			break;
			
		case "Double":
			temp = this.getDouble();
			break;
			
		case "Float":
			temp = this.getFloat();
			break;
			
		case "Boolean":
			temp = this.getBoolean();
			break;
		
		case "BigDecimal":	
			
		default:
			return null;
		}
		if(this.isNull())
		{
			return null;
		}else
		{
		return temp;
		}
	}

	BigDecimal getBigDecimal(int offset, int scale)
			throws SQLException
	{
			offset = CacheList.getListElement(offset, item);
			return CacheList.getBigDecimal(item, scale);
	}

	BigDecimal getBigDecimal(int offset) throws SQLException
	{
		{
			offset = CacheList.getListElement(offset, item);
			return CacheList.getBigDecimal(item);
		}
	}

	/**
	 * hasScale is never read; the extra boolean only separates this overload from
	 * getBigDecimal(int offset, int scale).
	 */
	BigDecimal getBigDecimal(int scale, boolean hasScale)
			throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getBigDecimal(item, scale);
	}

	BigDecimal getBigDecimal() throws SQLException
	{

		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getBigDecimal(item);
	}

	BigDecimal getBigDecimalScale(int offset, int scale, int precision, boolean bIgnoreZeroScale) throws SQLException
	{
		// An offset of -1 means read at the cursor and advance it; any other offset is parsed in
		// place.
		if (-1 == offset)
		{
			item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		} 
		else
		{
			offset = CacheList.getListElement(offset, item);
		}
		BigDecimal bgDec = CacheList.getBigDecimal(item);

		if (bgDec == null)
			return null;
		
		// count the digits of the integer part
		int iMinPrecision = 0;
		// Example: 123.45 passes at 123.45, 12.345 and 1.2345, then stops at 0.12345, giving 3.
		// Values below 1, including all negatives, give 0.
		for (BigDecimal tmp = bgDec; 0 <= tmp.compareTo(BigDecimal.ONE); tmp = tmp.divide(BigDecimal.TEN))
		{
			iMinPrecision++;
		}
		
		// round to the requested precision when the value carries more digits
		if (precision > iMinPrecision+scale && precision < bgDec.precision())
		{
			// Example: 123.456789 with precision 6 and scale 2 has 3 integer digits and precision
			// 9; since 6 > 5 and 6 < 9, it rounds to 123.457.
			MathContext mc = new MathContext(precision);
			bgDec = bgDec.round(mc);
		}
		
		if (bgDec.scale() > 0)
		{
			// Only a positive scale is stripped, so an integer such as 100 at scale 0 is not
			// turned into 1E+2.
			bgDec = bgDec.stripTrailingZeros();
		}
		// Returns as-is when scale is negative, or when it is 0 and bIgnoreZeroScale is false. A
		// positive scale, or 0 with bIgnoreZeroScale true, goes on to setScale.
		if ((0 >= scale) && (0 != scale || false == bIgnoreZeroScale))
			return bgDec;
		// Example: 2.5 at scale 0 gives 2 under half-down rounding, and 1.2 at scale 3 gives
		// 1.200.
		return bgDec.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
	}

	/**
	 * Like every offset getter below, this parses at the given position, drops the returned
	 * offset, and decodes from the fields that the parse filled in item.
	 */
	boolean getBoolean(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getBoolean(item);
	}

	public boolean getBoolean() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getBoolean(item);
	}

	double getDouble(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getDouble(item);
	}
	public double getDouble() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getDouble(item);
	}

	float getFloat(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getFloat(item);
	}
	public float getFloat() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getFloat(item);
	}

	int getInt(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getInt(item);
	}
	public int getInt() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getInt(item);
	}
	long getLong(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getLong(item);
	}
	public long getLong() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getLong(item);
	}

	short getShort(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getShort(item);
	}
	public short getShort() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getShort(item);
	}

	String getString(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getString(item, locale);
	}
	public String getString() throws SQLException
	{
    	item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getString(item, locale);
	}

	Time getTime(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getTime(item);
	}
	public Time getTime() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getTime(item);
	}

	Date getDate(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getDate(item);
	}
	public Date getDate() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getDate(item);
	}

	Timestamp getTimestamp(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getTimestamp(item);
	}
	public Timestamp getTimestamp() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getTimestamp(item);
	}

   /**
    * The Calendar variants hand the calendar to the CacheList converter; the offset forms here
    * drop the parsed offset, and the later forms advance the cursor.
    */
   public Date getDate(int offset, Calendar cal) throws SQLException
   {
     offset = CacheList.getListElement(offset, item);
     return CacheList.getDate(item, cal);
   }

   public Time getTime(int offset, Calendar cal) throws SQLException
   {
     offset = CacheList.getListElement(offset, item);
     return CacheList.getTime(item, cal);
   }

   public Timestamp getTimestamp(int offset, Calendar cal) throws SQLException
   {
     offset = CacheList.getListElement(offset, item);
     return CacheList.getTimestamp(item, cal);
   }
   public Date getDate(Calendar cal) throws SQLException
   {
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getDate(item, cal);
   }
   public Time getTime(Calendar cal) throws SQLException
   {
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getTime(item, cal);
   }
   public Timestamp getTimestamp(Calendar cal) throws SQLException
   {
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getTimestamp(item, cal);
   }

	/**
	 * Parses the next element and passes length through to CacheList.getBytes.
	 */
	public byte[] getBytes(int length) throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getBytes(item, length);
	}
	
	public byte[] getRawBytes(int length)  throws SQLException
	{
		// Records the cursor as dataOffset before moving it, so the copied range is described in
		// item just as a parsed element would be.
		item.dataOffset = item.nextOffset;
		item.nextOffset += length;
		return CacheBufferUtils.copyByteArray(item.buffer, item.dataOffset, length);
	}
	
	byte[] getByteArray(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getByteArray(item);
	}
	public byte[] getByteArray() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getByteArray(item);
	}

	/**
	 * Decodes a single byte from the element at offset; the offset-free form below reads at the
	 * cursor and advances it.
	 */
	byte getOneByte(int offset) throws SQLException
	{
		offset = CacheList.getListElement(offset, item);
		return CacheList.getOneByte(item);
	}
	byte getOneByte() throws SQLException
	{
		item.nextOffset = CacheList.getListElement(item.nextOffset, item);
		return CacheList.getOneByte(item);
	}
}
