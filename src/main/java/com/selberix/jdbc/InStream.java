/*
 * Reads framed protocol replies from the connection's socket stream. Each message is a fixed-size
 * header, checked against the expected message count and statement number, followed by a body.
 * Parts keep arriving while the header's high bit is set and are appended into one buffer. A
 * completed reply becomes the shared wire buffer, or is queued in messages for out-of-band
 * fetches, and a nonzero header error goes to the connection's processError. Byte-stream replies
 * fill a Stream's raw byte array instead, and the XEP methods read headers and bodies straight
 * into wire without the count checks.
 */
package com.selberix.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A Cache protocol Input Stream class.
 */
public final class InStream {

	/**
	 * Message kinds passed as type to readMessage; FETCH_DATA also triggers a request for the next
	 * block while the current one is read.
	 */
	static final int SEND_DATA = 0;
	static final int BYTE_STREAM = 1;
	static final int FETCH_DATA = 2;
	static final int OOB_FETCH = 3;

	CacheConnection connection;
	LogFileStream logFile;
	public CacheBufferRO wire;
	String locale;
	InputStream inputStream;


	/**
	 * Holds at most one reply read for an OOB_FETCH.
	 */
	LinkedBlockingQueue<CacheBufferRO> messages = new LinkedBlockingQueue<CacheBufferRO>(1);

	InStream(CacheConnection conn) throws IOException {
		inputStream = conn.inputStream;
		connection = conn;
		logFile = connection.logFile;
		locale = null;
	}

	public InStream(InputStream i, LogFileStream l) throws IOException {
		inputStream = i;
		connection = null;
		logFile = l;
		locale = null;
	}

	public void setLocale(CacheConnection conn) {
		// A locale is kept only for non-Unicode servers whose charset is not ISO8859_1.
		if(!conn.connectionInfo.isUnicodeServer && !conn.connectionInfo.serverLocale.toUpperCase().matches("ISO8859_1")) {
			locale = conn.connectionInfo.serverLocale;
		}
	}

	public void setLocale(String inLocale, boolean isUnicodeServer) {
		if(!isUnicodeServer && !inLocale.toUpperCase().matches("ISO8859_1")) {
			locale = inLocale;
		} else {
			locale = null; //bypass unicode comunications;
		}
	}

	// a read returning less than one byte closes the stream and fails
	private int read(byte[] buffer, int offset,int count) throws SQLException, IOException {
		int len = inputStream.read(buffer, offset, count);

		if(len < 1) {

			inputStream.close();

			if(len == 0)
				throw new SQLException("Server unexpectedly closing communication device","08S01",461);
			else
				throw new SQLException("Communication error:  Server closed communication device", "08S01", 461);
		}

		return len;
	}

	private int readBuffer(byte[] buffer,int offset,int count) throws SQLException, IOException {
		int cb = 0;

		try {
			// Loops because a single read may return fewer bytes than were asked for.
			while(cb<count)
				cb+= read(buffer,offset+cb,count-cb);
		} catch(Exception e) {
			inputStream.close();
			throw new SQLException("Communication error: "+e.getMessage(),"08S01",461);
		}

		return cb;
	}

	private int readBuffer(CacheBufferRO list) throws SQLException, IOException {
		int cb = 0;

		try {
			// Reads the header's body length, appending after the data already in the buffer; the
			// caller then advances the end length by the returned count.
			int count = list.Header.getMessageLength();
			int offset = list.getEndLength();
			while(cb<count) {
				cb+= read(list.getTCPBuffer(),offset+cb,count-cb);
			}
		} catch(Exception e){
			inputStream.close();
			throw new SQLException("Communication error: "+e.getMessage(),"08S01",461);
		}
		return cb;
	}

	private void checkHeader(CacheMsgHeader header, int stmt_id, int msgCount) throws SQLException, IOException {

		readBuffer(header.hBuffer,0,CacheMsgHeader.HEADER_SIZE);

		//maintain sequential processing
		if(header.getCount() != msgCount) {
			invalidMessageReceived(header);
		}

		// A statement number of 0 skips this check.
		if( (stmt_id != 0) && (stmt_id != header.getStatementID()) ) {
			inputStream.close();
			throw new SQLException("Invalid Statement Number (452); expected: "+stmt_id
					+ " got: " + header.getStatementID()
					+ ". Connection closed", "08S01", 452);
		}
	}

