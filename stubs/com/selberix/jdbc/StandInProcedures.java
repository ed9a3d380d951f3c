// The stand-in server's stored procedures; not part of the driver.
package com.selberix.jdbc;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PP, DP, SU, MS and MR for StandInServer.Session. The client sends a call as the routine's name
 * alone; the cursor holds HSQLDB's CALL of that routine with a marker per argument. Server
 * statement types: 0 a procedure, 2 a function (its value is the return value), -1 a procedure
 * with DYNAMIC RESULT SETS (described only; MS runs it). HSQLDB cannot describe a procedure's
 * result columns before it runs, so the single-result query types 1 and 3 (and SQ) are not used.
 */
class StandInProcedures {
	static final Pattern RESULT_SETS = Pattern.compile("(?i)DYNAMIC\\s+RESULT\\s+SETS\\s+(\\d+)");

	/** A routine's parameter as the client reads it; mode as in DatabaseMetaData.procedureColumn*. */
	static class Param {
		String name;
		int mode, type, precision, scale, nullable;
	}

	/** A cursor holding a prepared CALL; params has the return value first for a function. */
	static class Call extends StandInServer.Cursor {
		int type;
		boolean function;
		List<Param> params = new ArrayList<Param>();
		StandInStreams streams;

		int args() {
			return params.size() - (function ? 1 : 0);
		}
	}

	static void handle(StandInServer.Session s, String type, StandInServer.Cursor cursor) throws SQLException, IOException {
		Call c = cursor instanceof Call ? (Call)cursor : null;
		if (c == null && !type.equals("PP") && !type.equals("DP")) {
			s.reply(404, s.list());
			return;
		}
		SysList r = s.list();
		switch (type) {
		case "PP": // [sql]; reply [type][parameterInfo]
			describe(r, prepare(s, s.nextString()));
			s.reply(0, r);
			break;
		case "DP": // [sql][fetch][timeout][maxRows][params]; reply [type][parameterInfo][outputs][count]
			c = prepare(s, s.nextString());
			s.nextInt();
			c.ps.setQueryTimeout(s.nextInt());
			c.ps.setMaxRows(s.nextInt());
			ListItem[] values = s.params().get(0);
			describe(r, c);
			// a procedure with result sets runs on the MS that follows; a mismatch does not run
			if (c.type >= 0 && values.length == c.args())
				r.set(run(r, c, values));
			s.reply(0, r);
			break;
		case "SU": // [0][0][maxRows][params]; reply [outputs][count]
			s.nextInt();
			s.nextInt();
			c.ps.setMaxRows(s.nextInt());
			r.set(run(r, c, s.params().get(0)));
			s.reply(0, r);
			break;
		case "MS": // [fetch][timeout][params]; reply [outputs][-1][columnInfo] and the first block
			s.nextInt();
			c.ps.setQueryTimeout(s.nextInt());
			int count = run(r, c, s.params().get(0));
			result(s, c, r, count);
			break;
		case "MR": // [current]; reply [-1][columnInfo] and the first block, or [-2] (error 100) when none is left
			s.nextInt();
			c.closeResult();
			if (c.ps.getMoreResults())
				c.rs = c.ps.getResultSet();
			result(s, c, r, -2);
			break;
		}
	}

