/*
 * Speaks the server's message protocol over one socket. The constructor opens the socket, performs
 * the handshake that fixes the protocol version and encoding, then logs in. After that, each
 * request written here is built in outMessage, sent with the next number from messageCount and,
 * when a reply is expected, read back through inMessage while the messageCount lock is held, so
 * these exchanges from different threads cannot interleave. The connection also keeps the cursor
 * bookkeeping shared with its statements: which statement executes on a number, which prepared
 * cursors are cached and who owns them, and pre-parse results keyed by SQL text.
 */
package com.selberix.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.*;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to the server over one TCP socket. Every request is a SysList with a 14-byte header
 * whose last two bytes hold one of the two-letter message types below; the reply carries the count
 * of the request and an error code (0 ok, 100 no more data, 404 unknown prepared cursor, any other
 * code an error whose body starts with the message text and the SQL state).
 */
public class CacheConnection extends CacheWrapper implements Connection {
	/**
	 * The highest protocol version this client offers; the handshake keeps the smaller of it and
	 * the server's value.
	 */
	static final int CLIENT_PROTOCOL = 51;

	// connection and transactions
	static final byte[] HANDSHAKE = {'H', 'S'};
	static final byte[] LOGIN = {'C', 'N'};
	static final byte[] DISCONNECT = {'D', 'C'};
	static final byte[] COMMIT = {'T', 'C'};
	static final byte[] ROLLBACK = {'T', 'R'};
	static final byte[] SET_AUTOCOMMIT = {'T', 'A'};
	static final byte[] FETCH_DATA = {'F', 'D'};
	/**
	 * Sent by cancelStatement, which reads no reply for it.
	 */
	static final byte[] CANCEL_STATEMENT = {'X', 'C'};
	// statements
	static final byte[] DIRECT_QUERY = {'D', 'Q'};
	static final byte[] PREPARED_QUERY_EXECUTE = {'P', 'Q'};
	static final byte[] DIRECT_UPDATE = {'D', 'U'};
	static final byte[] PREPARED_UPDATE_EXECUTE = {'P', 'U'};
	static final byte[] DIRECT_STATIC_CURSOR = {'D', 'S'};
	static final byte[] EXECUTE_STATIC_CURSOR = {'E', 'S'};
	static final byte[] FETCH_STATIC_CURSOR = {'F', 'S'};
	static final byte[] CLOSE_STATEMENT = {'C', 'S'};
	static final byte[] EXECUTE_STATEMENT_BATCH = {'B', 'E'};
	static final byte[] DIRECT_EXECUTE_DIALECT = {'D', 'D'};
	static final byte[] GET_MORE_RESULTS = {'M', 'R'};
	static final byte[] GET_AUTO_GENERATED_KEYS = {'G', 'K'};
	// stored procedures
	static final byte[] PREPARE_STORED_PROCEDURE = {'P', 'P'};
	static final byte[] DIRECT_STORED_PROCEDURE = {'D', 'P'};
	static final byte[] STORED_PROCEDURE_UPDATE_EXECUTE = {'S', 'U'};
	static final byte[] STORED_PROCEDURE_QUERY_EXECUTE = {'S', 'Q'};
	static final byte[] EXECUTE_MULTIPLE_RESULT_SETS = {'M', 'S'};
	static final byte[] GET_CACHE_RESULT_SET_OBJECT = {'R', 'O'};
	static final byte[] GET_STRUCT_OBJECT = {'S', 'O'};
	// server streams (RealStream): [ref, "" for a new one][bytes] -> [ref]; [ref] -> [size] or 403; [ref][offset][length] -> the bytes
	static final byte[] STREAM_WRITE = {'W', 'S'};
	static final byte[] STREAM_SIZE = {'S', 'Z'};
	static final byte[] STREAM_READ = {'R', 'S'};
	// object access (QuickStatement)
	static final byte[] QUICK_LOAD = {'Q', 'L'};
	static final byte[] QUICK_BULK_LOAD = {'Q', 'B'};
	static final byte[] QUICK_STORE = {'Q', 'S'};
	static final byte[] QUICK_BULK_STORE = {'Q', 'T'};
	static final byte[] QUICK_BULK_SAVE_BY_PK = {'Q', 'V'};
	static final byte[] QUICK_CREATE = {'Q', 'C'};
	static final byte[] QUICK_BULK_CREATE = {'Q', 'D'};
	static final byte[] QUICK_REMOVE = {'Q', 'R'};
	static final byte[] QUICK_CHILD_TABLE_CREATE = {'Q', 'I'};
	static final byte[] QUICK_CHILD_TABLE_REMOVE = {'Q', 'J'};
	static final byte[] QUICK_CHILD_TABLE_LOAD = {'Q', 'K'};
	static final byte[] QUICK_FIND_ROWID_BY_PK = {'Q', 'F'};
	static final byte[] QUICK_FIND_ROWID_BY_CONSTRAINT = {'Q', 'G'};
	static final byte[] QUICK_FIND_PK_BY_CONSTRAINT = {'Q', 'H'};
	static final byte[] QUICK_FIND_PK_BY_ROWID = {'Q', 'Y'};
	static final byte[] QUICK_LOAD_BY_PK = {'Q', 'A'};
	static final byte[] QUICK_STORE_BY_PK = {'Q', 'E'};
	static final byte[] QUICK_REMOVE_BY_PK = {'Q', 'M'};
	static final byte[] QUICK_CREATE_BY_PK = {'Q', 'N'};
	static final byte[] QUICK_CHILD_TABLE_REMOVE_BY_PK = {'Q', 'O'};
	static final byte[] QUICK_CHILD_TABLE_CREATE_BY_PK = {'Q', 'P'};
	static final byte[] QUICK_CHILD_TABLE_LOAD_BY_PK = {'Q', 'Q'};
	static final byte[] QUICK_GET_CHILDREN_PKS = {'Q', 'U'};
	static final byte[] QUICK_GET_CHILDREN_PKS_BY_PK = {'Q', 'W'};
	static final byte[] QUICK_QUERY = {'Q', 'Z'};
	static final byte[] QUICK_JPA_FLUSH = {'Q', 'X'};

