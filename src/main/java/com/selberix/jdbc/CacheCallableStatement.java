/*
 * Reads the OUT parameters of a callable statement and binds its parameters by name. Two routes
 * run through most methods. When execParams is set (the EXEC form), index-based calls look up that
 * EXEC parameter's name and re-enter the name-based methods. Otherwise getListPosition maps a JDBC
 * index to a position in outputParameterList, skipping replaced literals and allowing for a return
 * value. Name-based calls resolve a slot with getParameterNumber and read paramRow.rowIndex for
 * that slot. LONGVARBINARY and LONGVARCHAR values arrive as an OID string that is opened as a
 * stream, Blob or Clob on serverCursorNumber. Result-set and STRUCT values need another server
 * round trip, made while holding the lock on connection.messageCount.
 */
package com.selberix.jdbc;

import com.selberix.util.ListUtil;

import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * CallableStatement implementation. OUT parameters are read back from the statement's output parameter list,
 * either by position or by parameter name.
 */
public final class CacheCallableStatement extends CachePreparedStatement implements CallableStatement {
	/**
	 * Descriptor type value that both getObject methods treat as a result-set OUT parameter. Its
	 * list entry is an object reference string that is handed to getResultSet.
	 */
	static final int RESULT_SET_TYPE = -51;
	/**
	 * Constructor. Creates a CallableStatement in a Connection
	 *
	 * @param conn , CacheConnection, the Connection that owns this CallableStatement
	 * @param sql , String; the SQL text of the CallableStatement
	 * @throws SQLException
	    */
	CacheCallableStatement(CacheConnection conn, String sql) throws SQLException {
		// Callable statements are always forward-only and read-only here, whatever the caller
		// asked of the connection.
		super(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, sql, null);
	}
	/**
	 * Takes the statement type and parameter count as they are, the same pair that prepare(String,
	 * int, long) passes on to preparse.
	 */
	CacheCallableStatement(CacheConnection conn, String sql, int statementType, long paramCount) throws SQLException {
		super(conn, ResultSet.TYPE_FORWARD_ONLY, sql, statementType, paramCount);
	}
	CacheCallableStatement(CacheConnection conn) throws SQLException {
		super(conn);
	}

    
	// CallableStatement methods.
	public synchronized void registerOutParameter(int parameterIndex, int sqlType)
		throws SQLException {
		if (execParams != null) {
			setExecParamMode(parameterIndex, -1);
		} else {
			setParameterMode(getAbsoluteParameterIndex(parameterIndex));
		}
	}

	/**
	 * Same routing as the two-argument form, except that the caller's scale is stored with the
	 * output mode.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
		throws SQLException {
		if (execParams != null) {
			setExecParamMode(parameterIndex, scale);
		} else {
			setParameterModeAndScale(getAbsoluteParameterIndex(parameterIndex), scale);
		}
	}
	
	/**
	 * Reports the null state left by the most recent read on outputParameterList, so it only means
	 * something after a getter call. getObject and getString(DOUBLE) use it in the same way.
	 */
	public boolean wasNull() throws SQLException {
		return outputParameterList.isNull();
	}
	
	/**
	 * Pattern shared by the primitive getters. In EXEC form they read by the EXEC parameter's
	 * name. Otherwise they read the list entry that getListPosition finds, which throws S1093 when
	 * the index is not a registered OUT parameter.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getBoolean(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getBoolean(getListPosition(parameterIndex));
		}
	}
	
	public byte getByte(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getByte(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getOneByte(getListPosition(parameterIndex));
		}
	}
	
	public short getShort(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getShort(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getShort(getListPosition(parameterIndex));
		}
	}
	
	public int getInt(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getInt(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getInt(getListPosition(parameterIndex));
		}
	}
	
	public long getLong(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getLong(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getLong(getListPosition(parameterIndex));
		}
	}
	
	/**
	 * Reads the value as a double and narrows it with a cast. In EXEC form this passes through
	 * getDouble(String) rather than getFloat(String).
	 */
	public float getFloat(int parameterIndex) throws SQLException {
		return (float) getDouble(parameterIndex);
	}
	
	public double getDouble(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getDouble(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getDouble(getListPosition(parameterIndex));
		}
	}
	
	/**
	 * In EXEC form the scale argument is not passed on. getBigDecimal(String) takes the scale from
	 * the parameter descriptor instead.
	 */
	@Deprecated
	public BigDecimal
	getBigDecimal(int parameterIndex, int scale) throws SQLException {
		if (execParams != null) {
			return getBigDecimal(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getBigDecimal(getListPosition(parameterIndex), scale);
		}
	}
	
	/**
	 * Converts the value to text according to the declared JDBC type of the parameter, not
	 * according to the type registered for output.
	 */
	public String getString(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getString(getExecParam(parameterIndex).name);
		} else {
			// The descriptor is fetched by the same JDBC index, so its type and scale describe the
			// value that getListPosition locates.
			CacheStatement.Parameter param = getParameter(parameterIndex);
			switch (param.type) {
			// For this type the list holds an OID string, not the data. Its bytes open a server
			// stream on this statement's cursor, and the whole content is read back as a Unicode
			// string.
			case Types.LONGVARBINARY : {
					String oid = outputParameterList.getString(getListPosition(parameterIndex));
					if (oid == null) return null;
					CacheInputStream stream =
					new CacheInputStream(connection, oid.getBytes(),
										 serverCursorNumber, 1);
					// A server-side null stream comes back as a null String, not as an empty one.
					if ( stream.isNull() ) return null;
					return stream.toUnicodeString();
				}
			// Character long data follows the same OID route, but through a CacheReader.
			case Types.LONGVARCHAR : {
					String oid = outputParameterList.getString(getListPosition(parameterIndex));
					if (oid == null) return null;
					CacheReader reader =
						new CacheReader(connection, oid.getBytes(),
										serverCursorNumber);
					if ( reader.isNull() ) return null;
					return reader.toUnicodeString();
				}

			// Numeric types are rebuilt as a BigDecimal, using the descriptor's scale and
			// precision, and then formatted by ListUtil. A null value gives null before any
			// formatting is done.
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.FLOAT : {
					BigDecimal bd = outputParameterList.getBigDecimalScale(getListPosition(parameterIndex), param.scale, param.precision, true);
                    if (bd == null) return null;
					return ListUtil.toString(bd);
				}
			// getDouble returns a primitive, which cannot carry null. isNull, set by that same
			// read, decides between null and the formatted number.
			case Types.DOUBLE : {
					double dbl = getDouble(parameterIndex);
					if (outputParameterList.isNull())
						return null;
					else return String.valueOf(dbl);
				}
				default : {
					return outputParameterList.getString(getListPosition(parameterIndex));
				}
			}
		}
	}
	
