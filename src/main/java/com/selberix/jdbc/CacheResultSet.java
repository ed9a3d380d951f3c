/*
 * Implements a forward-only JDBC result set that decodes rows straight from its statement's reply
 * buffer. next indexes the elements of one row with CacheResultSetRow, calling fetchBlock when the
 * current block runs out, and each getter decodes the element at the indexed offset through a
 * CacheBufferRO method. Fetching is pipelined: requestFetch sends a FETCH_DATA and marks one read
 * outstanding, fetchBlock takes a queued block or reads the reply, and close reads any outstanding
 * block so the connection's replies stay in step. Long columns hold a server stream reference,
 * while inline values handed out as streams are closed on the next row or on close.
 */
package com.selberix.jdbc;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A forward-only result set over the row blocks of its statement's replies. Each row is
 * rowElementCount() consecutive list elements of statement.input.wire; the next block is asked for
 * as soon as a good block header arrives, so one fetch is usually outstanding.
 */
class CacheResultSet extends CacheWrapper implements ResultSet {
	/**
	 * Holds the wire, columns and fetch state this set reads; the set keeps no rows of its own.
	 */
	CacheStatement statement;
	/**
	 * 1-based number of the current row; 0 before the first next, and not reset when the end is
	 * reached.
	 */
	int currentRow;
	/**
	 * Set once next finds no more rows and never cleared, so every later next returns false.
	 */
	boolean isAfterLast;
	/**
	 * Created on the first next, so indexing starts at the offset where rows begin in the reply.
	 */
	CacheResultSetRow rsRow;
	/**
	 * Readers and byte streams built from inline values; next and close close them, so such a
	 * stream is only good until the cursor moves.
	 */
	List<Closeable> streamsFetchedAsLiterals = new ArrayList<Closeable>();
	boolean closed;
	/**
	 * Reflects only the most recent column read through read; getObject relies on it after its
	 * typed getter.
	 */
	boolean wasNull;

	CacheResultSet(CacheStatement stmt) throws SQLException {
		statement = stmt;
		// InStream reaches the open result set through it to request and drain fetches.
		statement.weakResultSetReference = new WeakReference<CacheResultSet>(this);
	}

	/**
	 * The rows of a server result set object arrive as a query's do; the caller has read its column
	 * info already.
	 */
	CacheResultSet(CacheStatement stmt, String oref) throws SQLException {
		this(stmt);
	}

	/**
	 * Every cursor and column access starts here, so any use after close fails with SQLState
	 * 24000; wasNull, getStatement and isClosed do not check.
	 */
	void throwIfClosed() throws SQLException {
		if (closed)
			throw new SQLException("ResultSet is closed.", "24000");
	}

	/**
	 * Close errors are ignored so that every stream gets its close call and the list always ends
	 * empty.
	 */
	void closeLiteralStreams() throws SQLException {
		for (Closeable c : streamsFetchedAsLiterals) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		streamsFetchedAsLiterals.clear();
	}

	/**
	 * List elements per row. The column count equals columnsOnWire up to protocol 51, and, unlike
	 * columnsOnWire, is also set when a cached prepare supplies the columns.
	 */
	int rowElementCount() {
		return statement.columns.size();
	}

	/**
	 * Asks for the next block. Its reply carries this count, so it is read with it, also when
	 * another statement drains it first (outstandingReads and nextServerNumber, read by InStream).
	 */
	void requestFetch(int messageCount) throws SQLException {
		// The header addresses this statement's server cursor, and the count sent with it is kept
		// as nextServerNumber.
		statement.output.wire.writeHeader(statement.serverCursorNumber, CacheConnection.FETCH_DATA);
		statement.output.send(messageCount);
		statement.nextServerNumber = messageCount;
		// outstandingReads 1 tells readOOBFetch and close that a reply is still due, and
		// activeFetchStatement records this statement as the one with a fetch in flight on the
		// connection.
		statement.outstandingReads = 1;
		statement.connection.activeFetchStatement = statement;
	}

	/**
	 * Reads the outstanding block into the statement's queue; closed or not, the reply must be read.
	 */
	void readOOBFetch() throws SQLException {
		if (statement.outstandingReads > 0)
			statement.input.readMessage(statement, InStream.OOB_FETCH, 100);
	}