	/**
	 * The count of the last request; a reply must carry the count of the request it answers.
	 */
	static final class MessageCount {
		/**
		 * Starts at 0 and getCount increments before returning, so the login gets 1 and each later
		 * request the next number, while the handshake sends 0 without taking one. Because
		 * getCount is synchronized, concurrent callers get distinct values until the count wraps
		 * past Integer.MAX_VALUE.
		 */
		int count = 0;

		synchronized int getCount() {
			return ++count;
		}
	}

	/**
	 * A server cursor prepared for a statement, reused by the next statement with the same SQL and
	 * parameter types.
	 */
	static final class CachedPrepare {
		/**
		 * The statement currently holding this cursor; null means no statement owns it, which is
		 * what lets updateCache close it.
		 */
		CacheStatement ownedBy;
		int serverCursorNumber;
		List<CacheStatement.Parameter> parameters;
		int hasReturnValue;
		int statementType;
		boolean multipleResultSets;
		List<CacheStatement.Column> columns;
		String sqlText;
		SysList additionalParameterInfo;

		CachedPrepare(CacheStatement stmt) throws SQLException {
			serverCursorNumber = stmt.serverCursorNumber;
			parameters = stmt.saveParameterInfo();
			hasReturnValue = stmt.hasReturnValue;
			statementType = stmt.statementType;
			multipleResultSets = stmt.multipleResultSets;
			// A null column list is stored as an empty list and a non-null one is copied into a
			// new list, so later changes to the statement's list do not reach the cache.
			columns = stmt.columns == null ? new ArrayList<CacheStatement.Column>() : new ArrayList<CacheStatement.Column>(stmt.columns);
			sqlText = stmt.sqlText;
			additionalParameterInfo = stmt.additionalParameterInfo == null ? null : stmt.additionalParameterInfo.cloneMe();
		}