	/**
	 * Short binary types come straight from the list as a byte array. The two long types hold an
	 * OID, so their bytes are read whole from a server stream.
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getBytes(getExecParam(parameterIndex).name);
		} else {
			// The absolute type lookup is keyed on the JDBC index, as the list position is.
			int jdbcType = getParameterTypeAbsolute(parameterIndex);
			if (jdbcType != Types.LONGVARCHAR && jdbcType != Types.LONGVARBINARY) // not LongVarBinary or LongVarChar
				return outputParameterList.getByteArray(getListPosition(parameterIndex));
			else {
				String oid = outputParameterList.getString(getListPosition(parameterIndex));
				if (oid == null)
					return null;
				CacheInputStream stream;
				stream = new CacheInputStream(connection, oid.getBytes(),
											  serverCursorNumber, 1);
				if ( stream.isNull() ) return null;
				return stream.toByte();
			}
		}
	}
	
	public Date getDate(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getDate(getExecParam(parameterIndex).name);
		} else
			return outputParameterList.getDate(getListPosition(parameterIndex));
	}
	
	public Time getTime(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getTime(getExecParam(parameterIndex).name);
		} else
			return outputParameterList.getTime(getListPosition(parameterIndex));
	}
	
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getTimestamp(getExecParam(parameterIndex).name);
		} else
			return outputParameterList.getTimestamp(getListPosition(parameterIndex));
	}
	
	/**
	 * Picks the Java type from the declared descriptor type. Long data comes back as a stream or a
	 * Reader, not as bytes or a String. TINYINT and SMALLINT both give an Integer.
	 */
	public synchronized Object getObject(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getObject(getExecParam(parameterIndex).name);
		} else {
			// The descriptor is looked up past replaced literals and an ignored return value, as
			// getListPosition finds the value.
			Descriptor desc = getParameter(parameterIndex);
			int pos = getListPosition(parameterIndex);
			Object obj = null;
			switch (desc.type) {
			// Needs a server round trip: the reference string becomes a new forward-only result
			// set.
			case CacheCallableStatement.RESULT_SET_TYPE: {
				obj = getResultSet(outputParameterList.getString(pos));
				break;
			}
			case Types.BIT:
				obj = outputParameterList.getBoolean(pos);
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				obj = outputParameterList.getInt(pos);
				break;
			case Types.BIGINT:
				obj = outputParameterList.getLong(pos);
				break;
			// Returns a lazy stream rather than bytes. The nested getter reads the same list
			// position again.
			case Types.LONGVARBINARY:
				obj = getBinaryStream(parameterIndex);
				break;
			case Types.BINARY:
			case Types.VARBINARY:
				obj = outputParameterList.getByteArray(pos);
				break;
			case Types.LONGVARCHAR:
				obj = getCharacterStream(parameterIndex);
				break;
			// Scale comes from the parameter descriptor. For example, a NUMERIC with scale 2 keeps
			// two decimal places.
			case Types.DECIMAL:
			case Types.NUMERIC:
				obj = outputParameterList.getBigDecimal(pos, desc.scale);
				break;
			case Types.DOUBLE:
				obj = outputParameterList.getDouble(pos);
				break;
			case Types.VARCHAR:
				obj = outputParameterList.getString(pos);
				break;
			case Types.DATE:
				obj = outputParameterList.getDate(pos);
				break;
			case Types.TIME:
				obj = outputParameterList.getTime(pos);
				break;
			case Types.TIMESTAMP:
				obj = outputParameterList.getTimestamp(pos);
				break;
			// The reference is exchanged for a deserialized object through another server round
			// trip.
			case Types.STRUCT : {
				obj = fetchStruct(outputParameterList.getString(pos));
				break;
			}
			default: {
				obj = outputParameterList.getString(pos);
				break;
			}
			}
			// Each branch reads the list at this position, directly or inside a stream getter, so
			// isNull here reflects this parameter's value.
			if (outputParameterList.isNull())
				return null;
			else
				return obj;
		}
	}
	
	// Prepare the statement, and get the metadata
	final synchronized void prepare(String sql, int statementType, long paramCount) throws SQLException {
		// The cache is looked up by sqlText after preparse has run, not by the raw sql argument.
		// prepareStoredProcedure runs only on a cache miss.
		preparse(sql, statementType, paramCount);
		// Check in the cached query info for the statement, otherwise
		// "prepare" the statement and then get the Parameter data.
		if (!getCachedInfo(sqlText))
			prepareStoredProcedure();
	}
	
	// Prepare the statement, and get the metadata
	final synchronized void prepare(String sql) throws SQLException {
		preparse(sql);
		// Check in the cached query info for the statement, otherwise
		// "prepare" the statement and then get the Parameter data.
		if (!getCachedInfo(sqlText))
			prepareStoredProcedure();
	}
	
	/**
	 * Maps a 1-based JDBC index to a position in the output list. For example, with a return value
	 * and slots [ret, literal, b], index 2 gives parIndex 1: slot 0 raises ord to 1, the literal
	 * slot is skipped, and slot 2 matches and returns rowIndex[2].
	 */
	private int getListPosition(int parameterIndex) throws SQLException {
		// An index past the slot count fails at once, before any scan. The message and the S1093
		// state match the later failures.
		if (parameterIndex > parameters.size())
			throw new SQLException("Invalid parameter number", "S1093", 466);
		
		// With a declared return value, index 1 always means slot 0. Its list position is 0
		// directly, not looked up in rowIndex.
		if (parameterIndex == 1 && hasReturnValue == HAS_RETURN_VALUE) {
			if (!isOutParameter(0))
				throw new SQLException("Invalid parameter number", "S1093", 466);
			return 0;
		}
		int ord = 0;
		int i = 0;
		int parIndex = parameterIndex;
		// With an ignored return value, slot 0 is skipped and counting starts at 1, so JDBC index
		// n is matched without subtracting one. Otherwise index n becomes the 0-based ordinal n-1.
		if (hasReturnValue == IGNORE_RETURN_VALUE) {
			i = 1; // skip null return parameter
			ord = 1; // register 2nd parameter as #2
		}
		else
			parIndex--;
		
		// Replaced literals take up slots but are not counted, so the JDBC numbering follows only
		// the real placeholders.
		for ( ;i < parameters.size(); i++) {
			if (getParameterMode(i) != Parameter.REPLACED_LITERAL) {
				if (ord == parIndex) {
					if (!isOutParameter(i))
						throw new SQLException("Invalid parameter number", "S1093", 466);
					// rowIndex turns a parameter slot into that parameter's position in
					// outputParameterList. A slot that is not an output parameter raises S1093
					// instead.
					return paramRow.rowIndex[i];
				}
				ord++;
			}
		}
		// Reached when the ordinal runs past the last countable slot, for example when index 3 is
		// asked for while only two slots are not literals.
		throw new SQLException("Invalid parameter number " + parameterIndex, "S1093", 466);
	}
	
	/**
	 * Resolves a name to a parameter slot. Names are compared without regard to case, and the
	 * first match wins, so duplicate names always resolve to the lower slot.
	 */
	private int getParameterNumber(String name) throws SQLException {
		// The flag is set before the lookup, so it stays set even when the name is not found and
		// the call throws.
		namedParameters = true;
		// The return value's name of "EXEC @R = routine" is known to the pre-parser alone.
		if (execParams != null && !execParams.isEmpty() && execParams.get(0).ioType == 1
				&& name.equalsIgnoreCase(execParams.get(0).name))
			return 0;
		// A name that matches no slot raises S1093 with the name in the message.
		for (int i = 0; i < parameters.size(); i++)
			if (name.equalsIgnoreCase(parameters.get(i).name))
				return i;
		throw new SQLException("No such parameter: " + name, "S1093", 466);
	}
	
	/**
	 * Builds a result set for an object reference that a procedure returned. A null reference
	 * gives null without any server traffic.
	 */
	private synchronized ResultSet getResultSet(String oref) throws SQLException {
		if (oref == null)
			return null;
		
		// A separate statement object holds the wire buffers and the fetch state of the new result
		// set, so this statement's own state is left alone.
		CacheStatement statement = new CacheStatement(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, null);
		// Holding the connection's message counter keeps this request and its reply paired, so no
		// other thread can slip a message in between.
		synchronized(connection.messageCount) {
			statement.output.wire.writeHeader(serverCursorNumber, CacheConnection.GET_CACHE_RESULT_SET_OBJECT);
			statement.output.wire.set(oref);
			statement.output.wire.set(0);
			statement.output.send(connection.messageCount.getCount());
			
			// A return of 100 marks the fetch as complete, so no further fetch is asked for below.
			int error = statement.input.readMessage(this, InStream.SEND_DATA, 100);
			if (error == 100) {
				statement.fetchDone = true;
			}
			
			statement.columnInfo(statement.input.wire);
		}
		// The column info must be read inside the lock, before the result set object exists.
		CacheResultSet crs = new CacheResultSet(statement, oref);
		// When rows remain, the next fetch is requested now, and the statement keeps only a weak
		// reference to the result set, so that reference alone does not keep it reachable.
		if (!statement.fetchDone) {
			crs.requestFetch(connection.messageCount.getCount());
			statement.weakResultSetReference = new WeakReference<CacheResultSet>(crs);
		}
		
		return crs;
	}
	
	/**
	 * Exchanges a STRUCT reference for an object. The request and the reply use the connection's
	 * shared message buffers.
	 */
	private synchronized Object fetchStruct(String oref) throws SQLException {
		// The shared buffers make this lock required: without it, another thread's message could
		// overwrite the request or take its reply.
		synchronized(connection.messageCount) {
			connection.outMessage.wire.writeHeader(serverCursorNumber, CacheConnection.GET_STRUCT_OBJECT);
			connection.outMessage.wire.set(oref);
			connection.outMessage.send(connection.messageCount.getCount());
			connection.inMessage.readMessage(this, InStream.SEND_DATA, 0);
			// The reply list is turned into a Java object by the factory that belongs to the
			// registered database.
			ObjectFactory factory = connection.registerDatabase().getObjectFactory(connection);
			return factory.deserialize(connection.inMessage.wire.getSysList(connection.getConnectionInfo()));
		}
	}

	/**
	 * The scale comes from the parameter descriptor, not from anything given at registration.
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getBigDecimal(getExecParam(parameterIndex).name);
		} else {
			return outputParameterList.getBigDecimal(getListPosition(parameterIndex), getParameter(parameterIndex).scale);
		}
	}
	
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		if (execParams != null) {
			return getDate(getExecParam(parameterIndex).name, cal);
		} else {
			return outputParameterList.getDate(getListPosition(parameterIndex), cal);
		}
	}
	
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		if (execParams != null) {
			return getTime(getExecParam(parameterIndex).name, cal);
		} else {
			return outputParameterList.getTime(getListPosition(parameterIndex), cal);
		}
	}
	
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		if (execParams != null) {
			return getTimestamp(getExecParam(parameterIndex).name, cal);
		} else {
			return outputParameterList.getTimestamp(getListPosition(parameterIndex), cal);
		}
	}
	
	/**
	 * Outside the EXEC form this rejects user-defined and reference types with IM001. For every
	 * other type it behaves as the two-argument form.
	 */
	public void
	registerOutParameter(int paramIndex, int sqlType, String typeName)
		throws SQLException {
		if (execParams != null) {
			setExecParamMode(paramIndex, -1);
		} else {
			if (sqlType == Types.STRUCT || sqlType == Types.DISTINCT ||
				sqlType == Types.JAVA_OBJECT || sqlType == Types.REF)
				{
					throw new SQLException("Type not supported: " + sqlType, "IM001");
				}
			else
				registerOutParameter(paramIndex, sqlType);
		}
	}
	
	/**
	 * Array, Ref and type-map reads are not supported. They raise SQLFeatureNotSupportedException,
	 * whatever the index.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
	public Ref getRef(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
	
	public Object getObject(int parameterIndex, Map map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
	
	/**
	 * Only LONGVARBINARY parameters can be read as a Blob, since only those hold a binary OID. Any
	 * other type raises 07006.
	 */
	public Blob getBlob(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getBlob(getExecParam(parameterIndex).name);
		} else {
			if (getParameterTypeAbsolute(parameterIndex) != Types.LONGVARBINARY)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			String str = outputParameterList.getString(getListPosition(parameterIndex));
			if (str == null)
				return null;
			// The Blob is bound to this connection and cursor. A null OID on the server gives
			// null, not an empty Blob.
			CacheBlob blob = new CacheBlob(connection, str.getBytes(), serverCursorNumber);
			if ( blob.isNull() ) return null;
			return blob;
		}
	}
	
	public Clob getClob(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getClob(getExecParam(parameterIndex).name);
		} else {
			if ( getParameterTypeAbsolute(parameterIndex) != Types.LONGVARCHAR )
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			String str = outputParameterList.getString(getListPosition(parameterIndex));
			if (str == null)
				return null;
			CacheClob clob = new CacheClob(connection, str.getBytes(), serverCursorNumber);
			if ( clob.isNull() ) return null;
			return clob;
		}
	}
	
	/**
	 * Output registration for an EXEC parameter. INPUT and INPUT_OUTPUT become INPUT_OUTPUT,
	 * UNKNOWN and OUTPUT become OUTPUT, and any other mode is left unchanged.
	 */
	private void setExecParamMode(int parameterIndex, int scale) throws SQLException {
		ExecParameter execParameter = getExecParam(parameterIndex);
		if (execParameter.mode == Parameter.INPUT || execParameter.mode == Parameter.INPUT_OUTPUT) {
			execParameter.mode = Parameter.INPUT_OUTPUT;
		} else if (execParameter.mode == Parameter.UNKNOWN || execParameter.mode == Parameter.OUTPUT) {
			execParameter.mode = Parameter.OUTPUT;
		}
		// Every registration marks the parameter as bound and overwrites its scale, even when the
		// mode does not change.
		execParameter.bound = true;
		execParameter.scale = scale;
	}
	
	/**
	 * By name, the mode is set to INPUT_OUTPUT whatever it was before. An unknown name raises an
	 * SQLException without an SQLState.
	 */
	private void setExecParamMode(String parameterName, int scale) throws SQLException {
		ExecParameter execParameter = getExecParamByName(parameterName);
		if (execParameter == null)
			throw new SQLException("No such parameter: " + parameterName);
		execParameter.mode = Parameter.INPUT_OUTPUT;
		execParameter.bound = true;
		execParameter.scale = scale;
	}

	/** In EXEC form, a setter by index sets the EXEC parameter at that position, as a setter by name does. */
	void bind(int parameterIndex, Object x, Object what) throws SQLException {
		if (execParams != null)
			setNamedGeneric(getExecParam(parameterIndex).name, x, what);
		else
			super.bind(parameterIndex, x, what);
	}

	/**
	 * Common sink for the name-based setters. The third argument carries extra bind data: an
	 * Integer scale from setObject, or a Calendar from the date and time setters.
	 */
	private void setNamedGeneric(String parameterName, Object obj, Object whatever)
	throws SQLException {
		if (execParams != null) {
			// In EXEC form the value is only stored on the parameter entry. Nothing is bound to a
			// statement slot here.
			ExecParameter execParameter = getExecParamByName(parameterName);
			if (execParameter == null)
				throw new SQLException("No such parameter: " + parameterName);
			execParameter.value = obj;
			// an input bind, as Parameter.bind: bindExecParameters skips an UNKNOWN mode
			execParameter.mode = execParameter.mode == Parameter.OUTPUT || execParameter.mode == Parameter.INPUT_OUTPUT ? Parameter.INPUT_OUTPUT : Parameter.INPUT;
			execParameter.bound = true;
		} else {
			// Outside the EXEC form the name is resolved to a slot, and the bind runs while
			// holding the lock on the parameter list, along with the current parameter sets.
			int index = getParameterNumber(parameterName);
			synchronized(parameters) {
				parameters.get(index).bind(obj, whatever, parameterSets);
			}
		}
	}
		// /////////////////////////////////////////////////
		//	Methods taking parameter names
		// /////////////////////////////////////////////////
	public void registerOutParameter(String parameterName, int sqlType)
	throws SQLException {
		if (execParams != null) {
			setExecParamMode(parameterName, -1);
		} else {
			setParameterMode(getParameterNumber(parameterName));
		}
	}
	/**
	 * The scale is kept with the output mode, by the same routing as the index form.
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale)
	throws SQLException {
		if (execParams != null) {
			setExecParamMode(parameterName, scale);
		} else {
			setParameterModeAndScale(getParameterNumber(parameterName), scale);
		}
	}
	/**
	 * The type name is not looked at. By name this registers the same way as the two-argument
	 * form.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName)
	throws SQLException {
		if (execParams != null) {
			setExecParamMode(parameterName, -1);
		} else {
			setParameterMode(getParameterNumber(parameterName));
		}
	}
	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNamedGeneric(parameterName, null, null);
	}
	
	public void setNull(String parameterName, int sqlType, String typeName)
	throws SQLException {
		setNamedGeneric(parameterName, null, null);
	}
	/**
	 * The shared Boolean constants are passed, so no new object is created per call.
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		setNamedGeneric(parameterName, x ? Boolean.TRUE : Boolean.FALSE, null);
	}
	public void setByte(String parameterName, byte x) throws SQLException {
		setNamedGeneric(parameterName, new Byte(x), null);
	}
	public void setShort(String parameterName, short x) throws SQLException {
		setNamedGeneric(parameterName, new Short(x), null);
	}

	
	public void setInt(String parameterName, int x) throws SQLException {
		setNamedGeneric(parameterName, new Integer(x), null);
	}
	public void setLong(String parameterName, long x) throws SQLException {
		setNamedGeneric(parameterName, new Long(x), null);
	}
	public void setFloat(String parameterName, float x) throws SQLException {
		setNamedGeneric(parameterName, new Float(x), null);
	}
	public void setDouble(String parameterName, double x) throws SQLException {
		setNamedGeneric(parameterName, new Double(x), null);
	}
	public void setBigDecimal(String parameterName, BigDecimal x)
	throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	public void setString(String parameterName, String x) throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	
	public void setDate(String parameterName, Date x) throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	
	public void setTime(String parameterName, Time x) throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	
	public void setTimestamp(String parameterName, Timestamp x)
	throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	/**
	 * A null stream binds SQL NULL. Any other stream is wrapped with its declared length and kind
	 * 0; the binary setters use 1 and the character setters use 4.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
	throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			// The current position is marked only when the stream supports mark.
			if (x.markSupported())
				x.mark(0);
			setNamedGeneric(parameterName, new StreamWrapper(x, 0, length),
							null);
		}
	}
	
	/**
	 * Binary input is refused for a LONGVARCHAR parameter with S1000. The type check resolves the
	 * name against the prepared slots, even in EXEC form.
	 */
	public void setBinaryStream(String parameterName, InputStream x, int length)
	throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type == Types.LONGVARCHAR)
				throw new SQLException("Unsupported type conversion: (binary) InputStream to java.sql.Types.LONGVARCHAR.", "S1000");
			if (x.markSupported())
				x.mark(0);
			setNamedGeneric(parameterName, new StreamWrapper(x, 1, length),
							null);
		}
	}
	/**
	 * A scale is passed on only for DECIMAL and NUMERIC, as an Integer. For example, scale 3 on
	 * NUMERIC binds with Integer 3, while the same call on VARCHAR binds with no scale.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale)
	throws SQLException {
		if ( x == null )
			setNamedGeneric(parameterName, null, null);
		else if (targetSqlType == Types.DECIMAL ||
				targetSqlType == Types.NUMERIC)
				{
					setNamedGeneric(parameterName, x, new Integer(scale));
				}
		else setNamedGeneric(parameterName, x, null);
	}
	public void setObject(String parameterName, Object x, int targetSqlType)
	throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	
	public void setObject(String parameterName, Object x) throws SQLException {
		setNamedGeneric(parameterName, x, null);
	}
	/**
	 * The Reader is wrapped with its length and kind 4. A null Reader binds SQL NULL.
	 */
	public void setCharacterStream(String parameterName, Reader reader, int length)
	throws SQLException {
		if (reader == null)
			setNamedGeneric(parameterName, null, null);
		else
			setNamedGeneric(parameterName, new StreamWrapper(reader, 4,
															 length), null);
	}
	
	/**
	 * The Calendar travels as the extra bind argument, so the slot's bind can apply it.
	 */
	public void setDate(String parameterName, Date x, Calendar cal)
	throws SQLException {
		setNamedGeneric(parameterName, x, cal);
	}
	
	public void setTime(String parameterName, Time x, Calendar cal)
	throws SQLException {
		setNamedGeneric(parameterName, x, cal);
	}
	
	public void setTimestamp(
		String parameterName,
		Timestamp x,
		Calendar cal)
		throws SQLException {
		setNamedGeneric(parameterName, x, cal);
	}
	/**
	 * There is no EXEC branch here. The name goes straight to a slot and its rowIndex entry, and
	 * only the two long types are converted.
	 */
	public String getString(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		// A null entry returns before the type check, so a null long value never opens a stream.
		String str = outputParameterList.getString(paramRow.rowIndex[index]);
		if (str == null)
			return null;
		int jdbcType = parameters.get(index).type;
		if (jdbcType == Types.LONGVARBINARY) {
			CacheInputStream stream =
			new CacheInputStream(connection, str.getBytes(), serverCursorNumber, 1);
			if ( stream.isNull() ) return null;
			return stream.toUnicodeString();
		}
		if (jdbcType == Types.LONGVARCHAR) {
			CacheReader reader =
				new CacheReader(connection, str.getBytes(), serverCursorNumber);
			if ( reader.isNull() ) return null;
			return reader.toUnicodeString();
		}
		return str;
	}
	/**
	 * The name-based getters read rowIndex for the named slot directly, so no literal skipping or
	 * return-value offset applies.
	 */
	public boolean getBoolean(String parameterName) throws SQLException {
		return outputParameterList.getBoolean(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	
	public byte getByte(String parameterName) throws SQLException {
		return outputParameterList.getOneByte(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	public short getShort(String parameterName) throws SQLException {
		return outputParameterList.getShort(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	
	public int getInt(String parameterName) throws SQLException {
		return outputParameterList.getInt(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	public long getLong(String parameterName) throws SQLException {
		return outputParameterList.getLong(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	
	/**
	 * Reads a float from the list directly, while the index form reads a double and narrows it.
	 */
	public float getFloat(String parameterName) throws SQLException {
		return outputParameterList.getFloat(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	public double getDouble(String parameterName) throws SQLException {
		return outputParameterList.getDouble(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	public byte[] getBytes(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		int type = parameters.get(index).type;
		// LONGVARBINARY and LONGVARCHAR hold a stream OID, so the content is read from the server.
		if (type == Types.LONGVARBINARY || type == Types.LONGVARCHAR) {
			// getBinaryStream(String) builds only CacheInputStream objects for these types, so the
			// cast holds. A null value gives null.
			CacheInputStream stream = (CacheInputStream) getBinaryStream(parameterName);
			return stream == null ? null : stream.toByte();
		}
		return outputParameterList.getByteArray(paramRow.rowIndex[index]);
	}
	public java.sql.Date getDate(String parameterName) throws SQLException {
		return outputParameterList.getDate(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	public Time getTime(String parameterName) throws SQLException {
		return outputParameterList.getTime(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return outputParameterList.getTimestamp(paramRow.rowIndex[getParameterNumber(parameterName)]);
	}
	/**
	 * Same type-to-object mapping as the index form, with the list offset taken straight from
	 * rowIndex.
	 */
	public Object getObject(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		Object obj = null;
		int offset = paramRow.rowIndex[index];
		Descriptor desc = parameters.get(index);
		switch (desc.type) {
		case CacheCallableStatement.RESULT_SET_TYPE: {
			obj = getResultSet(outputParameterList.getString(offset));
			break;
		}
		case Types.BIT :
			obj = outputParameterList.getBoolean(offset);
			break;
		case Types.TINYINT :
		case Types.INTEGER :
		case Types.SMALLINT :
			obj = outputParameterList.getInt(offset);
			break;
		case Types.BIGINT :
			obj = outputParameterList.getLong(offset);
			break;
		case Types.BINARY :
		case Types.VARBINARY :
			obj = outputParameterList.getByteArray(offset);
			break;
		case Types.LONGVARBINARY :
			obj = getBinaryStream(parameterName);
			break;
		case Types.LONGVARCHAR :
			obj = getCharacterStream(parameterName);
			break;
		case Types.DECIMAL :
		case Types.NUMERIC :
			obj = outputParameterList.getBigDecimal(offset, desc.scale);
			break;
		case Types.DOUBLE :
			obj = outputParameterList.getDouble(offset);
			break;
		case Types.VARCHAR :
			obj = outputParameterList.getString(offset);
			break;
		case Types.DATE :
			obj = outputParameterList.getDate(offset);
			break;
		case Types.TIME :
			obj = outputParameterList.getTime(offset);
			break;
		case Types.TIMESTAMP :
			obj = outputParameterList.getTimestamp(offset);
			break;
		case Types.STRUCT :
			obj = fetchStruct(outputParameterList.getString(offset));
			break;
		default :
			obj = outputParameterList.getString(offset);
			break;
		}
		
		// Every branch has read this offset, directly or through a named stream getter, so the
		// null state belongs to this parameter.
		if (outputParameterList.isNull())
			return null;
		else
			return obj;
	}
	/**
	 * As with the index form, the scale comes from the descriptor of the named slot.
	 */
	public java.math.BigDecimal getBigDecimal(String parameterName)
	throws SQLException {
		int index = getParameterNumber(parameterName);
		int scale = parameters.get(index).scale;
		return outputParameterList.getBigDecimal(paramRow.rowIndex[index], scale);
	}
	public Date getDate(String parameterName, Calendar cal)
	throws SQLException {
		return outputParameterList.getDate(paramRow.rowIndex[getParameterNumber(parameterName)], cal);
	}
	public Time getTime(String parameterName, Calendar cal)
	throws SQLException {
		return outputParameterList.getTime(paramRow.rowIndex[getParameterNumber(parameterName)], cal);
	}
	
	public Timestamp getTimestamp(String parameterName, Calendar cal)
	throws SQLException {
		return outputParameterList.getTimestamp(paramRow.rowIndex[getParameterNumber(parameterName)], cal);
	}
	/**
	 * Only LONGVARBINARY is accepted. Its OID opens a Blob that is tied to this cursor.
	 */
	public Blob getBlob(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		if (parameters.get(index).type != Types.LONGVARBINARY)
			throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		String str = outputParameterList.getString(paramRow.rowIndex[index]);
		if (str == null)
			return null;
		CacheBlob blob = new CacheBlob(connection, str.getBytes(), serverCursorNumber);
		if ( blob.isNull() ) return null;
		return blob;
	}
	public Clob getClob(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		if (parameters.get(index).type != Types.LONGVARCHAR)
			throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		
		String str = outputParameterList.getString(paramRow.rowIndex[index]);
		if (str == null)
			return null;
		CacheClob clob = new CacheClob(connection, str.getBytes(), serverCursorNumber);
		if ( clob.isNull() ) return null;
		return clob;
	}
	
	/**
	 * URL, Array, Ref and type-map access by name, and URL access by index, raise
	 * SQLFeatureNotSupportedException.
	 */
	public java.net.URL getURL(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
	public Array getArray(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
	public Ref getRef(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
	public Object getObject(String parameterName, Map map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

    public java.net.URL getURL(int parameterIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
	
    public void setURL(String parameterName, java.net.URL val) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
	
	/**
	 * Binary long data and character long data are both served as a server stream over their OID.
	 * VARBINARY is served from memory.
	 */
	public synchronized InputStream getBinaryStream(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getBinaryStream(getExecParam(parameterIndex).name);
		} else {
			String str = outputParameterList.getString(getListPosition(parameterIndex));
			if (str == null)
				return null;
			CacheInputStream stream;
			int type = getParameterTypeAbsolute(parameterIndex);
			switch (type) {
			case Types.LONGVARBINARY :
			case Types.LONGVARCHAR :
				stream = new CacheInputStream(connection, str.getBytes(), serverCursorNumber, 1);
				break;
			case Types.VARBINARY :
				// The VARBINARY bytes are read again through getBytes and wrapped, limited by the
				// statement's max field size.
				stream = new CacheInputStream(getBytes(parameterIndex), 1, type, getMaxFieldSize());
				break;
			default: throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			}
			// A stream that reports null gives a null return, matching the null OID case above.
			if (stream.isNull())
				return null;
			else
				return stream;
		}
	}
	
	/**
	 * Named form of the same rules. Any type other than the two long types and VARBINARY raises
	 * 07006.
	 */
	public synchronized InputStream getBinaryStream(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		String str = outputParameterList.getString(paramRow.rowIndex[index]);
		if (str == null)
			return null;
		CacheInputStream stream;
		int type = parameters.get(index).type;
		switch (type) {
		case Types.LONGVARBINARY :
		case Types.LONGVARCHAR :
			stream = new CacheInputStream(connection, str.getBytes(), serverCursorNumber, 1);
			break;
		case Types.VARBINARY :
			stream = new CacheInputStream(getBytes(parameterName), 1, type, getMaxFieldSize());
			break;
		default: throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		}
		if (stream.isNull())
			return null;
		else
			return stream;
	}
	
	/**
	 * Long types are read from the server by OID. VARCHAR and VARBINARY are wrapped from the
	 * string already read.
	 */
	public synchronized Reader getCharacterStream(int parameterIndex) throws SQLException {
		if (execParams != null) {
			return getCharacterStream(getExecParam(parameterIndex).name);
		} else {
			String str = outputParameterList.getString(getListPosition(parameterIndex));
			if (str == null)
				return null;
			CacheReader reader;
			switch (getParameterTypeAbsolute(parameterIndex)) {
			case Types.LONGVARBINARY :
			case Types.LONGVARCHAR :
				reader = new CacheReader(connection, str.getBytes(), serverCursorNumber);
				break;
			case Types.VARBINARY :
			case Types.VARCHAR :
				reader = new CacheReader(str);
				break;
			default: throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			}
			if (reader.isNull())
				return null;
			else
				return reader;
		}
	}
	/**
	 * Checks that the slot is LONGVARCHAR and then binds through the long-length character setter,
	 * which rejects lengths above Integer.MAX_VALUE.
	 */
	public void setClob(
		String parameterName,
		Reader reader,
		long length)
		throws SQLException {
		if (reader == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type != Types.LONGVARCHAR)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			setCharacterStream(parameterName, reader, length);
		}
	}
	
	/**
	 * Checks that the slot is LONGVARBINARY and then binds through the long-length binary setter.
	 */
	public void setBlob(
		String parameterName,
		InputStream x,
		long length)
		throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type != Types.LONGVARBINARY)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			setBinaryStream(parameterName, x, length);
		}
	}
	
	public Reader getCharacterStream(String parameterName) throws SQLException {
		int index = getParameterNumber(parameterName);
		String str = outputParameterList.getString(paramRow.rowIndex[index]);
		if (str == null)
			return null;
		CacheReader reader;
		switch (parameters.get(index).type) {
		case Types.LONGVARBINARY :
		case Types.LONGVARCHAR :
			reader = new CacheReader(connection, str.getBytes(), serverCursorNumber);
			break;
		case Types.VARBINARY :
		case Types.VARCHAR :
			reader = new CacheReader(str);
			break;
		default: throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		}
		if (reader.isNull())
			return null;
		else
			return reader;
	}
	
	/**
	 * A Blob is bound as its binary stream. Its length is cast to int for the int-length setter.
	 */
	public void setBlob(String parameterName, Blob x)
	throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type != Types.LONGVARBINARY)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			setBinaryStream(parameterName, x.getBinaryStream(), (int) x.length());
		}
	}
	
	/**
	 * A Clob is bound as its character stream, with its length cast to int.
	 */
	public void setClob(String parameterName, Clob x)
	throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type != Types.LONGVARCHAR)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			setCharacterStream(parameterName, x.getCharacterStream(), (int) x.length());
		}
	}
	
	/**
	 * When length does not fit an int, the stream's available() count is used as the length
	 * instead. For example, a length of 3000000000 with 500 bytes available binds with length 500.
	 */
	public void setAsciiStream(
		String parameterName,
		InputStream x,
		long length)
		throws SQLException {
		if (length > Integer.MAX_VALUE) {
			int available = 0;
			// An exception from available(), for example on a null stream, leaves the count at 0,
			// so the call below fails with "Stream too long".
			try {
				available = x.available();
			} catch (Exception ex) {
			}
			if (available == 0 || available > Integer.MAX_VALUE)
				throw new SQLException("Stream too long: " + length);
			length = available;
		}
		// From here on the length fits an int, so the cast keeps its value.
		setAsciiStream(parameterName, x, (int) length);
	}
	
	public void setBinaryStream(
		String parameterName,
		InputStream x,
		long length)
		throws SQLException {
		if (length > Integer.MAX_VALUE) {
			int available = 0;
			try {
				available = x.available();
			} catch (Exception ex) {
			}
			if (available == 0 || available > Integer.MAX_VALUE)
				throw new SQLException("Stream too long: " + length);
			length = available;
		}
		setBinaryStream(parameterName, x, (int) length);
	}
	
	/**
	 * Readers have no available() count, so an oversized length always raises an error.
	 */
	public void setCharacterStream(
		String parameterName,
		Reader reader,
		long length)
		throws SQLException {
		if (length > Integer.MAX_VALUE) {
			throw new SQLException("Stream too long: " + length);
		}
		setCharacterStream(parameterName, reader, (int) length);
	}
	
	/**
	 * Without a length, -1 is passed to the wrapper as the length.
	 */
	public void setAsciiStream(String parameterName, InputStream x)
	throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			if (x.markSupported())
				x.mark(0);
			setNamedGeneric(parameterName, new StreamWrapper(x, 0, -1),
							null);
		}
	}
	
	/**
	 * Same LONGVARCHAR refusal and marking as the length form, with -1 as the length.
	 */
	public void setBinaryStream(String parameterName, InputStream x)
	throws SQLException {
		if (x == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type == Types.LONGVARCHAR)
				throw new SQLException("Unsupported type conversion: (binary) InputStream to java.sql.Types.LONGVARCHAR.", "S1000");
			if (x.markSupported())
				x.mark(0);
			setNamedGeneric(parameterName, new StreamWrapper(x, 1, -1),
							null);
		}
	}
	
	/**
	 * Without a length, the Reader is wrapped with length -1 and kind 4.
	 */
	public void setCharacterStream(
		String parameterName,
		Reader reader)
		throws SQLException {
		if (reader == null)
			setNamedGeneric(parameterName, null, null);
		else
			setNamedGeneric(parameterName, new StreamWrapper(reader, 4, -1),
							null);
	}
	
	/**
	 * The type check runs only for a non-null Reader. A null Reader binds SQL NULL for any type.
	 */
	public void setClob(String parameterName, Reader reader)
	throws SQLException {
		if (reader == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type != Types.LONGVARCHAR)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			setCharacterStream(parameterName, reader);
		}
	}
	
	/**
	 * Only a LONGVARBINARY slot accepts the stream. A null stream binds SQL NULL without a type
	 * check.
	 */
	public void setBlob(String parameterName, InputStream inputStream)
	throws SQLException {
		if (inputStream == null)
			setNamedGeneric(parameterName, null, null);
		else {
			int index = getParameterNumber(parameterName);
			if (parameters.get(index).type != Types.LONGVARBINARY)
				throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
			setBinaryStream(parameterName, inputStream);
		}
	}

	// National character methods require a Unicode server
	public void setNString(String parameterName, String value) throws SQLException {
		this.makeSureUnicodeServer();
		this.setString(parameterName, value);
	}
	public void setNCharacterStream(String parameterName, Reader value, long length)
			throws SQLException {
		this.makeSureUnicodeServer();
		this.setCharacterStream(parameterName, value, length);		
	}	
	
	/**
	 * The Unicode check runs before the read, so on a non-Unicode connection no value is read.
	 */
	public String getNString(int parameterIndex) throws SQLException {
		this.makeSureUnicodeServer();
		return getString(parameterIndex);
	}
	
	public String getNString(String parameterName) throws SQLException {
		this.makeSureUnicodeServer();
		return this.getString(parameterName);
	}
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		this.makeSureUnicodeServer();
		return this.getCharacterStream(parameterIndex);
	}	
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		this.makeSureUnicodeServer();
		this.setCharacterStream(parameterName, value);		
	}
	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		this.makeSureUnicodeServer();
		this.setClob(parameterName, reader, length);
	}
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		this.makeSureUnicodeServer();
	    return this.getCharacterStream(parameterName);
	}

	public void setNClob(String parameterName, Reader reader)
			throws SQLException {
		this.makeSureUnicodeServer();
		this.setClob(parameterName, reader);
	}

	/**
	 * Fails when the connection info does not report a Unicode server. Each national-character
	 * method calls this before anything else.
	 */
	public void makeSureUnicodeServer() throws SQLException{
		if(!connection.connectionInfo.isUnicodeServer)
		{
			throw new SQLException("Not connected to Unicode server.");
		}
	}

	/**
	 * RowId access in either direction raises SQLFeatureNotSupportedException.
	 */
	public RowId getRowId(int index) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
	
	public RowId getRowId(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
	
	public void setRowId(String parameterName, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
	
	/**
	 * An NClob is a Clob, so it binds through setClob after the Unicode check.
	 */
	public void setNClob(String parameterName, NClob value) throws SQLException {
		this.makeSureUnicodeServer();
		this.setClob(parameterName, value);
	}
		
	/**
	 * The EXEC route reads by name, and the named form checks the Unicode server again on the way.
	 */
	public NClob getNClob(int parameterIndex) throws SQLException {
		this.makeSureUnicodeServer();
		if (execParams != null) {
			return getNClob(getExecParam(parameterIndex).name);
		}
		// Only LONGVARCHAR holds a character OID. Other types raise 07006 before the list is read.
		if ( getParameterTypeAbsolute(parameterIndex) != Types.LONGVARCHAR )
			throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		String str = outputParameterList.getString(getListPosition(parameterIndex));
		if (str == null)
			return null;
		CacheNClob clob = new CacheNClob(connection, str.getBytes(), serverCursorNumber);
		if ( clob.isNull() ) return null;
		return clob;
	}

	/**
	 * Resolves the slot by name, checks that it is LONGVARCHAR, and opens a CacheNClob over the
	 * OID. A null value gives null.
	 */
	public NClob getNClob(String parameterName) throws SQLException {
		this.makeSureUnicodeServer();
		int index = getParameterNumber(parameterName);
		if (parameters.get(index).type != Types.LONGVARCHAR)
			throw new SQLException("Restricted data type attribute violation.", "07006", 7006);
		
		String str = outputParameterList.getString(paramRow.rowIndex[index]);
		if (str == null)
			return null;
		CacheNClob clob = new CacheNClob(connection, str.getBytes(), serverCursorNumber);
		if ( clob.isNull() ) return null;
		return clob;
	}

	/**
	 * SQLXML access raises SQLFeatureNotSupportedException.
	 */
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Typed getObject by index or by name raises SQLFeatureNotSupportedException.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw new SQLFeatureNotSupportedException();
	}
}
