/*
 * Presents either a server-side stream or an in-memory byte array as a java.io.InputStream.
 * Constructors build a RealStream, reached through a connection by oref or oid, or a FakeStream
 * over data. The RealStream constructors query the size at construction, except the one that wraps
 * an existing RealStream, which does so only when size is positive and differs from available.
 * read keeps calling fetchStream until the request is filled or the stream signals its end. After
 * close, available and read throw IOException.
 */
package com.selberix.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Types;

public class CacheInputStream extends  InputStream
{
	Stream     stream = null;
	private boolean closed = false;

	CacheInputStream (CacheConnection con, byte[] oref, int scn, int streamType, int sqlType, int maxFieldSize) throws SQLException
	{
		stream = new RealStream (con, null, oref, scn, streamType, sqlType, maxFieldSize);
		((RealStream)stream).getStreamSize ();
	}

	CacheInputStream(CacheConnection conn, byte[] oref, int scn, int type)
			throws SQLException
	{
		init(conn, oref, scn, type);
	}

	/**
	 * A CacheBlob becomes binary, type 1 with LONGVARBINARY; anything else becomes character, type
	 * 0 with LONGVARCHAR.
	 */
	CacheInputStream(RealStream s) throws SQLException
	{
		stream = s;
		if (s instanceof CacheBlob)
		{
			stream.streamType = 1;
			stream.sqlType    = Types.LONGVARBINARY;
		}
		else
		{
			stream.streamType = 0;
			stream.sqlType    = Types.LONGVARCHAR;
		}
		if (stream.size > 0 && stream.size != stream.available) ((RealStream)stream).getStreamSize ();
	}

	public CacheInputStream(CacheConnection conn, byte[] oref, int type) throws SQLException
	{
		init(conn, oref, 0, type);
	}

	
	CacheInputStream (byte[] data, int streamType, int sqlType, int maxFieldSize) throws SQLException
	{
		stream = new FakeStream (data, streamType, sqlType, maxFieldSize);
	}

	private void init(CacheConnection conn, byte[] oref,  int scn, int type)
			throws SQLException
	{
		// Type 1 selects binary; any other value selects character.
		if( type == 1 )
		{
				stream = new RealStream (conn, null, oref, scn, 1, Types.LONGVARBINARY, 0);
		}	
		else
		{
				stream = new RealStream (conn, null, oref, scn, 0, Types.LONGVARCHAR, 0);
		}	
		((RealStream)stream).getStreamSize ();
	}

	CacheInputStream (CacheConnection con, String oid, int scn, int streamType, int sqlType, int maxFieldSize) throws SQLException
	{
		stream = new RealStream (con, oid, null, scn, streamType, sqlType, maxFieldSize);
		((RealStream)stream).getSize ();
	}

	public int available() throws IOException 
	{
		if (closed)
			throw new IOException("This input stream object has been closed.");

		return stream.available();
	}

	public int read() throws IOException 
	{
		byte[] b = new byte[1];
		if(read(b, 0, 1) <= 0) return -1;
		// Masking returns 0 to 255, so a data byte can never look like the -1 end-of-stream value.
		return b[0] & 0xff;
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException 
	{
		if (closed) throw new IOException("This input stream object has been closed.");

		if (len == 0) return 0;

		try 
		{
			int ret = 0;
			do 
			{
				// fetchStream may return fewer bytes than asked for, so reading repeats. A
				// negative count ends the loop and is returned only when nothing was read; for
				// example, 300 of 500 bytes and then the end returns 300.
				int l = stream.fetchStream(b, stream.streamType, off + ret, len - ret);
				if (l < 0) 
				{
					if (ret == 0) return l;
					else return ret;
				}
				ret += l;
			} while (ret < len);
			return ret;
		} catch (Exception e) 
		{
			// Any failure, checked or not, is rewrapped as IOException and only its message is
			// kept.
			throw new IOException("Unable to read stream data: "+e.getMessage());
		}
	}

	public void close() throws IOException 
	{
		if (closed) return;
		closed = true;
		// Blob and clob objects are not closed here; only their read lock is released.
		if (!(stream instanceof CacheBlob) && !(stream instanceof CacheClob))
		{
			stream.close();
		}
		else
		{
			((RealStream)stream).releaseReadLock ();
		}
	}
	
	boolean isNull()
	{
		return stream.isNull();
	}

	final String toUnicodeString () throws SQLException
	{
		try
		{
			// An empty stream returns an empty string without reading anything.
			if (stream.size == 0) return "";
			// stream.size is in bytes, and UTF-8 needs at least one byte per char, so a char array
			// of that size is large enough. A single read call may return fewer chars than the
			// stream holds, so reading goes on until the end of the stream.
			InputStreamReader isr = new InputStreamReader (this, "UTF-8");
			char[] cb = new char [stream.size];
			int i = 0, n;
			while (i < cb.length && (n = isr.read (cb, i, cb.length - i)) > 0) i += n;
			return new String (cb, 0, i);
		}
		catch (Exception e)
		{
			throw new SQLException ("Error read stream data "  + e.getMessage(), "S1000");
		}
	}

	final byte[] toByte () throws SQLException
	{
		try
		{
			byte[] b = new byte[stream.size];
			// RawBytes is pointed at the array before reading, so it holds the same bytes once
			// read fills them.
			stream.RawBytes = b;
			read (b, 0, stream.size);
			return b;
		}
		catch (Exception e)
		{
			throw new SQLException ("Error reading stream data." , "S1000");
		}
	}
}