	public synchronized boolean next() throws SQLException {
		throwIfClosed();
		// Inline streams from the previous row are closed before moving, since they belong to that
		// row.
		if (!streamsFetchedAsLiterals.isEmpty())
			closeLiteralStreams();
		// Once past the end no further fetch is attempted.
		if (isAfterLast)
			return false;
		// The empty result sets (no columns) have no rows on the wire.
		if (statement.columns == null || statement.columns.isEmpty()) {
			isAfterLast = true;
			return false;
		}
		CacheBufferRO wire = statement.input.wire;
		// Rows may follow metadata in the same reply, so indexing starts at the current offset.
		if (rsRow == null)
			rsRow = new CacheResultSetRow(rowElementCount(), wire.getOffset());
		// indexRow locates rowElementCount() elements from the row cursor within the bytes up to
		// getEndLength; false means a whole row is not in the buffer.
		boolean found = rsRow.indexRow(wire.getTCPBuffer(), wire.getEndLength());
		while (!found) {
			// The cursor stays at the end of the last whole row, so an incomplete row after it is
			// carried to the front of the next block.
			wire.NewRow = !rsRow.partialIndex;
			// fetchDone is set only by fetchBlock on the last block, so a missing or incomplete
			// row there means the rows have ended.
			if (statement.fetchDone) {
				isAfterLast = true;
				return false;
			}
			// fetchBlock replaces statement.input.wire, so the local wire is reloaded before
			// indexing again.
			fetchBlock();
			wire = statement.input.wire;
			// The three-argument indexRow starts at offset 0 of the new block, where any carried
			// partial row now begins.
			found = rsRow.indexRow(wire.getTCPBuffer(), wire.getEndLength(), 0);
		}
		// Moving the wire offset past the row lets the next call index from there; NewRow true
		// keeps this row from being carried into another block.
		wire.setOffset(rsRow.getLastOffset());
		wire.NewRow = true;
		currentRow++;
		return true;
	}

	/**
	 * Makes the next block the statement's current reply: a block drained out of band is taken
	 * from the queue (and the following one asked for), otherwise the outstanding reply is read.
	 */
	void fetchBlock() throws SQLException {
		// Holding the connection's messageCount serializes this read and request with other code
		// locking the same object, and the count passed to requestFetch is taken from it.
		synchronized (statement.connection.messageCount) {
			CacheBufferRO queued = statement.input.messages.poll();
			boolean last;
			if (queued != null) {
				statement.input.wire = new CacheBufferRO(statement.input.wire, queued);
				// A queued block whose header error is 100 is the last, so no fetch follows it.
				last = queued.Header.getError() == 100;
				if (!last) {
					// Another statement's block still on the wire is read before this one is asked for.
					statement.connection.checkOutStandingFetches();
					// A request goes out only while blocks remain, so one fetch stays outstanding
					// until the last block.
					requestFetch(statement.connection.messageCount.getCount());
				}
			} else
				last = statement.input.readMessage(statement, InStream.FETCH_DATA, 100) == 100;
			// After the last block next stops fetching, and the connection is told this cursor is
			// no longer being executed.
			if (last) {
				statement.fetchDone = true;
				statement.connection.markAsNotBeingExecuted(statement.serverCursorNumber, statement);
			}
		}
	}