	int readMessage(CacheStatement stmt, int type, int allowError) throws SQLException {
		
		int stmt_id = stmt.serverCursorNumber;

		// Before reading, a background fetch left pending by another statement, or by this one for
		// a non-fetch read, is drained so its replies are not taken for this one.
		if( !(connection.activeFetchStatement == null) && (!(connection.activeFetchStatement == stmt) || (connection.activeFetchStatement == stmt && type < FETCH_DATA)) ) {
			if( !(connection.activeFetchStatement.weakResultSetReference == null) && !(connection.activeFetchStatement.fetchDone) ) {
				connection.checkOutStandingFetches();
			}
		}

		// Scroll-insensitive statements never start a background fetch.
		if( (type == FETCH_DATA) && !(stmt == null) && (stmt.resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) ) {
			type = SEND_DATA;
		}

		int ret = readMessage(stmt, stmt_id, type, allowError, type == FETCH_DATA);

		// Only a fetch read that returns 0 leaves this statement marked as having a fetch in
		// flight.
		if((type == FETCH_DATA) && (ret == 0)) {
			connection.activeFetchStatement = stmt;
		} else {
			connection.activeFetchStatement = null;
		}

		return ret;
	}

	int readMessage(int stmt_id, int type, int allowError) throws SQLException {

		connection.checkOutStandingFetches();

		return readMessage(null, stmt_id, type, allowError, false);
	}

	int readMessage(Object inObj, int stmt_id, int type, int allowError, boolean requestData) throws SQLException {

		boolean fetch = requestData;
		int MessageLength = 0;
		int highBit = 1;
		CacheMsgHeader header = new CacheMsgHeader();

		try {
			if(type == BYTE_STREAM) {

				Stream cstream = ((Stream) inObj);
				// The stream's byte buffer is refilled from position 0 with every part of the
				// reply.
				cstream.RawBytesPtr = 0;

				while(highBit!=0) {
					checkHeader(header,stmt_id,connection.messageCount.count);

					MessageLength=header.getMessageLength();
					highBit=header.getHighBit();

					// A zero-length part ends the stream.
					if(MessageLength!=0) {
						MessageLength = readStream(header, cstream);
					} else {
						if(!(logFile == null))
							if(highBit == 0)
								logFile.dump(null,0,0,LogFileStream.RECEIVED,header.hBuffer);
						break;
					}
				}

				if(header.getError() == 403)
					throw new SQLException("Null stream 403 error! ","S1000", header.getError());

			} else {

				CacheBufferRO list = null;
				CacheStatement stmt = ((CacheStatement) inObj);
				int msgCount = 0;

				if(!(stmt == null) && stmt.outstandingReads > 0) {
					//a partial result set is pending: expect the statement's next server number//
					msgCount = stmt.nextServerNumber;
					stmt.outstandingReads--;
				} else if(!(connection == null)) {
					//handle the normal case//
					msgCount = connection.messageCount.count;
				}

				while(highBit!=0) {
					checkHeader(header,stmt_id,msgCount);

					// A canceled statement turns an error-free reply into error 100.
					if(!(stmt == null) && (stmt.canceled) && (header.getError() == 0) ) {
						header.setError(100);
					}

					// The next block is requested once, after the first header of an error-free
					// reply, so the server can prepare it while this reply is read.
					if(fetch && header.getError() == 0 && !(stmt == null) && !(stmt.weakResultSetReference == null)) {
						stmt.weakResultSetReference.get().requestFetch(stmt.connection.messageCount.getCount());
						fetch = false;
					}

					highBit=header.getHighBit();

					// The first part creates the reply buffer, and later parts enlarge it to take
					// their bodies.
					if(list == null) {
						list = new CacheBufferRO(wire,header,locale,type==FETCH_DATA);
					} else {
						list.growBuffer(header);
					}

					list.addToEndLength(readBuffer(list));

					// Only the final part is logged, and it carries the whole accumulated reply.
					if(!(logFile == null))
						if(highBit == 0)
							logFile.dump(list,LogFileStream.RECEIVED);
				}

				if(connection != null)
					connection.lastReply = list;	//where processError reads the error text
				// Out-of-band replies are queued instead of replacing wire, which other readers
				// use as the current reply.
				if(type == OOB_FETCH) {
					messages.add(list);
				} else {
					synchronized(this) {
						wire = list;	//external global reference
					}
				}
			}

			int error = header.getError();

			if(error == 0) return error;

			try {
				// Without a connection, the raw error code is returned; otherwise processError
				// decides whether the error is allowed.
				if(connection == null)
					return error;
				else
					return connection.processError(error, allowError);
			} catch(Exception e) {
				// When the error check fails, the queued reply is discarded.
				if(!messages.isEmpty())
					messages.remove();
				throw e;
			}

			//errors processed by processError, fatal errors propagate as SQLExceptions	
		} catch(IOException e) {

			try {
				inputStream.close();
			} catch(IOException io) { }

			throw new SQLException("Communication error:  Server closed communication device", "08S01", 461);
		}

	}