		/**
		 * True only when the SQL text is equal, both or neither name a return value, and the
		 * additional parameter info is absent on both sides or compares equal; one side null and
		 * the other not is a mismatch, and an entry with null SQL text never matches.
		 */
		boolean matches(CacheStatement stmt) throws SQLException {
			if (sqlText == null || !sqlText.equals(stmt.sqlText))
				return false;
			// a call written with "? =" and one written without are different cursors
			if (namesReturnValue(hasReturnValue) != namesReturnValue(stmt.hasReturnValue))
				return false;
			if (additionalParameterInfo == null || stmt.additionalParameterInfo == null)
				return additionalParameterInfo == stmt.additionalParameterInfo;
			return CacheStatement.compareParInfoString(additionalParameterInfo, stmt.additionalParameterInfo);
		}
	}

	/**
	 * Both the value-present and the null-return forms count as naming a return value; any other
	 * value does not.
	 */
	static boolean namesReturnValue(int hasReturnValue) {
		return hasReturnValue == CacheStatement.HAS_RETURN_VALUE || hasReturnValue == CacheStatement.NULL_RETURN_VALUE;
	}

	/**
	 * What the pre-parser made of an SQL text, kept so the same text is not pre-parsed again.
	 */
	static final class CachedSQL {
		int resultSetConcurrency;
		int hasReturnValue;
		List<CacheStatement.Parameter> parameters;
		String sqlText;
		int statementType;
		SysList additionalParameterInfo;

		CachedSQL(CacheStatement stmt) throws SQLException {
			resultSetConcurrency = stmt.resultSetConcurrency;
			hasReturnValue = stmt.hasReturnValue;
			parameters = stmt.saveParameterInfo();
			sqlText = stmt.sqlText;
			statementType = stmt.statementType;
			// Unlike CachedPrepare, this dereferences additionalParameterInfo without a null
			// check, so the statement must carry parameter info.
			additionalParameterInfo = stmt.additionalParameterInfo.cloneMe();
		}
	}

	private Socket socket;
	InputStream inputStream;
	OutputStream outputStream;
	LogFileStream logFile;
	ConnectionInfo connectionInfo;
	/**
	 * Cleared by checkOutStandingFetches, which reads the block asked for ahead for this
	 * statement, and by markAsBeingClosed when that statement closes.
	 */
	CacheStatement activeFetchStatement;
	final MessageCount messageCount = new MessageCount();
	int protocolVersion = CLIENT_PROTOCOL;
	/**
	 * Starts at 0, so the first number handed out by getServerCursorNumber is 1.
	 */
	int nextServerCursorNumber = 0;
	/**
	 * A cursor number offered for reuse; -1, or any value not above 0, means none, and
	 * getServerCursorNumber consumes it on each call.
	 */
	int recycledServerCursorNumber = -1;
	/**
	 * Prepared server cursors keyed by cursor number; updateCache removes entries that nobody
	 * owns.
	 */
	Map<Integer, CachedPrepare> cachedPrepares = new HashMap<Integer, CachedPrepare>();
	/**
	 * Pre-parse results keyed by the SQL text passed to addPrePreparseCache.
	 */
	Map<String, CachedSQL> prePreparseCache = new HashMap<String, CachedSQL>();
	/**
	 * The delimited ids flag taken from the handshake reply.
	 */
	int delimitedIds;
	OutStream outMessage;
	InStream inMessage;
	/** The reply that carries the error text processError reads; set by InStream. */
	CacheBufferRO lastReply;
	/**
	 * Cursor number to the statement executing on it, so at most one statement per number.
	 */
	private Map<Integer, CacheStatement> executing = new HashMap<Integer, CacheStatement>();
	/**
	 * Open statements, guarded by locking the list itself; close() closes those still listed.
	 */
	private List<CacheStatement> statements = new ArrayList<CacheStatement>();
	private boolean closed = false;
	private boolean autoCommit = true;
	private String namespace;
	private int sqlDialect;