	/** A new cursor (as the request's number) for the routine named by sql, "name" or "schema.name". */
	static Call prepare(StandInServer.Session s, String sql) throws SQLException {
		String[] parts = sql.trim().split("\\.");
		String schema = parts.length > 1 ? identifier(parts[0]) : s.db.getSchema();
		String name = identifier(parts[parts.length - 1]);
		Call c = new Call();
		String specific;
		try (PreparedStatement ps = s.db.prepareStatement("SELECT ROUTINE_TYPE, SPECIFIC_NAME, ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				throw new SQLException("user lacks privilege or object not found: " + sql, "42501");
			c.function = rs.getString(1).equals("FUNCTION");
			specific = rs.getString(2);
			Matcher m = RESULT_SETS.matcher(rs.getString(3));
			c.type = c.function ? 2 : m.find() && Integer.parseInt(m.group(1)) > 0 ? -1 : 0;
		}
		try (ResultSet rs = s.db.getMetaData().getProcedureColumns(null, schema, name, null)) {
			while (rs.next()) {
				if (!specific.equals(rs.getString("SPECIFIC_NAME")))
					continue;
				Param p = new Param();
				p.name = rs.getString("COLUMN_NAME");
				p.mode = rs.getInt("COLUMN_TYPE");
				p.type = StandInStreams.type(rs.getInt("DATA_TYPE"));
				p.precision = rs.getInt("PRECISION");
				p.scale = rs.getInt("SCALE");
				p.nullable = rs.getInt("NULLABLE");
				c.params.add(p);
			}
		}
		StringBuilder call = new StringBuilder("CALL ").append(StandInServer.quote(schema)).append('.').append(StandInServer.quote(name)).append('(');
		for (int i = 0; i < c.params.size(); i++)
			call.append(i == 0 ? "?" : ",?");
		c.sql = call.append(')').toString();
		c.ps = s.db.prepareCall(c.sql);
		if (c.function) {
			Param p = new Param();
			p.name = "";
			p.mode = DatabaseMetaData.procedureColumnReturn;
			ResultSetMetaData md = c.ps.getMetaData();
			p.type = StandInStreams.type(md.getColumnType(1));
			p.precision = md.getPrecision(1);
			p.scale = md.getScale(1);
			p.nullable = md.isNullable(1);
			c.params.add(0, p);
		}
		c.kind = 'P';
		c.streams = s.streams;
		s.drop(s.cursor);
		s.cursors.put(s.cursor, c);
		return c;
	}

	/** An unquoted name part in upper case, a quoted one as written. */
	static String identifier(String part) {
		part = part.trim();
		return part.startsWith("\"") ? part.substring(1, part.length() - 1).replace("\"\"", "\"") : part.toUpperCase();
	}

	/** [type] then [count] and per parameter type, precision, scale, nullable, name, 0. */
	static void describe(SysList r, Call c) throws SQLException {
		r.set(c.type);
		r.set(c.params.size());
		for (Param p : c.params) {
			r.set(p.type);
			r.set(p.precision);
			r.set(p.scale);
			r.set(p.nullable);
			r.set(p.name);
			r.set(0);
		}
	}

	/**
	 * Runs the call with one value per argument (an OUT argument's is not bound; undefined binds
	 * NULL) and adds one element per parameter: the return value, OUT and INOUT values (a CLOB or
	 * BLOB as a stream reference), undefined for IN. Returns the update count; the first result set
	 * is left as the cursor's result.
	 */
	static int run(SysList r, Call c, ListItem[] values) throws SQLException {
		if (values.length != c.args())
			throw new SQLException("Parameter list mismatch.", "07001");
		c.closeResult();
		CallableStatement cs = (CallableStatement)c.ps;
		int first = c.function ? 1 : 0;
		for (int i = 0; i < values.length; i++) {
			Param p = c.params.get(first + i);
			if (p.mode == DatabaseMetaData.procedureColumnOut)
				continue;
			Object v = c.streams.value(values[i], p.type);
			if (v == null)
				cs.setNull(i + 1, p.type);
			else
				cs.setObject(i + 1, v);
		}
		cs.execute();
		int count = Math.max(cs.getUpdateCount(), 0);
		c.rs = cs.getResultSet();
		if (c.function) {
			c.rs.next();
			r.setParameter(c.streams.ref(c.rs.getObject(1)));
			c.closeResult();
		}
		for (int i = 0; i < values.length; i++)
			if (c.params.get(first + i).mode == DatabaseMetaData.procedureColumnIn)
				r.setUndefined();
			else
				r.setParameter(c.streams.ref(cs.getObject(i + 1)));
		return count;
	}

	/** The cursor's current result set as [-1][columnInfo] and its first block; else [none], error 100. */
	static void result(StandInServer.Session s, Call c, SysList r, int none) throws SQLException, IOException {
		if (c.rs == null) {
			r.set(none);
			s.reply(100, r);
			return;
		}
		r.set(-1);
		s.columnInfo(r, c.rs.getMetaData());
		s.sendBlock(c, r);
	}
}