	private int readStream(CacheMsgHeader header, Stream cstream) throws SQLException, IOException {

		int RawBytesPtr = cstream.RawBytesPtr;
		int MessageLength=header.getMessageLength();

		// The array grows to an exact fit: a pointer of 100, a 50-byte part and a 120-byte array
		// give a new 150-byte array with the first 100 bytes copied.
		if(RawBytesPtr + MessageLength>cstream.RawBytes.length) {

			byte[] b=new byte[RawBytesPtr + MessageLength];

			if(RawBytesPtr>0)
				CacheBufferUtils.copyByteArray(cstream.RawBytes,0, b, 0, RawBytesPtr);

			cstream.RawBytes=b;

		}

		int cb = readBuffer(cstream.RawBytes, RawBytesPtr, MessageLength);

		RawBytesPtr += cb;

		if(!(logFile==null))
			logFile.dump(cstream.RawBytes, RawBytesPtr - MessageLength, MessageLength, LogFileStream.RECEIVED, header.hBuffer);

		cstream.RawBytesPtr = RawBytesPtr;

		return cb;
	}

	private void invalidMessageReceived(CacheMsgHeader header) throws SQLException, IOException {
		if(!(logFile==null) && header.getHighBit()==0)
			logFile.dump(header,LogFileStream.RECEIVED);

		try {
			// A count mismatch closes the connection; if closing itself fails, the stream is
			// closed and that failure is reported instead.
			connection.close();
		} catch(SQLException e) {
			inputStream.close();
			throw new SQLException("Communication error: "+e.getMessage(),"08S01",461);
		}

		throw new SQLException("Invalid Message Count (452); expected: "+connection.messageCount.count
				+ " got: " + header.getCount()
				+ ". Connection closed", "08S01", 452);
	}

	public int readMessage() throws SQLException {
		// Takes the high byte of the error code as a digit character minus '0', so an error of
		// 0x3200 gives 2.
		return((readMessage(null,0,SEND_DATA,-1,false)&0xFF00)>>8)-'0';
	}

	public final int readHeaderXEP(boolean read_data) throws SQLException, Exception {
		int error;
		wire.clearList();
		readBuffer(wire.Header.hBuffer,0,CacheMsgHeader.HEADER_SIZE);

		int MessageLength=wire.Header.getMessageLength();
		error=wire.Header.getError();
	
		// Errors 0 and 1 are normal, and the body is read only when read_data asks for it.
		if(error == 1 || error == 0)		 {
			if(read_data && MessageLength > 0) {
				// read the data
				wire.setBuffer(wire.Header);
				readBuffer(wire);
			}
			return(error);
		} else if(MessageLength > 0) {
			//error
			wire.setBuffer(wire.Header);
			readBuffer(wire);

			throw new Exception(wire.getString());
		}

		throw new Exception("XEPError occured: "+error);
	}

	byte[] readBytesXEP() throws SQLException, Exception  {
		// The header is read without its body, and the body is then read into a new array of
		// exactly the message length.
		readHeaderXEP(false);
		return(readBytesXEP(wire.Header.getMessageLength()));
	}

	private byte[] readBytesXEP(int len) throws SQLException, IOException
	{
		byte[] ba=new byte[len];
		readBuffer(ba,0,len);

		return(ba);
	}

	List<byte[]> readListofByteArraysXEP2() throws Exception {

		List<byte[]> byteArrays = new ArrayList<byte[]>();

		// Collects one body per message until a zero-length message ends the sequence.
		for( ; ; ) {
			readHeaderXEP(true);

			if(wire.Header.getMessageLength() == 0) break;

			byteArrays.add(wire.getTCPBuffer());
		}

		return(byteArrays);
	}

}