	CacheConnection(String host, int port, String namespace, Properties info) throws SQLException {
		this.namespace = namespace;
		// A non-numeric SQLDialect property throws NumberFormatException here, before any socket
		// is opened.
		sqlDialect = Integer.parseInt(info.getProperty("SQLDialect", "0"));
		try {
			socket = new Socket(host, port);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			if (info.getProperty("LogFile") != null)
				logFile = new LogFileStream(info.getProperty("LogFile"));
			// A default ConnectionInfo stands until the handshake replaces it with the negotiated
			// values.
			connectionInfo = new ConnectionInfo();
			outMessage = new OutStream(this);
			inMessage = new InStream(this);
		} catch (IOException e) {
			// Any I/O failure while opening becomes SQL state 08S01 with vendor code 461.
			throw new SQLException("Communication link failure: " + e.getMessage(), "08S01", 461);
		}
		try {
			handshake();
			login(info.getProperty("user", ""), info.getProperty("password", ""));
		} catch (SQLException e) {
			close();
			throw e;
		}
	}

	/**
	 * The handshake is answered with count 0 and the status digit in the error field; its body
	 * holds the protocol, the unicode flag, the server encoding and the delimited ids flag.
	 */
	private void handshake() throws SQLException {
		outMessage.wire.writeHeader(0, HANDSHAKE);
		outMessage.wire.set(CLIENT_PROTOCOL);
		outMessage.send(0);
		InStream hs;
		try {
			// The reply is read by a separate InStream on the raw socket stream rather than by
			// inMessage.
			hs = new InStream(inputStream, logFile);
		} catch (IOException e) {
			throw new SQLException("Communication link failure: " + e.getMessage(), "08S01", 461);
		}
		// A non-zero status ends the connection attempt with SQL state 08004 and vendor code 417.
		if (hs.readMessage() != 0)
			throw new SQLException("Server refused the connection.", "08004", 417);
		// The body fields are read in a fixed order, and the protocol is the smaller side: a
		// server offering 60 gives 51, one offering 45 gives 45.
		protocolVersion = Math.min(CLIENT_PROTOCOL, hs.wire.getInt());
		boolean unicode = hs.wire.getInt() == 1;
		connectionInfo = new ConnectionInfo(protocolVersion, hs.wire.readServerEncoding(), unicode);
		delimitedIds = hs.wire.getInt();
		// The negotiated info is installed on the outgoing wire and the incoming locale is set
		// last, so the login that follows is the first request written with them.
		outMessage.wire.setConnectionInfo(connectionInfo);
		inMessage.setLocale(this);
	}

	private void login(String user, String password) throws SQLException {
		synchronized (messageCount) {
			outMessage.wire.writeHeader(0, LOGIN);
			// Namespace, user and password go in this order; the constructor passes empty strings
			// for missing user or password properties.
			outMessage.wire.set(namespace);
			outMessage.wire.set(user);
			outMessage.wire.set(password);
			outMessage.send(messageCount.getCount());
			inMessage.readMessage(0, InStream.SEND_DATA, 0);
		}
	}

	/**
	 * Sends a request that has no body beyond its arguments and reads its reply.
	 */
	private void request(byte[] type, int arg) throws SQLException {
		// The closed check runs before the lock is taken, so a closed connection fails with 08003
		// without touching the socket.
		if (closed) throw new SQLException("Connection not open.", "08003");
		synchronized (messageCount) {
			outMessage.wire.writeHeader(0, type);
			outMessage.wire.set(arg);
			outMessage.send(messageCount.getCount());
			inMessage.readMessage(0, InStream.SEND_DATA, 0);
		}
	}

	int getSQLDialect() throws SQLException {
		return sqlDialect;
	}

	ConnectionInfo getConnectionInfo() throws SQLException {
		return connectionInfo;
	}

