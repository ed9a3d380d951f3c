/*
 * Implements JDBC PreparedStatement on top of CacheStatement. A constructor pre-parses the SQL
 * into the inherited parameters list and statement type, and each setter binds a value into the
 * current parameter set under the list's lock. The execute methods either route a callable
 * statement to the stored-procedure path, after binding and validating its parameters, or hand the
 * SQL text to the inherited Query or Update. addBatch closes a parameter set by counting it in
 * parameterSets, and executeUpdate reads a single update count from the reply only when that count
 * is zero.
 */
package com.selberix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * PreparedStatement: the SQL is pre-parsed once, values are bound to its parameters, and each
 * execution runs through CacheStatement's Query and Update with the pre-parsed state, so a second
 * execution takes the server's prepared cursor.
 */
public class CachePreparedStatement extends CacheStatement implements PreparedStatement {

	/**
	 * Pre-parses at once, so parameter metadata and binding work before any execution; autoGenKeys
	 * is passed through to CacheStatement unchanged.
	 */
	CachePreparedStatement(CacheConnection conn, int rsType, int rsConcurrency, String sql, String autoGenKeys) throws SQLException {
		super(conn, rsType, rsConcurrency, autoGenKeys);
		prepare(sql);
	}

	/**
	 * For a caller that already knows the statement type and parameter count; the result set is
	 * always read-only here.
	 */
	CachePreparedStatement(CacheConnection conn, int rsType, String sql, int statementType, long paramCount) throws SQLException {
		super(conn, rsType, ResultSet.CONCUR_READ_ONLY, null);
		prepare(sql, statementType, paramCount);
	}

	/**
	 * Has no SQL until prepare is called, and is forward-only and read-only.
	 */
	CachePreparedStatement(CacheConnection conn) throws SQLException {
		super(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, null);
	}

	void prepare(String sql) throws SQLException {
		preparse(sql);
	}

	void prepare(String sql, int statementType, long paramCount) throws SQLException {
		preparse(sql, statementType, paramCount);
	}

	/**
	 * Every parameter must have a value, unless the pre-parser or the server supplies it.
	 */
	void validateParameters() throws SQLException {
		// A mismatch flagged by the pre-parser is fatal only for positional parameters; with named
		// parameters this check is skipped.
		if (parameterListMismatchException && !namedParameters)
			throw new SQLException("Parameter list mismatch.", "07001", 7001);
		// i walks every slot while n counts only the slots the caller binds, so the message names
		// the caller's parameter number; e.g. slots {literal, ?, ?} with the last one unbound: i 0
		// is skipped, i 1 raises n to 2, i 2 reports "#2".
		for (int i = 0, n = 1; i < parameters.size(); i++) {
			Parameter par = parameters.get(i);
			// Literals, server defaults and an ignored return value have no caller-supplied value,
			// so they are neither checked nor counted.
			if (par.mode == Parameter.REPLACED_LITERAL || par.mode == Parameter.DEFAULT_PARAMETER
					|| (i == 0 && hasReturnValue == IGNORE_RETURN_VALUE))
				continue;
			if (!par.bound)
				throw new SQLException("Parameter #" + n + " has not been set.", "07001", 7001);
			n++;
		}
	}

	private void checkOpen() throws SQLException {
		if (closed) throw new SQLException("This Statement object is closed.", "08003");
		if (connection == null || connection.isClosed()) throw new SQLException("Connection not open.", "08003");
	}

	/**
	 * A non-callable statement runs through Query with the SQL text; a callable one has already
	 * run inside executeCall.
	 */
	public synchronized ResultSet executeQuery() throws SQLException {
		checkOpen();
		genericExecuteCalled = true;
		if (!executeCall(true))
			Query(sqlText);
		// With multiple result sets the column info of the result set is read from the reply here,
		// before the result set is handed out.
		if (multipleResultSets)
			columnInfo(input.wire);
		// Per JDBC, an update count of -1 marks that this execution produced a result set.
		updateCnt = -1;
		return myResultSet;
	}

