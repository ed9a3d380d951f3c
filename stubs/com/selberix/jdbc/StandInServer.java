// The stand-in database server for the driver's tests and tries; it is not part of the driver.
package com.selberix.jdbc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.*;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small TCP server on 127.0.0.1 that speaks the driver's wire protocol and hands the SQL to the
 * in-memory HSQLDB database "mem:standin", shared by all clients. One thread per client handles
 * its requests in order; every reply is computed from what HSQLDB returns.
 */
public class StandInServer {
	static final String DB_URL = "jdbc:hsqldb:mem:standin;hsqldb.tx=mvcc;sql.longvar_is_lob=true";
	static final int BLOCK_BYTES = 8000, BLOCK_ROWS = 100;
	/**
	 * Quoted text and identifiers (kept), {d|t|ts :%qpar(n)}, :%qpar(n) (after DATE, TIME, TIMESTAMP
	 * or X, or as the length of a CHAR or BINARY type) and ? (parameter markers).
	 */
	static final Pattern MARKER = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\\{\\s*(d|t|ts)\\s+:%qpar\\(\\d+\\)\\s*\\}"
			+ "|(?i:\\b(DATE|TIMESTAMP|TIME|X)\\s+|(?<=CHAR|BINARY)(\\s*\\(\\s*)(?=:%qpar\\(\\d+\\)\\s*\\)))?:%qpar\\(\\d+\\)|\\?");
	/** The star of an updatable query and the table or alias (group 1) that qualifies it. */
	static final Pattern STAR = Pattern.compile("(?is)%ID , \\*(?=\\s+FROM\\s+(?:\\S+\\s+(?:AS\\s+)?(?!(?:WHERE|GROUP|HAVING|ORDER|UNION|FOR|LIMIT)\\b))?(\\S+))");
	static final Pattern SET_OPTION = Pattern.compile("(?is)\\s*SET\\s+OPTION\\s+(\\S+?)\\s*=\\s*(.*?)\\s*");
	static final Pattern ORDER_POSITION = Pattern.compile("(?i)(%IDADDED|,)(\\s*)(\\d+)(?=\\s*(,|ASC\\b|DESC\\b|NULLS\\b|$))");
	static final Pattern USE = Pattern.compile("(?is)\\s*USE\\s+(\\S+)\\s*");
	static final Pattern DML = Pattern.compile("(?is)\\s*(INSERT|UPDATE|DELETE|MERGE)\\b");
	private final ServerSocket serverSocket;
	private final String user, password;
	volatile int dropped; // dropCursors() calls
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	public StandInServer(int port, String user, String password) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.user = user;
		this.password = password;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		daemon(() -> {
			try {
				while (true) {
					Socket s = serverSocket.accept();
					clients.add(s);
					daemon(new Session(s));
				}
			} catch (IOException e) {
				// the server socket was closed
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in server");
		t.setDaemon(true);
		t.start();
	}

	/** Test hook: every session forgets its cursors before its next request (a re-execution then gets 404). */
	public void dropCursors() {
		dropped++;
	}

	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients)
				try {
					s.close();
				} catch (IOException e) {
				}
		}
	}

	/** args: port namespace user password */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[2], args[3]);
		try (Connection db = DriverManager.getConnection(DB_URL, "SA", "")) {
			useSchema(db, args[1]);
		}
		server.start();
		System.out.println("stand-in server listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	static String quote(String id) {
		return "\"" + id.replace("\"", "\"\"") + "\"";
	}

	/** The namespace is an HSQLDB schema (upper case), created if missing and made current. */
	static void useSchema(Connection db, String namespace) throws SQLException {
		if (namespace == null || namespace.isEmpty())
			return;
		String schema = namespace.toUpperCase();
		synchronized (StandInServer.class) {
			try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?")) {
				ps.setString(1, schema);
				ResultSet rs = ps.executeQuery();
				rs.next();
				if (rs.getInt(1) == 0)
					try (Statement st = db.createStatement()) {
						st.execute("CREATE SCHEMA " + quote(schema) + " AUTHORIZATION DBA");
					}
			}
		}
		db.setSchema(schema);
	}

	/**
	 * The SQL as HSQLDB takes it: each parameter marker becomes ?, a {d|t|ts ...} one or one after
	 * DATE, TIME or TIMESTAMP a CAST to that type, one after X a HEXTORAW; a type's length is written
	 * back as its digits from the values (its position set in lengths: it is not bound). With cast,
	 * the other markers are cast to the type of the value (for HSQLDB, which cannot type a bare ?
	 * in places such as ? = ?).
	 */
	static String translate(String sql, ListItem[] values, boolean cast, BitSet lengths) throws SQLException {
		// %ID is the row id column ID; the one the pre-parser adds to an updatable query is labelled
		// %ROWID (columnInfo leaves it out), those it adds to later SELECTs and %IDADDED go.
		// After %IDADDED (ORDER BY of such a query) a column number counts the added column too.
		Matcher o = ORDER_POSITION.matcher(sql);
		StringBuffer ob = new StringBuffer();
		o.region(sql.contains("%IDADDED") ? sql.indexOf("%IDADDED") : sql.length(), sql.length());
		while (o.find())
			o.appendReplacement(ob, o.group(1) + o.group(2) + (Integer.parseInt(o.group(3)) + 1));
		sql = STAR.matcher(o.appendTail(ob).toString()).replaceFirst("%ID , $1.*");
		sql = sql.replace("%IDADDED", "").replaceFirst("%ID ,", "ID \"%ROWID\" ,").replace("%ID ,", "").replace("%ID", "ID");
		Matcher m = MARKER.matcher(sql);
		StringBuffer sb = new StringBuffer();
		int n = 0;
		while (m.find()) {
			String g = m.group(), rep = g;
			if (g.charAt(0) != '\'' && g.charAt(0) != '"') {
				if (m.group(1) != null)
					rep = "CAST(? AS " + (m.group(1).equals("ts") ? "TIMESTAMP" : m.group(1).equals("d") ? "DATE" : "TIME") + ")";
				else if (m.group(2) != null)
					rep = m.group(2).equalsIgnoreCase("X") ? "HEXTORAW(?)" : "CAST(? AS " + m.group(2) + ")";
				else if (m.group(3) != null) {
					rep = m.group(3) + CacheList.getInt(values[n]);
					lengths.set(n);
				} else
					rep = !cast || n >= values.length ? "?" : cast(values[n]);
				n++;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Wide types, so the cursor can run again with other values. */
	private static String cast(ListItem li) {
		if (li.isNull)
			return "?";
		return "CAST(? AS " + (li.type == CacheList.STRING || li.type == CacheList.UNICODE ? "VARCHAR(32768)"
				: li.type == CacheList.DOUBLE ? "DOUBLE" : li.type < CacheList.DECIMAL ? "BIGINT" : "DECIMAL(128,32)") + ")";
	}

	/** A request value as HSQLDB takes it for a parameter of SQL type t. */
	static Object value(ListItem li, int t) throws SQLException {
		if (li.isNull)
			return null;
		switch (li.type) {
		case CacheList.STRING:
			return t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB ? CacheList.getByteArray(li) : CacheList.getString(li, null);
		case CacheList.UNICODE:
			return CacheList.getString(li, null);
		case CacheList.DOUBLE:
			return CacheList.getDouble(li);
		}
		BigDecimal d = CacheList.getBigDecimal(li);
		if (t == Types.BOOLEAN)
			return d.signum() != 0;
		try {
			return li.type < CacheList.DECIMAL ? (Object)d.longValueExact() : d;
		} catch (ArithmeticException e) {
			return d;
		}
	}

	/** A failed update, batch or parameter set: the counts before it follow the message in the reply. */
	static class Failure extends SQLException {
		final List<Integer> counts;
		final int total;

		Failure(SQLException e, List<Integer> counts, int total) {
			super(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
			this.counts = counts;
			this.total = total;
		}
	}

	/** A server cursor: the SQL as prepared, its statement, open result and generated keys. */
	static class Cursor {
		String sql, keys;
		final BitSet lengths = new BitSet(); // markers written back as a type's length (translate)
		char kind; // Q query, U DML (both re-executable), X other
		PreparedStatement ps;
		ResultSet rs;
		SysList pending, generated;
		List<SysList> rows; // a static cursor's whole result (StandInStatic)

		/** A parameter set without the values written back as lengths. */
		ListItem[] bound(ListItem[] set) {
			List<ListItem> l = new ArrayList<ListItem>();
			for (int i = 0; i < set.length; i++)
				if (!lengths.get(i))
					l.add(set[i]);
			return l.toArray(new ListItem[0]);
		}

		void closeResult() {
			pending = null;
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			rs = null;
		}

		void close() {
			closeResult();
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}
	}

	/** One client connection with its own HSQLDB connection. */
	class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		Connection db;
		final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
		final Map<String, String> options = new HashMap<String, String>();
		final StandInStreams streams = new StandInStreams();
		int count, cursor; // of the request being answered
		boolean more; // its header's top bit: more parts of it follow (QuickStatement.BulkStream)
		int dropped; // the server's dropCursors() calls seen
		ListItem item; // read position in its body

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new BufferedOutputStream(socket.getOutputStream());
				CacheMsgHeader h = new CacheMsgHeader();
				boolean open = true;
				while (open) {
					in.readFully(h.hBuffer);
					byte[] body = new byte[h.getMessageLength()];
					in.readFully(body);
					count = h.getCount();
					cursor = h.getStatementID();
					more = h.getHighBit() != 0;
					item = new ListItem(body);
					try {
						open = handle(new String(h.hBuffer, 12, 2, "ISO8859_1"));
					} catch (SQLException e) {
						// a cursor that DDL made invalid is no longer known: 404, the client sends it direct
						if ("07502".equals(e.getSQLState()) && cursors.containsKey(cursor)) {
							drop(cursor);
							reply(404, list());
						} else
							sendError(e);
					} catch (RuntimeException e) { // any other fault is an error reply too; the session goes on
						sendError(new SQLException(e.toString(), "HY000"));
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				for (Cursor c : cursors.values())
					c.close();
				try {
					if (db != null)
						db.close();
					socket.close();
				} catch (Exception e) {
				}
				clients.remove(socket);
			}
		}

		/** Answers one request; false after a disconnect. */
		boolean handle(String type) throws SQLException, IOException {
			if (db == null && !type.equals("HS") && !type.equals("CN") && !type.equals("DC"))
				throw new SQLException("Access Denied.", "28000", 417);
			if (dropped != StandInServer.this.dropped) {
				dropped = StandInServer.this.dropped;
				for (Cursor x : cursors.values())
					x.close();
				cursors.clear();
			}
			Cursor c = cursors.get(cursor);
			switch (type) {
			case "HS":
				SysList r = list();
				r.set(Math.min(nextInt(), 51));
				r.set(1);
				r.set("UNICODE");
				r.set(1);
				reply('0' << 8, r);
				break;
			case "CN":
				login(nextString(), nextString(), nextString());
				break;
			case "DC":
				return false;
			case "TA":
				db.setAutoCommit(nextInt() == 1);
				reply(0, list());
				break;
			case "TC":
				db.commit();
				reply(0, list());
				break;
			case "TR":
				db.rollback();
				reply(0, list());
				break;
			case "DQ":
				directQuery(nextString());
				break;
			case "FD":
				sendBlock(c != null ? c : new Cursor());
				break;
			case "PQ":
				if (c == null || c.kind != 'Q')
					reply(404, list());
				else {
					execute(c, params());
					sendBlock(c);
				}
				break;
			case "DU":
				directUpdate(nextString());
				break;
			case "PU":
				if (c == null || c.kind != 'U')
					reply(404, list());
				else
					preparedUpdate(c, nextString());
				break;
			case "GK":
				reply(100, c == null || c.generated == null ? list() : c.generated);
				break;
			case "BE":
				batch();
				break;
			case "CS":
				drop(cursor);
				break;
			case "XC":
				if (c != null)
					c.closeResult();
				break;
			case "DS":
				StandInStatic.directStatic(this, nextString());
				break;
			case "FS":
				StandInStatic.fetch(this, c, nextInt(), nextInt());
				break;
			case "DD":
				StandInStatic.dialect(this, nextInt(), nextString());
				break;
			case "QL": case "QB": case "QS": case "QT": case "QV": case "QC": case "QD": case "QR": case "QI":
			case "QJ": case "QK": case "QF": case "QG": case "QH": case "QY": case "QA": case "QE": case "QM":
			case "QN": case "QO": case "QP": case "QQ": case "QU": case "QW": case "QZ": case "QX":
				new StandInQuick(this).handle(type);
				break;
			case "WS": case "SZ": case "RS":
				StandInStreams.handle(this, type);
				break;
			case "PP": case "DP": case "SU": case "MS": case "MR":
				StandInProcedures.handle(this, type, c);
				break;
			default:
				throw new SQLException("Message type " + type + " is not supported by the stand-in server.", "0A000");
			}
			return true;
		}

		void login(String namespace, String u, String p) throws SQLException, IOException {
			if (!user.equals(u) || !password.equals(p))
				throw new SQLException("Access Denied.", "28000", 417);
			db = DriverManager.getConnection(DB_URL, "SA", "");
			useSchema(db, namespace);
			reply(0, list());
		}

		/** DQ: [sql][paraminfo][params][queryTimeout][maxRows]; replies metadata, then the first block. */
		void directQuery(String sql) throws SQLException, IOException {
			skipParamInfo();
			List<ListItem[]> sets = params();
			Cursor c = prepare(sql, sets.get(0), null);
			try {
				c.kind = 'Q';
				execute(c, sets);
			} catch (SQLException e) {
				c.close();
				throw e;
			}
			cursors.put(cursor, c);
			SysList r = list();
			columnInfo(r, c.rs.getMetaData());
			paramInfo(r, c, 1);
			reply(0, r);
			sendBlock(c);
		}

		/** Runs a query cursor with the first parameter set; queryTimeout and maxRows follow the params. */
		void execute(Cursor c, List<ListItem[]> sets) throws SQLException {
			c.closeResult();
			c.ps.setQueryTimeout(nextInt());
			c.ps.setMaxRows(nextInt());
			bind(c.ps, c.bound(sets.get(0)));
			c.rs = c.ps.executeQuery();
		}

		/** DU: [sql][paraminfo][autoGeneratedKeyColumn][0][params]; replies parameterInfo and the counts. */
		void directUpdate(String sql) throws SQLException, IOException {
			skipParamInfo();
			String keys = nextString();
			nextInt();
			List<ListItem[]> sets = params();
			List<Integer> counts = new ArrayList<Integer>();
			Cursor c = update(sql, sets, keys, counts);
			SysList r = list();
			if (c == null) {
				r.set(0);
				r.set(0);
			} else
				paramInfo(r, c, c.kind == 'U' ? 1 : 0);
			for (int n : counts)
				r.set(n);
			if (c != null && c.kind == 'U')
				cursors.put(cursor, c);
			else if (c != null)
				c.close();
			reply(0, r);
		}

		/** PU: [autoGeneratedKeyColumn][0][params]; replies the counts. */
		void preparedUpdate(Cursor c, String keys) throws SQLException, IOException {
			nextInt();
			List<ListItem[]> sets = params();
			if (keys == null ? c.keys != null : !keys.equals(c.keys)) {
				c.ps.close();
				c.ps = prepare(c.sql, keys);
				c.keys = keys;
			}
			List<Integer> counts = new ArrayList<Integer>();
			run(c, sets, counts);
			SysList r = list();
			for (int n : counts)
				r.set(n);
			reply(0, r);
		}

		/** BE: [batchCount][0] then batchCount times [sql][params]; replies one count per statement. */
		void batch() throws SQLException, IOException {
			int n = nextInt();
			nextInt();
			List<Integer> counts = new ArrayList<Integer>();
			for (int i = 0; i < n; i++) {
				Cursor c = update(nextString(), params(), null, counts);
				if (c != null)
					c.close();
			}
			SysList r = list();
			for (int k : counts)
				r.set(k);
			reply(0, r);
		}

		/**
		 * Runs an update-type statement once per parameter set, adding the counts. SET OPTION is
		 * kept in the session, USE becomes SET SCHEMA. Returns the cursor (kind U for DML, then
		 * prepared for the generated keys asked for), or null for SET OPTION.
		 */
		Cursor update(String sql, List<ListItem[]> sets, String keys, List<Integer> counts) throws SQLException {
			int total = counts.size() + sets.size();
			try {
				Matcher m = SET_OPTION.matcher(sql);
				if (m.matches()) {
					options.put(m.group(1).toUpperCase(), m.group(2));
					for (int i = 0; i < sets.size(); i++)
						counts.add(0);
					return null;
				}
				m = USE.matcher(sql);
				if (m.matches())
					sql = "SET SCHEMA " + quote(m.group(1).toUpperCase());
				boolean dml = DML.matcher(sql).lookingAt();
				Cursor c = prepare(sql, sets.isEmpty() ? null : sets.get(0), dml ? keys : null);
				c.kind = dml ? 'U' : 'X';
				try {
					run(c, sets, counts);
				} catch (SQLException e) {
					c.close();
					throw e;
				}
				return c;
			} catch (SQLException e) {
				throw e instanceof Failure ? e : new Failure(e, counts, total);
			}
		}

		void run(Cursor c, List<ListItem[]> sets, List<Integer> counts) throws SQLException {
			int total = counts.size() + sets.size();
			c.generated = null;
			try {
				for (ListItem[] set : sets) {
					bind(c.ps, c.bound(set));
					counts.add(c.ps.executeUpdate());
					if (c.keys != null)
						try (ResultSet k = c.ps.getGeneratedKeys()) {
							while (k.next()) {
								if (c.generated == null) {
									c.generated = list();
									columnInfo(c.generated, k.getMetaData());
								}
								c.generated.append(row(k));
							}
						} catch (SQLException e) {
							if (!"24501".equals(e.getSQLState())) // HSQLDB's answer for a statement that made no keys
								throw e;
						}
				}
			} catch (SQLException e) {
				throw new Failure(e, counts, total);
			}
		}

		/**
		 * A new cursor for the SQL (any old cursor of this number is dropped). A bare ? that HSQLDB
		 * cannot type (state 42567, or a general error as in REPEAT(?, ?)) is prepared again with
		 * casts to the values' types.
		 */
		Cursor prepare(String sql, ListItem[] values, String keys) throws SQLException {
			drop(cursor);
			Cursor c = new Cursor();
			c.keys = keys;
			c.sql = translate(sql, values, false, c.lengths);
			try {
				c.ps = prepare(c.sql, keys);
			} catch (SQLException e) {
				if (!"42567".equals(e.getSQLState()) && e.getErrorCode() != -458 || values == null)
					throw e;
				c.sql = translate(sql, values, true, c.lengths);
				c.ps = prepare(c.sql, keys);
			}
			return c;
		}

		/** keys: null none, "-1" all generated keys, digits a column index, else a column name. */
		PreparedStatement prepare(String sql, String keys) throws SQLException {
			if (keys == null)
				return db.prepareStatement(sql);
			if (keys.equals("-1"))
				return db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			try { // a key column this table does not have (the client keeps it from an earlier statement): no keys
				if (keys.matches("\\d+"))
					return db.prepareStatement(sql, new int[] {Integer.parseInt(keys)});
				return db.prepareStatement(sql, new String[] {keys});
			} catch (SQLException e) {
				return db.prepareStatement(sql);
			}
		}

		void bind(PreparedStatement ps, ListItem[] set) throws SQLException {
			ParameterMetaData md = ps.getParameterMetaData();
			for (int i = 1; i <= set.length; i++) {
				int t = md.getParameterType(i);
				Object v = streams.value(set[i - 1], t);
				if (v == null)
					ps.setNull(i, t);
				else
					ps.setObject(i, v);
			}
		}

		void drop(int n) {
			Cursor c = cursors.remove(n);
			if (c != null)
				c.close();
		}

		/**
		 * The next block of the cursor's result: whole rows, at most BLOCK_ROWS or BLOCK_BYTES
		 * (at least one row); error 0 while rows remain, else 100 (and the result is closed).
		 */
		void sendBlock(Cursor c) throws SQLException, IOException {
			sendBlock(c, list());
		}

		/** The same after what r already holds. */
		void sendBlock(Cursor c, SysList r) throws SQLException, IOException {
			for (int rows = 0;; rows++) {
				if (c.pending == null && c.rs != null && c.rs.next())
					c.pending = row(c.rs);
				if (c.pending == null)
					break;
				if (rows > 0 && (rows == BLOCK_ROWS || r.getLength() - CacheMsgHeader.HEADER_SIZE + c.pending.getLength() > BLOCK_BYTES)) {
					reply(0, r);
					return;
				}
				r.append(c.pending);
				c.pending = null;
			}
			c.closeResult();
			reply(100, r);
		}

		/** columnInfo: [cnt] then per column name, type, precision, scale, nullable, label, table, schema, catalog, flags. */
		void columnInfo(SysList r, ResultSetMetaData md) throws SQLException {
			int first = md.getColumnCount() > 0 && "%ROWID".equals(md.getColumnLabel(1)) ? 2 : 1; // rows still carry it
			r.set(md.getColumnCount() - first + 1);
			for (int i = first; i <= md.getColumnCount(); i++) {
				r.set(md.getColumnName(i));
				r.set(StandInStreams.type(md.getColumnType(i)));
				r.set(md.getPrecision(i));
				r.set(md.getScale(i));
				r.set(md.isNullable(i));
				r.set(md.getColumnLabel(i));
				r.set(md.getTableName(i));
				r.set(md.getSchemaName(i));
				r.set(md.getCatalogName(i));
				char[] flags = new char[12];
				flags[0] = (char)(md.isAutoIncrement(i) ? 1 : 0);
				flags[1] = (char)(md.isCaseSensitive(i) ? 1 : 0);
				flags[2] = (char)(md.isCurrency(i) ? 1 : 0);
				flags[3] = (char)(md.isReadOnly(i) ? 1 : 0);
				flags[11] = (char)("ID".equals(md.getColumnName(i)) ? 1 : 0);
				r.set(new String(flags));
			}
		}

		/**
		 * parameterInfo: [cnt] then per parameter type, precision, scale, nullable (a length written
		 * back is an INTEGER); then addToServerCache (not with lengths: they hold for these values only).
		 */
		void paramInfo(SysList r, Cursor c, int cache) throws SQLException {
			ParameterMetaData md = c.ps.getParameterMetaData();
			int n = md.getParameterCount() + c.lengths.cardinality();
			r.set(n);
			for (int i = 0, p = 0; i < n; i++) {
				boolean length = c.lengths.get(i);
				p += length ? 0 : 1;
				r.set(length ? Types.INTEGER : StandInStreams.type(md.getParameterType(p)));
				r.set(length ? 10 : md.getPrecision(p));
				r.set(length ? 0 : md.getScale(p));
				r.set(length ? ParameterMetaData.parameterNoNulls : md.isNullable(p));
			}
			r.set(c.lengths.isEmpty() ? cache : 0);
		}

		/** One row, an element per column; CLOBs and BLOBs are sent as stream references (StandInStreams). */
		SysList row(ResultSet rs) throws SQLException {
			SysList row = new SysList();
			int columns = rs.getMetaData().getColumnCount();
			for (int i = 1; i <= columns; i++)
				row.setParameter(streams.ref(rs.getObject(i)));
			return row;
		}

		/* Reading the request body */

		ListItem next() throws SQLException {
			if (!item.hasNext())
				throw new CacheList.NoMoreDataException();
			item.nextOffset = CacheList.getListElement(item.nextOffset, item);
			return item;
		}

		int nextInt() throws SQLException {
			return CacheList.getInt(next());
		}

		String nextString() throws SQLException {
			return CacheList.getString(next(), null);
		}

		/** paraminfo: [count] then count pairs (type, format); not used here. */
		void skipParamInfo() throws SQLException {
			for (int n = 2 * nextInt(); n > 0; n--)
				next();
		}

		/** params: [sets][count] then sets * count values. */
		List<ListItem[]> params() throws SQLException {
			int sets = nextInt(), n = nextInt();
			List<ListItem[]> list = new ArrayList<ListItem[]>();
			for (int s = 0; s < sets; s++) {
				ListItem[] set = new ListItem[n];
				for (int i = 0; i < n; i++)
					set[i] = next().clone();
				list.add(set);
			}
			return list;
		}

		/* Writing replies */

		SysList list() {
			SysList r = new SysList();
			r.reserveHeader();
			return r;
		}

		/** Sends r with the request's count and cursor and the error code in the type field. */
		void reply(int error, SysList r) throws IOException {
			r.writeContinuationHeader(cursor, new byte[] {(byte)error, (byte)(error >> 8)}, false);
			r.setHeaderLengthAndCount(count);
			out.write(r.getBuffer(), 0, r.getLength());
			out.flush();
		}

		/** Error 400 [message, SQLState] (417 for a refused login); a failed update adds its counts and -3. */
		void sendError(SQLException e) throws IOException {
			SysList r = list();
			try {
				r.set(e.getMessage());
				r.set(e.getSQLState());
				if (e instanceof Failure) {
					Failure f = (Failure)e;
					for (int n : f.counts)
						r.set(n);
					for (int i = f.counts.size(); i < Math.max(f.total, f.counts.size() + 1); i++)
						r.set(Statement.EXECUTE_FAILED);
				}
			} catch (SQLException x) {
			}
			reply(e.getErrorCode() == 417 ? 417 : 400, r);
		}
	}
}