	/**
	 * A recycled number is handed out again unless a statement is still reading from it.
	 */
	int getServerCursorNumber() throws SQLException {
		// The recycled number is taken and cleared in one step: with 7 recycled and cursor 7 still
		// cached, this returns ++nextServerCursorNumber and 7 is dropped.
		int n = recycledServerCursorNumber;
		recycledServerCursorNumber = -1;
		if (n > 0 && !executing.containsKey(n) && !cachedPrepares.containsKey(n))
			return n;
		return ++nextServerCursorNumber;
	}

	/**
	 * Records the statement as executing on the cursor and hands it ownership of any cached
	 * prepare for that number.
	 */
	void markAsBeingExecuted(int cursor, CacheStatement stmt) throws SQLException {
		executing.put(cursor, stmt);
		CachedPrepare cp = cachedPrepares.get(cursor);
		if (cp != null)
			cp.ownedBy = stmt;
	}

	void markAsNotBeingExecuted(int cursor, CacheStatement stmt) throws SQLException {
		// Only the statement recorded for the cursor can clear it, so a statement that has lost
		// the cursor to another cannot remove the other's entry or ownership.
		if (executing.get(cursor) == stmt)
			executing.remove(cursor);
		CachedPrepare cp = cachedPrepares.get(cursor);
		if (cp != null && cp.ownedBy == stmt)
			cp.ownedBy = null;
	}

	void markAsBeingClosed(int cursor, CacheStatement stmt) throws SQLException {
		markAsNotBeingExecuted(cursor, stmt);
		// Clearing the pending fetch keeps checkOutStandingFetches from reading a block for the
		// statement being closed.
		if (activeFetchStatement == stmt)
			activeFetchStatement = null;
	}

	/**
	 * Whether another statement executes on the cursor number, or the number holds a cached prepare
	 * that this statement does not own.
	 */
	boolean usedByOther(int cursor, CacheStatement stmt) {
		CachedPrepare cp = cachedPrepares.get(cursor);
		// For statement A, a number that B executes on, or a cached prepare owned by B or by
		// nobody, counts as used by another; an uncached number that nobody executes does not.
		return (executing.containsKey(cursor) && executing.get(cursor) != stmt) || (cp != null && cp.ownedBy != stmt);
	}

	boolean noOwner(int cursor) throws SQLException {
		CachedPrepare cp = cachedPrepares.get(cursor);
		// Also true when the number is not cached at all.
		return cp == null || cp.ownedBy == null;
	}

	boolean isOwner(int cursor, CacheStatement stmt) throws SQLException {
		CachedPrepare cp = cachedPrepares.get(cursor);
		return cp != null && cp.ownedBy == stmt;
	}

	void addCachedPrepare(CacheStatement stmt, boolean stillExecuting) throws SQLException {
		CachedPrepare cp = new CachedPrepare(stmt);
		// Any earlier entry for the number is replaced; when the statement is done,
		// markAsNotBeingExecuted then clears the ownership set here, leaving the entry unowned and
		// therefore closable by updateCache.
		cp.ownedBy = stmt;
		cachedPrepares.put(stmt.serverCursorNumber, cp);
		if (stillExecuting)
			markAsBeingExecuted(stmt.serverCursorNumber, stmt);
		else
			markAsNotBeingExecuted(stmt.serverCursorNumber, stmt);
	}

	/**
	 * Caches the cursor only when it is not cached yet, and leaves its execution state alone.
	 */
	void addCachedPrepareNoUpdate(CacheStatement stmt, boolean stillExecuting) throws SQLException {
		if (cachedPrepares.containsKey(stmt.serverCursorNumber))
			return;
		CachedPrepare cp = new CachedPrepare(stmt);
		// A new entry gets an owner only while the statement still executes; otherwise it starts
		// unowned.
		if (stillExecuting)
			cp.ownedBy = stmt;
		cachedPrepares.put(stmt.serverCursorNumber, cp);
	}