	public synchronized void close() throws SQLException {
		// A second close returns at once, so no reply is read twice.
		if (closed)
			return;
		closed = true;
		closeLiteralStreams();
		// A re-execution of this statement reads its reply as a fetch, which neither drains nor
		// skips a block still on its way, so that block is read and dropped here, with any queued.
		if (!statement.connection.isClosed())
			readOOBFetch();
		// Blocks queued by an out-of-band read belong to this set and are dropped with it.
		statement.input.messages.clear();
		// An unread block must not be carried into the next reply either.
		if (statement.input.wire != null)
			statement.input.wire.NewRow = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * One getter of CacheBufferRO, applied to the wire and the offset of an element; method
	 * references and lambdas in the getters supply it.
	 */
	interface Reading<T> {
		T read(CacheBufferRO wire, int offset) throws SQLException;
	}

	/**
	 * Validates a 1-based column number against the statement's columns; a set without columns
	 * rejects every index. The same number is returned so calls can chain it.
	 */
	int checkColumn(int column) throws SQLException {
		throwIfClosed();
		if (column < 1 || statement.columns == null || column > statement.columns.size())
			throw new SQLException("Invalid column index: " + column, "S1002");
		return column;
	}

	/**
	 * Reads the column of the current row and records whether it was null.
	 */
	synchronized <T> T read(int column, Reading<T> reading) throws SQLException {
		checkColumn(column);
		// A value can be read only after next has returned true: before the first row, after the
		// end, or without a row index there is no current row.
		if (rsRow == null || currentRow == 0 || isAfterLast)
			throw new SQLException("Invalid cursor position.", "24000");
		CacheBufferRO wire = statement.input.wire;
		// getOffset(column - 1) gives the element's position in the current wire, and the getter
		// decodes it there.
		T value = reading.read(wire, rsRow.getOffset(column - 1));
		// wasNull is taken from the wire right after the read, so it belongs to the element just
		// decoded.
		wasNull = wire.isNull();
		return value;
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public String getString(int i) throws SQLException {
		// Long columns hold a stream reference rather than the text, so the text is read from the
		// server stream in full.
		if (isStreamColumn(i)) {
			Reader r = getCharacterStream(i);
			// The cast holds because getCharacterStream wraps a long column's stream in a
			// CacheReader.
			return r == null ? null : ((CacheReader) r).toUnicodeString();
		}
		return read(i, CacheBufferRO::getString);
	}
	public boolean getBoolean(int i) throws SQLException { return read(i, CacheBufferRO::getBoolean); }
	/**
	 * The value is read as a short and narrowed, so values outside -128..127 wrap; e.g. 300 gives
	 * 44.
	 */
	public byte getByte(int i) throws SQLException { return (byte) getShort(i); }
	public short getShort(int i) throws SQLException { return read(i, CacheBufferRO::getShort); }
	public int getInt(int i) throws SQLException { return read(i, CacheBufferRO::getInt); }
	public long getLong(int i) throws SQLException { return read(i, CacheBufferRO::getLong); }
	public float getFloat(int i) throws SQLException { return read(i, CacheBufferRO::getFloat); }
	public double getDouble(int i) throws SQLException { return read(i, CacheBufferRO::getDouble); }
	public BigDecimal getBigDecimal(int i) throws SQLException { return read(i, CacheBufferRO::getBigDecimal); }
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return read(i, (w, o) -> w.getBigDecimal(o, scale)); }
	public byte[] getBytes(int i) throws SQLException {
		if (isStreamColumn(i)) {
			// Long columns are read as bytes (stream type 1) and drained into an array.
			CacheInputStream s = stream(i, 1);
			return s == null ? null : s.toByte();
		}
		return read(i, CacheBufferRO::getByteArray);
	}
	public Date getDate(int i) throws SQLException { return read(i, CacheBufferRO::getDate); }
	public Date getDate(int i, Calendar cal) throws SQLException { return read(i, (w, o) -> w.getDate(o, cal)); }
	public Time getTime(int i) throws SQLException { return read(i, CacheBufferRO::getTime); }
	public Time getTime(int i, Calendar cal) throws SQLException { return read(i, (w, o) -> w.getTime(o, cal)); }
	public Timestamp getTimestamp(int i) throws SQLException { return read(i, CacheBufferRO::getTimestamp); }
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return read(i, (w, o) -> w.getTimestamp(o, cal)); }
	public String getNString(int i) throws SQLException { return getString(i); }