	public synchronized int executeUpdate() throws SQLException {
		checkOpen();
		genericExecuteCalled = true;
		if (!executeCall(false))
			Update(sqlText);
		// Only an unbatched execution reads the update count as the next int of the reply; with
		// parameter sets added, updateCnt is left as it was.
		if (parameterSets == 0)
			updateCnt = input.wire.getInt();
		// A STMT_USE statement empties the connection's cache of prepared statements after it
		// runs, so later prepares are not served from entries made before it.
		if (statementType == STMT_USE)
			connection.cachedPrepares.clear();
		return updateCnt;
	}

	public synchronized boolean execute() throws SQLException {
		// a callable's result sets are left for getResultSet, which reads their column info
		if (this instanceof CacheCallableStatement && !isUpdateCall()) {
			checkOpen();
			genericExecuteCalled = true;
			executeCall(true);
			updateCnt = -1;
			return true;
		}
		// updateCnt is set to -1 first and stays there unless Query reads a count, so the return
		// is true for a result set and false for an update.
		if (statementType == SQL_DIALECT) {
			// as Statement.execute(String): the reply is read once, and may be an update count
			checkOpen();
			genericExecuteCalled = true;
			updateCnt = -1;
			Query(sqlText);
			return updateCnt < 0;
		}
		// Otherwise the pre-parsed type picks the path: QUERY returns true with its result set
		// ready, and every other type runs as an update and returns false.
		if (statementType == QUERY) {
			executeQuery();
			return true;
		}
		executeUpdate();
		return false;
	}

	/**
	 * A callable statement runs its prepared procedure as the server described it (or as a cached
	 * prepare of the same call did); false leaves the execution to Query or Update, where a
	 * prepared call takes the call path again.
	 */
	private boolean executeCall(boolean query) throws SQLException {
		// A non-callable statement pre-parsed as any kind of call is given the type CALL before
		// Query or Update runs it.
		if (!(this instanceof CacheCallableStatement)) {
			if (statementType == PREPARED_CALL_QUERY || statementType == PREPARED_CALL_UPDATE
					|| statementType == DIRECT_CALL_QUERY || statementType == DIRECT_CALL_UPDATE)
				statementType = CALL;
			return false;
		}
		// When execParams is set, its values are bound first, so the validation below sees them.
		if (execParams != null)
			bindExecParameters();
		validateParameters();
		// query equals isUpdateCall() exactly when the method does not fit the statement:
		// executeQuery on an update call, or executeUpdate on a query call.
		if (query == isUpdateCall())
			throw new SQLException(query ? "executeQuery called with a non-query." : "executeUpdate called with a query.", "24000", 24000);
		if (query)
			storedProcedureQuery();
		else
			storedProcedureUpdate();
		return true;
	}

	/**
	 * Only these three types take the update path; every other type, QUERY included, counts as a
	 * query call here.
	 */
	private boolean isUpdateCall() {
		return statementType == UPDATE || statementType == DIRECT_CALL_UPDATE || statementType == PREPARED_CALL_UPDATE;
	}

	/**
	 * The values bound so far become one parameter set; the next binds fill the next set.
	 */
	public synchronized void addBatch() throws SQLException {
		// Each INPUT or INPUT_OUTPUT slot must hold exactly parameterSets + 1 values, one per
		// completed set plus the current one; e.g. on the third addBatch (parameterSets 2) every
		// input needs 3 values.
		validateParameters();
		for (int i = 0; i < parameters.size(); i++) {
			Parameter par = parameters.get(i);
			if ((par.mode == Parameter.INPUT || par.mode == Parameter.INPUT_OUTPUT) && par.values.size() != parameterSets + 1)
				throw new SQLException("Not all parameters bound for this set.", "S1000");
		}
		// Later binds go to the next set, because bind passes parameterSets to Parameter.bind.
		parameterSets++;
	}

	public void clearParameters() throws SQLException {
		for (int i = 0; i < parameters.size(); i++)
			unbindParameter(i);
	}