	/**
	 * Called when the cache is full: the server closes every cached cursor that no statement owns.
	 */
	void updateCache() throws SQLException {
		synchronized (messageCount) {
			for (Iterator<Map.Entry<Integer, CachedPrepare>> it = cachedPrepares.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, CachedPrepare> e = it.next();
				// Entries that are owned, or whose number a statement executes on, stay cached.
				if (e.getValue().ownedBy != null || executing.containsKey(e.getKey()))
					continue;
				// The cursor number travels in the header, and no reply is read for the close.
				outMessage.wire.writeHeader(e.getKey(), CLOSE_STATEMENT);
				outMessage.send(messageCount.getCount());
				// Removing through the iterator allows deletion during the walk without a
				// ConcurrentModificationException.
				it.remove();
			}
		}
	}

	void addPrePreparseCache(String sql, CacheStatement stmt) throws SQLException {
		if (stmt.execParams == null) // CachedSQL does not keep EXEC parameters: such a text is pre-parsed each time
			prePreparseCache.put(sql, new CachedSQL(stmt));
	}

	/**
	 * A statement's block that was asked for in advance arrives before any later reply, so it is
	 * read into that statement's queue first.
	 */
	void checkOutStandingFetches() throws SQLException {
		CacheStatement stmt = activeFetchStatement;
		// The pending statement is cleared before reading, so its block is read at most once
		// through here even if the read throws.
		activeFetchStatement = null;
		// The block is on the wire even when the result set has been collected.
		if (stmt != null && stmt.weakResultSetReference != null && !stmt.fetchDone && stmt.outstandingReads > 0)
			stmt.input.readMessage(stmt, InStream.OOB_FETCH, 100);
	}

	/**
	 * The statement is no longer open on this connection.
	 */
	void poolStatement(CacheStatement stmt) throws SQLException {
		synchronized (statements) {
			// After removal, close() no longer closes this statement.
			statements.remove(stmt);
		}
	}

	/**
	 * Tells the server to drop the statement's remaining rows; no reply is sent.
	 */
	void cancelStatement(CacheStatement stmt) throws SQLException {
		synchronized (messageCount) {
			outMessage.wire.writeHeader(stmt.serverCursorNumber, CANCEL_STATEMENT);
			outMessage.send(messageCount.getCount());
		}
	}

	/**
	 * Returns the codes the caller allows (504 allows 100 and 404, -1 allows any); any other code
	 * becomes an SQLException with the server's message and SQL state.
	 */
	int processError(int error, int allowError) throws SQLException {
		// Code 100 with allowError 504 is returned; 404 with allowError 0 throws "Server error
		// 404" with state S1000 and reads nothing from lastReply.
		if (error == allowError || allowError == -1 || (allowError == 504 && (error == 100 || error == 404)))
			return error;
		if (error == 100 || error == 404 || lastReply == null)
			throw new SQLException("Server error " + error, "S1000", error);
		// The error body holds the message first and the SQL state second, so these two reads must
		// stay in this order.
		String message = lastReply.getString();
		String state = lastReply.getString();
		throw new SQLException(message, state, error);
	}

	QuickStatement createQuickStatement() throws SQLException {
		return new QuickStatement(this);
	}