	public Object getObject(int i) throws SQLException {
		Object value;
		// checkColumn validates before the type lookup; the typed getter then checks again and
		// records wasNull.
		switch (statement.getColumnType(checkColumn(i))) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: value = getInt(i); break;
		case Types.BIGINT: value = getLong(i); break;
		case Types.DECIMAL: case Types.NUMERIC: value = getBigDecimal(i); break;
		case Types.DOUBLE: case Types.FLOAT: value = getDouble(i); break;
		case Types.REAL: value = getFloat(i); break;
		case Types.BIT: case Types.BOOLEAN: value = getBoolean(i); break;
		case Types.DATE: value = getDate(i); break;
		case Types.TIME: value = getTime(i); break;
		case Types.TIMESTAMP: value = getTimestamp(i); break;
		case Types.BINARY: case Types.VARBINARY: value = getBytes(i); break;
		// Every other type, long columns, CHAR and VARCHAR among them, comes back as a String.
		default: value = getString(i);
		}
		// Primitive getters give 0 or false for SQL null, so wasNull turns those into null; e.g. a
		// null INTEGER column yields null, not Integer 0.
		return wasNull ? null : value;
	}

	/**
	 * LONGVARCHAR and LONGVARBINARY columns hold a server stream reference; other columns
	 * are read inline and their streams are closed on the next row.
	 */
	boolean isStreamColumn(int i) throws SQLException {
		int type = statement.getColumnType(checkColumn(i));
		return type == Types.LONGVARCHAR || type == Types.LONGVARBINARY;
	}

	/**
	 * The server stream of a LONGVARCHAR or LONGVARBINARY column as characters (streamType 0) or
	 * bytes (1); null when the column is null.
	 */
	CacheInputStream stream(int i, int streamType) throws SQLException {
		// The column's inline value is the server object id of the stream; a null column gives no
		// stream.
		String oid = read(i, CacheBufferRO::getString);
		if (oid == null)
			return null;
		// The stream is given this statement's server cursor, the column type and the statement's
		// max field size.
		CacheInputStream s = new CacheInputStream(statement.connection, oid, statement.serverCursorNumber, streamType, statement.getColumnType(i), statement.getMaxFieldSize());
		// A reference the server reports as null also gives null.
		return s.isNull() ? null : s;
	}

	/**
	 * A Blob ('B'), NClob ('N') or Clob over a LONGVARCHAR or LONGVARBINARY column.
	 */
	private RealStream lob(int i, char kind) throws SQLException {
		// Only long columns have a server object behind them, so any other column fails with
		// SQLState 07006.
		if (!isStreamColumn(i))
			throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		String oid = read(i, CacheBufferRO::getString);
		if (oid == null)
			return null;
		CacheConnection c = statement.connection;
		int scn = statement.serverCursorNumber;
		// The id string is passed as bytes in the platform's default charset.
		RealStream s = kind == 'B' ? new CacheBlob(c, oid.getBytes(), scn) : kind == 'N' ? new CacheNClob(c, oid.getBytes(), scn) : new CacheClob(c, oid.getBytes(), scn);
		return s.isNull() ? null : s;
	}

	<T extends Closeable> T literal(T stream) {
		// Registers an inline stream to be closed on the next row or on close and passes it
		// through; null is not registered.
		if (stream != null)
			streamsFetchedAsLiterals.add(stream);
		return stream;
	}

	public Reader getCharacterStream(int i) throws SQLException {
		if (isStreamColumn(i)) {
			// Stream type 0 is the character form, which CacheReader decodes as UTF-8.
			CacheInputStream s = stream(i, 0);
			return s == null ? null : new CacheReader(s);
		}
		String s = getString(i);
		// An inline value becomes a StringReader that is closed when the cursor moves.
		return s == null ? null : literal(new StringReader(s));
	}

	public InputStream getAsciiStream(int i) throws SQLException {
		// A long column returns the server stream itself, which is not registered for closing on
		// the next row.
		if (isStreamColumn(i))
			return stream(i, 0);
		String s = getString(i);
		// Characters outside US-ASCII are replaced during encoding, as String.getBytes does for an
		// unmappable character.
		return s == null ? null : literal(new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII)));
	}

	public InputStream getBinaryStream(int i) throws SQLException {
		if (isStreamColumn(i))
			return stream(i, 1);
		byte[] b = getBytes(i);
		return b == null ? null : literal(new ByteArrayInputStream(b));
	}

	public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }

	/**
	 * Label getters resolve the column with findColumn on every call, so the search is repeated
	 * for each value read.
	 */
	public String getString(String label) throws SQLException { return getString(findColumn(label)); }
	public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
	public BigDecimal getBigDecimal(String label, int scale) throws SQLException { return getBigDecimal(findColumn(label), scale); }
	public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
	public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
	public Date getDate(String label, Calendar cal) throws SQLException { return getDate(findColumn(label), cal); }
	public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
	public Time getTime(String label, Calendar cal) throws SQLException { return getTime(findColumn(label), cal); }
	public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
	public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { return getTimestamp(findColumn(label), cal); }
	public String getNString(String label) throws SQLException { return getNString(findColumn(label)); }
	public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
	public Reader getNCharacterStream(String label) throws SQLException { return getNCharacterStream(findColumn(label)); }
	public InputStream getAsciiStream(String label) throws SQLException { return getAsciiStream(findColumn(label)); }
	public InputStream getBinaryStream(String label) throws SQLException { return getBinaryStream(findColumn(label)); }

	/**
	 * "**QuickStatement**" hands out the object access of this connection, whatever the row.
	 */
	public Object getObject(String label) throws SQLException {
		// The special label is checked before findColumn, so a column with this label cannot be
		// reached through getObject(String).
		if (label.equals("**QuickStatement**"))
			return new QuickStatement(statement.connection);
		return getObject(findColumn(label));
	}

	/**
	 * The label first, then the column name, ignoring case.
	 */
	public int findColumn(String label) throws SQLException {
		// All labels are tried before any names; e.g. with column 1 named A and labelled B, and
		// column 2 labelled A, "A" finds 2.
		throwIfClosed();
		int count = statement.columns == null ? 0 : statement.columns.size();
		for (int i = 1; i <= count; i++)
			if (label.equalsIgnoreCase(statement.getColumnLabel(i)))
				return i;
		for (int i = 1; i <= count; i++)
			if (label.equalsIgnoreCase(statement.getColumnName(i)))
				return i;
		throw new SQLException("Column not found: " + label, "S0022");
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		throwIfClosed();
		// The metadata reads the statement's columns, so it describes whatever columns the
		// statement holds now.
		return new CacheResultSetMetaData(statement);
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * Type and concurrency are the statement's settings, while navigation here still allows only
	 * next.
	 */
	public int getType() throws SQLException {
		return statement.resultSetType;
	}

	public int getConcurrency() throws SQLException {
		return statement.resultSetConcurrency;
	}

	public int getHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	/**
	 * Held only (the server sends blocks of its own size); a scrollable set asks for this many rows.
	 */
	public void setFetchSize(int rows) throws SQLException {
		throwIfClosed();
		if (rows < 0)
			throw new SQLException("Invalid fetch size: " + rows, "S1009");
		statement.fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return statement.fetchSize;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Only forward fetching is accepted; any other direction fails with SQLState IM001 rather
		// than being ignored.
		if (direction != ResultSet.FETCH_FORWARD)
			throw new SQLException("Not supported.", "IM001");
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	public synchronized boolean isBeforeFirst() throws SQLException {
		throwIfClosed();
		// Before the first next this is true even for an empty set; once next has found no rows,
		// isAfterLast makes it false.
		return currentRow == 0 && !isAfterLast;
	}

	public synchronized boolean isAfterLast() throws SQLException {
		throwIfClosed();
		// A row must have been read, so a set that ended with no rows is not after last; e.g.
		// after 3 rows and a false next, currentRow 3 gives true.
		return isAfterLast && currentRow > 0;
	}

	public synchronized boolean isFirst() throws SQLException {
		throwIfClosed();
		return currentRow == 1 && !isAfterLast;
	}

	public synchronized int getRow() throws SQLException {
		throwIfClosed();
		// currentRow keeps its last value past the end, so the end is reported as row 0 here.
		return isAfterLast ? 0 : currentRow;
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	static SQLException notScrollable() {
		return new SQLException("Operation requires a scrollable ResultSet.", "24000");
	}

	/**
	 * Every positioning method other than next needs scrolling and fails with SQLState 24000.
	 */
	public boolean isLast() throws SQLException { throw notScrollable(); }
	public void beforeFirst() throws SQLException { throw notScrollable(); }
	public void afterLast() throws SQLException { throw notScrollable(); }
	public boolean first() throws SQLException { throw notScrollable(); }
	public boolean last() throws SQLException { throw notScrollable(); }
	public boolean absolute(int row) throws SQLException { throw notScrollable(); }
	public boolean relative(int rows) throws SQLException { throw notScrollable(); }
	public boolean previous() throws SQLException { throw notScrollable(); }

	/**
	 * Kind 'C' is any letter other than 'B' and 'N', which lob turns into a CacheClob.
	 */
	public Clob getClob(int i) throws SQLException { return (Clob) lob(i, 'C'); }
	public Clob getClob(String label) throws SQLException { return getClob(findColumn(label)); }
	public NClob getNClob(int i) throws SQLException { return (NClob) lob(i, 'N'); }
	public NClob getNClob(String label) throws SQLException { return getNClob(findColumn(label)); }
	public Blob getBlob(int i) throws SQLException { return (Blob) lob(i, 'B'); }
	public Blob getBlob(String label) throws SQLException { return getBlob(findColumn(label)); }
	public InputStream getUnicodeStream(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getUnicodeStream(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(int i, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(String label, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }

	/**
	 * Rows cannot be changed through this set; every update and row-change method throws
	 * SQLFeatureNotSupportedException.
	 */
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(String label, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(int i, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String label, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String label, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String label, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBigDecimal(String label, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String label, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String label, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String label, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String label, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String label, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String label, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int i, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int i, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBoolean(String label, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBoolean(int i, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateByte(String label, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateByte(int i, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBytes(String label, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBytes(int i, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String label, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String label, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String label, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String label, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String label, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String label, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int i, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int i, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDate(String label, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDate(int i, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDouble(String label, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDouble(int i, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateFloat(String label, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateFloat(int i, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateInt(String label, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateInt(int i, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateLong(String label, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateLong(int i, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String label, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String label, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String label, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String label, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String label, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int i, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int i, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(String label, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(int i, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNull(String label) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNull(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(String label, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(String label, Object x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(int i, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(int i, Object x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(String label, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(int i, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(String label, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(String label, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(int i, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateShort(String label, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateShort(int i, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateString(String label, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateString(int i, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTime(String label, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTime(int i, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTimestamp(String label, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTimestamp(int i, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
