/*
 * Fixed 14-byte message header stored little-endian, with the length at byte 0, the count at 4 and
 * the statement id at 8. The two bytes at 12 are written either as a message type or as an error
 * code.
 */
package com.selberix.jdbc;

class CacheMsgHeader
{
	final static int HEADER_SIZE = 14;
	byte[] hBuffer = new byte[HEADER_SIZE];
	void setMessageLength(int value)
	{
		CacheBufferUtils.setRaw4ByteInt(hBuffer, 0, value);
	}
	int getMessageLength()
	{
		return CacheBufferUtils.get4ByteIntRaw(hBuffer, 0);	
	}
	void setCount(int value)
	{
		CacheBufferUtils.setRaw4ByteInt(hBuffer, 4, value);
	}
	int getCount()
	{
		return CacheBufferUtils.get4ByteIntRaw(hBuffer, 4);
	}
	void setStatementID(int value)
	{
		CacheBufferUtils.setRaw4ByteInt( hBuffer, 8, value);
	}
	int getStatementID()
	{
		// The top bit of the id word is masked off here and read separately by getHighBit; for
		// example, 0x80000005 gives 5.
		return CacheBufferUtils.get4ByteIntRaw(hBuffer, 8) & 0x7fffffff;
	}
	void setMsgType(byte[] value)
	{
		hBuffer[12] = value[0];
		hBuffer[13] = value[1];
	}
	void setError(int value)
	{
		CacheBufferUtils.set2ByteIntRaw(hBuffer, 12, (short)value );
	}
	int getError()
	{
		return (hBuffer[12] & 0xFF) | ((hBuffer[13] & 0xFF) << 8);
	}

	public int getHighBit()
	{
		// Returns 0 or 0x80000000 (Integer.MIN_VALUE), not 0 or 1.
		return CacheBufferUtils.get4ByteIntRaw(hBuffer, 8) & 0x80000000;
	}

}