	private <T extends CacheStatement> T open(T stmt) {
		synchronized (statements) {
			// Registering under the list lock lets close() find the statement later.
			statements.add(stmt);
		}
		return stmt;
	}

	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed) throw new SQLException("Connection not open.", "08003");
		return open(new CacheStatement(this, resultSetType, resultSetConcurrency, null));
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		// Holdability is ignored; the statement is created as with two arguments.
		return createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepare(sql, resultSetType, resultSetConcurrency, null);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return prepare(sql, resultSetType, resultSetConcurrency, null);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// A request for generated keys reaches the statement as the text "-1"; any other flag
		// passes null.
		return prepare(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? "-1" : null);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		if (columnIndexes.length != 1)
			throw new SQLException("Only a single auto-generated key allowed.", "IM001");
		// Exactly one index is allowed and goes as text, so {2} becomes "2"; the column-names form
		// likewise passes its single name.
		return prepare(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, Integer.toString(columnIndexes[0]));
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		if (columnNames.length != 1)
			throw new SQLException("Only a single auto-generated key allowed.", "IM001");
		return prepare(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, columnNames[0]);
	}

	private PreparedStatement prepare(String sql, int resultSetType, int resultSetConcurrency, String autoGeneratedKeys) throws SQLException {
		if (closed) throw new SQLException("Connection not open.", "08003");
		return open(new CachePreparedStatement(this, resultSetType, resultSetConcurrency, sql, autoGeneratedKeys));
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		if (closed) throw new SQLException("Connection not open.", "08003");
		return open(new CacheCallableStatement(this, sql));
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		// Only forward-only, read-only calls are supported; the four-argument form ignores
		// holdability.
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
			throw new SQLFeatureNotSupportedException();
		return prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		request(SET_AUTOCOMMIT, autoCommit ? 1 : 0);
		// The flag changes only after request returns normally, and getAutoCommit answers from it
		// without a round trip.
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() throws SQLException {
		return autoCommit;
	}

	public void commit() throws SQLException {
		request(COMMIT, 0);
	}

	public void rollback() throws SQLException {
		request(ROLLBACK, 0);
	}

	/**
	 * Closes the open statements, tells the server and closes the socket.
	 */
	public void close() throws SQLException {
		if (closed) return;
		try {
			// The loop walks a copy, so the list may change while each statement closes.
			for (CacheStatement stmt : new ArrayList<CacheStatement>(statements))
				stmt.close();
			synchronized (messageCount) {
				outMessage.wire.writeHeader(0, DISCONNECT);
				outMessage.send(messageCount.getCount());
			}
		} catch (SQLException e) {
			// the socket is closed below whatever the server did
		} finally {
			// closed is set whatever happened above, so later requests fail with 08003; errors
			// from closing the socket or log file are ignored.
			closed = true;
			try {
				socket.close();
				if (logFile != null)
					logFile.close();
			} catch (IOException e) {
			}
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * The database's object factory, which turns a serialized STRUCT into a java.sql.Struct.
	 */
	static final class Database {
		/**
		 * A serialized STRUCT is [SQL type name] then one element per attribute; the attributes
		 * are given as their text.
		 */
		ObjectFactory getObjectFactory(CacheConnection conn) throws SQLException {
			return new ObjectFactory() {
				public Object deserialize(SysList list) throws SQLException {
					// For the list ["P", "1", "2"] the type name is "P" and the attributes are the
					// strings "1" and "2"; reading stops when the list raises NoMoreDataException.
					final String typeName = list.getString();
					final List<Object> attributes = new ArrayList<Object>();
					try {
						for (;;)
							attributes.add(list.getString());
					} catch (CacheList.NoMoreDataException e) {
						// all attributes read
					}
					return new Struct() {
						public String getSQLTypeName() {
							return typeName;
						}

						public Object[] getAttributes() {
							// Each call returns a new array built from the attribute list.
							return attributes.toArray();
						}

						public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
							throw new SQLFeatureNotSupportedException();
						}
					};
				}
			};
		}
	}

	Database registerDatabase() throws SQLException {
		return new Database();
	}

	/**
	 * The Connection methods from here on throw SQLFeatureNotSupportedException, apart from the
	 * warning and client-info methods noted where they stand.
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isReadOnly() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isValid(int timeout) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void abort(Executor executor) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String nativeSQL(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCatalog(String catalog) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getCatalog() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getTransactionIsolation() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * There is no warning chain: getWarnings always returns null and clearWarnings does nothing.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setHoldability(int holdability) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The client-info setters throw SQLClientInfoException, the only checked exception their
	 * signatures allow; the getters throw SQLFeatureNotSupportedException.
	 */
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new SQLClientInfoException();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new SQLClientInfoException();
	}

	public Properties getClientInfo() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getClientInfo(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSchema(String schema) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getSchema() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getNetworkTimeout() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