	/**
	 * Column metadata exists only once columns is set; until then null is returned, as JDBC
	 * allows.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return columns == null ? null : new CacheResultSetMetaData(this);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return new CacheParameterMetaData(this);
	}

	/**
	 * what is a scale (Integer) for DECIMAL and NUMERIC, or the Calendar of a date or time.
	 */
	void bind(int parameterIndex, Object x, Object what) throws SQLException {
		// Binding checks only this statement's closed flag, not the connection.
		if (closed) throw new SQLException("This Statement object is closed.", "08003");
		Parameter par = getParameter(parameterIndex);
		// The parameters list is the lock, since bind is not synchronized on the statement and two
		// binds must not change the list at the same time.
		synchronized (parameters) {
			par.bind(x, what, parameterSets);
		}
	}

	private void bindStream(int parameterIndex, Object x, int type, long length) throws SQLException {
		// Marking a markable stream at its start with the largest read limit lets it be reset to
		// the start later.
		if (x instanceof InputStream && ((InputStream)x).markSupported())
			((InputStream)x).mark(Integer.MAX_VALUE);
		// A null stream binds SQL null; otherwise the stream travels with its kind and length in a
		// StreamWrapper.
		bind(parameterIndex, x == null ? null : new StreamWrapper(x, type, (int)length), null);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		bind(parameterIndex, null, null);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		bind(parameterIndex, null, null);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	/**
	 * National-character setters check the server first, so on a non-Unicode server nothing is
	 * bound.
	 */
	public void setNString(int parameterIndex, String x) throws SQLException {
		makeSureUnicodeServer();
		bind(parameterIndex, x, null);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		bind(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		bind(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		bind(parameterIndex, x, cal);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		bind(parameterIndex, x, null);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		// The scale travels with the value only for a non-null value with a DECIMAL or NUMERIC
		// target; e.g. setObject(1, x, Types.NUMERIC, 2) binds x with Integer 2, while
		// Types.VARCHAR binds x alone.
		bind(parameterIndex, x, x != null && (targetSqlType == Types.DECIMAL || targetSqlType == Types.NUMERIC) ? Integer.valueOf(scale) : null);
	}

	// stream kinds, as in StreamWrapper: 0 ASCII, 1 binary, 4 characters; a length of -1 is unknown
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		bindStream(parameterIndex, x, 0, -1);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		bindStream(parameterIndex, x, 0, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		bindStream(parameterIndex, x, 0, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		bindStream(parameterIndex, x, 1, -1);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		bindStream(parameterIndex, x, 1, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		bindStream(parameterIndex, x, 1, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
		bindStream(parameterIndex, x, 4, -1);
	}

	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
		bindStream(parameterIndex, x, 4, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		bindStream(parameterIndex, x, 4, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
		makeSureUnicodeServer();
		bindStream(parameterIndex, x, 4, -1);
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		makeSureUnicodeServer();
		bindStream(parameterIndex, x, 4, length);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		// A Clob is bound through its character stream with its length; a null Clob binds null
		// with length -1.
		bindStream(parameterIndex, x == null ? null : x.getCharacterStream(), 4, x == null ? -1 : x.length());
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException {
		bindStream(parameterIndex, x, 4, -1);
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
		bindStream(parameterIndex, x, 4, length);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		// A Blob is bound through its binary stream with its length; a null Blob binds null with
		// length -1.
		bindStream(parameterIndex, x == null ? null : x.getBinaryStream(), 1, x == null ? -1 : x.length());
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		bindStream(parameterIndex, x, 1, -1);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		bindStream(parameterIndex, x, 1, length);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		makeSureUnicodeServer();
		// After the Unicode check an NClob is bound like any Clob, through its character stream.
		setClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException {
		makeSureUnicodeServer();
		bindStream(parameterIndex, x, 4, -1);
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
		makeSureUnicodeServer();
		bindStream(parameterIndex, x, 4, length);
	}

	/**
	 * Guards the national-character methods.
	 */
	public void makeSureUnicodeServer() throws SQLException {
		// The answer comes from the connection's recorded server information, not from a call to
		// the server.
		if (!connection.connectionInfo.isUnicodeServer)
			throw new SQLException("Not connected to Unicode server.");
	}

	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
