/*
 * Exercises the driver's PreparedStatement, scrollable ResultSet and SQL dialect paths against the
 * StandInServer that StandInTest starts for the class. Each test opens its own connection to the
 * PSTEST namespace, creates a table of its own and closes the connection at the end. The tests
 * check that every parameter type round-trips, that a second execution uses the server's prepared
 * cursor and falls back to a direct send when the server answers 404, and that batches and
 * metadata behave as expected. They also check scroll positioning and dialect update counts. One
 * test reads the wire trace that the LogFile property makes the connection write.
 */
package com.selberix.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.*;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Prepared statements, scrollable result sets and SQL dialect statements against the stand-in.
 */
public class PreparedStatementTest extends StandInTest {
	/**
	 * Tests that connect with their own Properties need a full URL rather than connect(namespace),
	 * so it is built once per class.
	 */
	static String url;

	@BeforeClass
	public static void start() {
		url = url("PSTEST");
	}

	@Test
	public void parametersOfEveryTypeComeBackEqual() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsTypes (K INT, B BOOLEAN, T TINYINT, S SMALLINT, I INT, L BIGINT, F REAL, D DOUBLE, "
				+ "N DECIMAL(10,2), V VARCHAR(20), Y VARBINARY(10), DT DATE, TM TIME, TS TIMESTAMP, TC TIMESTAMP, O1 INT, O2 DECIMAL(10,3), Z VARCHAR(5))");
		// The same Calendar is passed on write and on read, so TM and TC must come back equal
		// whatever zone conversion the driver applies with it.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"));
		Date date = Date.valueOf("2024-02-29");
		Time time = Time.valueOf("13:45:07");
		Timestamp ts = Timestamp.valueOf("2024-02-29 13:45:07.123");
		// There are 18 markers, one per column in CREATE TABLE order.
		PreparedStatement p = c.prepareStatement("INSERT INTO PsTypes VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		p.setInt(1, 1);
		p.setBoolean(2, true);
		p.setByte(3, (byte)-7);
		p.setShort(4, (short)1234);
		p.setInt(5, -123456);
		p.setLong(6, 1L << 40);
		p.setFloat(7, 1.5f);
		p.setDouble(8, -2.25e10);
		p.setBigDecimal(9, new BigDecimal("12345.67"));
		// The embedded single quotes must come back as data.
		p.setString(10, "hello 'world'");
		// The zero byte and 0xFF check that binary values are not treated as text.
		p.setBytes(11, new byte[] {0, 1, (byte)0xFF, 'A'});
		p.setDate(12, date);
		p.setTime(13, time, cal);
		p.setTimestamp(14, ts);
		p.setTimestamp(15, ts, cal);
		p.setObject(16, 42);
		// With scale 3 and a DECIMAL(10,3) column, 3.14159 is read back as 3.142.
		p.setObject(17, new BigDecimal("3.14159"), Types.DECIMAL, 3);
		p.setNull(18, Types.VARCHAR);
		assertEquals(1, p.executeUpdate());
		PreparedStatement q = c.prepareStatement("SELECT * FROM PsTypes WHERE K = ?");
		// A typed setObject is used for the key, so this path is covered as well as the plain
		// setters.
		q.setObject(1, 1, Types.INTEGER);
		ResultSet rs = q.executeQuery();
		assertTrue(rs.next());
		assertTrue(rs.getBoolean("B"));
		assertEquals(-7, rs.getByte("T"));
		assertEquals(1234, rs.getShort("S"));
		assertEquals(-123456, rs.getInt("I"));
		assertEquals(1L << 40, rs.getLong("L"));
		assertEquals(1.5f, rs.getFloat("F"), 0);
		assertEquals(-2.25e10, rs.getDouble("D"), 0);
		assertEquals(new BigDecimal("12345.67"), rs.getBigDecimal("N"));
		assertEquals("hello 'world'", rs.getString("V"));
		assertArrayEquals(new byte[] {0, 1, (byte)0xFF, 'A'}, rs.getBytes("Y"));
		assertEquals(date, rs.getDate("DT"));
		assertEquals(time, rs.getTime("TM", cal));
		assertEquals(ts, rs.getTimestamp("TS"));
		assertEquals(ts, rs.getTimestamp("TC", cal));
		assertEquals(42, rs.getInt("O1"));
		assertEquals(new BigDecimal("3.142"), rs.getBigDecimal("O2"));
		assertNull(rs.getString("Z"));
		// wasNull reports on the most recent getter, so it has to follow getString("Z").
		assertTrue(rs.wasNull());
		assertFalse(rs.next());
		c.close();
	}

	@Test
	public void secondExecutionTakesThePreparedPathAndFallsBackOn404() throws Exception {
		// The trace is read after close and checked for which request types were sent.
		File log = File.createTempFile("wire", ".log");
		Connection c = connectLogged(url, log);
		c.createStatement().executeUpdate("CREATE TABLE PsTwice (A INT)");
		PreparedStatement u = c.prepareStatement("INSERT INTO PsTwice VALUES (?)");
		PreparedStatement q = c.prepareStatement("SELECT COUNT(*) FROM PsTwice WHERE A >= ?");
		// Each pass inserts one row and then counts rows with A >= 1, so the count equals i. Pass
		// 1 sends both statements directly, pass 2 uses the prepared cursors and pass 3 hits
		// dropped cursors.
		for (int i = 1; i <= 3; i++) {
			// Dropping the server's cursors before pass 3 makes both prepared executions get 404
			// and resend directly.
			if (i == 3)
				server.dropCursors();
			u.setInt(1, i);
			assertEquals(1, u.executeUpdate());
			q.setInt(1, 1);
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals(i, rs.getInt(1));
		}
		c.close();
		// ISO8859_1 maps every byte to one char, so any trace bytes decode.
		String trace = new String(Files.readAllBytes(log.toPath()), "ISO8859_1");
		log.delete();
		// A PU and a PQ prove that pass 2 took the prepared path for the update and the query.
		assertTrue(trace, trace.contains("Sent: type/error PU"));
		assertTrue(trace, trace.contains("Sent: type/error PQ"));
		// split(...).length - 1 counts the matches only while the trace does not end with one,
		// because split drops trailing empty strings. Two 404s are expected, one for each
		// statement.
		assertEquals(trace, 2, trace.split("\\(404\\)").length - 1);
		assertEquals(trace, 3, trace.split("Sent: type/error DU").length - 1); // CREATE, first insert, after the 404
	}

	@Test
	public void reRunAfterAlterTableReturnsTheNewColumn() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsAlter (A INT)");
		c.createStatement().executeUpdate("INSERT INTO PsAlter VALUES (1)");
		PreparedStatement q = c.prepareStatement("SELECT * FROM PsAlter WHERE A >= ?");
		q.setInt(1, 1);
		// The first run leaves a server cursor for the query, and the ALTER then invalidates it.
		q.executeQuery().close();
		c.createStatement().executeUpdate("ALTER TABLE PsAlter ADD COLUMN C INT DEFAULT 5");
		ResultSet rs = q.executeQuery(); // the server's cursor is invalid: 404, then sent direct
		assertTrue(rs.next());
		// The existing row gets the column default, 5.
		assertEquals(5, rs.getInt("C"));
		c.close();
	}

	@Test
	public void batchOfThreeParameterSetsAndClearParameters() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsBatch (A INT, B VARCHAR(10))");
		PreparedStatement p = c.prepareStatement("INSERT INTO PsBatch VALUES (?, ?)");
		for (int i = 1; i <= 3; i++) {
			p.setInt(1, i);
			p.setString(2, "v" + i);
			p.addBatch();
		}
		// Each of the three parameter sets inserts one row, so each count is 1.
		assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
		ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*), MAX(B) FROM PsBatch");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		// MAX compares strings, so "v3" is the greatest of v1..v3.
		assertEquals("v3", rs.getString(2));
		p.setInt(1, 4);
		// This unbinds both parameters, including the 4 just set, so only #2 is bound by the next
		// line.
		p.clearParameters();
		p.setString(2, "x");
		try {
			p.executeUpdate();
			fail("unbound parameter accepted");
		} catch (SQLException e) {
			// 07001 is the SQLState expected for an unbound parameter.
			assertEquals("07001", e.getSQLState());
			assertEquals("Parameter #1 has not been set.", e.getMessage());
		}
		c.close();
	}

	@Test
	public void metaDataAndParameterMetaData() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsMeta (A INT, N DECIMAL(8,3), V VARCHAR(12))");
		PreparedStatement p = c.prepareStatement("SELECT A, V FROM PsMeta WHERE N = ? AND V = ?");
		p.setBigDecimal(1, new BigDecimal("1.5"));
		p.setString(2, "x");
		// The statement is executed once before its metadata is read.
		assertFalse(p.executeQuery().next());
		ResultSetMetaData md = p.getMetaData();
		assertEquals(2, md.getColumnCount());
		assertEquals("V", md.getColumnName(2));
		assertEquals(Types.VARCHAR, md.getColumnType(2));
		ParameterMetaData pm = p.getParameterMetaData();
		assertEquals(2, pm.getParameterCount());
		assertEquals(Types.DECIMAL, pm.getParameterType(1));
		// Precision 8 and scale 3 come from N's DECIMAL(8,3), the column that parameter 1 is
		// compared with.
		assertEquals(8, pm.getPrecision(1));
		assertEquals(3, pm.getScale(1));
		assertEquals(Types.VARCHAR, pm.getParameterType(2));
		c.close();
	}

	@Test
	public void scrollingLandsOnTheRightRow() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsScroll (A INT)");
		PreparedStatement ins = c.prepareStatement("INSERT INTO PsScroll VALUES (?)");
		for (int i = 1; i <= 12; i++) {
			ins.setInt(1, i);
			ins.addBatch();
		}
		ins.executeBatch();
		Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// Fetching 5 rows at a time over 12 rows means that reading the first 7 crosses a block
		// boundary.
		s.setFetchSize(5);
		ResultSet rs = s.executeQuery("SELECT A FROM PsScroll ORDER BY A");
		for (int i = 1; i <= 7; i++) {
			assertTrue(rs.next());
			assertEquals(i, rs.getInt(1));
		}
		assertTrue(rs.last());
		assertEquals(12, rs.getInt(1));
		assertTrue(rs.isLast());
		assertEquals(12, rs.getRow());
		assertTrue(rs.first());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.isLast());
		assertTrue(rs.absolute(9));
		assertEquals(9, rs.getInt(1));
		// On 12 rows, absolute(-3) lands on row 10, then relative(-4) lands on row 6 and previous
		// on row 5.
		assertTrue(rs.absolute(-3));
		assertEquals(10, rs.getInt(1));
		assertTrue(rs.relative(-4));
		assertEquals(6, rs.getInt(1));
		assertEquals(6, rs.getRow());
		assertTrue(rs.previous());
		assertEquals(5, rs.getInt(1));
		// From row 5, +20 goes past row 12, so the call returns false and leaves the cursor after
		// the last row.
		assertFalse(rs.relative(20));
		rs.afterLast();
		assertTrue(rs.isAfterLast());
		assertEquals(0, rs.getRow());
		assertTrue(rs.previous());
		assertEquals(12, rs.getInt(1));
		rs.beforeFirst();
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.absolute(13));
		// A fresh result set with nothing fetched yet must also reject row 13; after that the
		// cursor is after the last row, so next is false.
		rs = s.executeQuery("SELECT A FROM PsScroll ORDER BY A");
		assertFalse(rs.absolute(13));
		assertFalse(rs.next());
		c.close();
	}

	@Test
	public void scrollableQueryLeavesAnotherStatementsCursorAlone() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsCursor (A INT)");
		// SEQUENCE_ARRAY(0, 249, 1) unnests to 250 rows, 0 to 249.
		c.createStatement().executeUpdate("INSERT INTO PsCursor SELECT * FROM UNNEST(SEQUENCE_ARRAY(0, 249, 1))");
		Statement scroll = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		scroll.executeUpdate("CREATE TABLE PsCursor2 (A INT)");
		PreparedStatement q = c.prepareStatement("SELECT A FROM PsCursor WHERE A >= ?");
		q.setInt(1, 0);
		ResultSet rs = q.executeQuery();
		assertTrue(rs.next());
		// The scrollable query runs while q's result still has rows left on the server, and the
		// loop must still see all of them.
		scroll.executeQuery("SELECT A FROM PsCursor2");
		// n starts at 1 because the row read by the first next is already counted.
		int n = 1;
		while (rs.next())
			n++;
		assertEquals(250, n);
		c.close();
	}

	@Test
	public void dialectStatementReturnsRowsAndCount() throws Exception {
		Connection c = connect("PSTEST");
		c.createStatement().executeUpdate("CREATE TABLE PsDialect (A INT)");
		// setSQLDialect is only on CacheStatement, hence the cast.
		CacheStatement s = (CacheStatement)c.createStatement();
		s.setSQLDialect(1);
		// execute returns false for an update count; here the statement inserts three rows.
		assertFalse(s.execute("INSERT INTO PsDialect VALUES (1), (2), (3)"));
		assertEquals(3, s.getUpdateCount());
		assertTrue(s.execute("SELECT A FROM PsDialect ORDER BY A"));
		ResultSet rs = s.getResultSet();
		for (int i = 1; i <= 3; i++) {
			assertTrue(rs.next());
			assertEquals(i, rs.getInt("A"));
		}
		assertFalse(rs.next());
		c.close();
	}

	@Test
	public void preparedDialectStatementReturnsCountOrRows() throws Exception {
		Properties p = new Properties();
		p.setProperty("user", "_SYSTEM");
		p.setProperty("password", "SYS");
		// Here the dialect comes from the SQLDialect connection property rather than from
		// setSQLDialect.
		p.setProperty("SQLDialect", "1");
		Connection c = DriverManager.getConnection(url, p);
		c.createStatement().execute("CREATE TABLE PsDialect2 (A INT)");
		c.createStatement().execute("INSERT INTO PsDialect2 VALUES (1), (2)");
		PreparedStatement u = c.prepareStatement("UPDATE PsDialect2 SET A = A + 10");
		assertFalse(u.execute());
		assertEquals(2, u.getUpdateCount());
		PreparedStatement q = c.prepareStatement("SELECT A FROM PsDialect2 ORDER BY A");
		assertTrue(q.execute());
		ResultSet rs = q.getResultSet();
		assertTrue(rs.next());
		// Both rows were raised by 10, so the smallest value is 11.
		assertEquals(11, rs.getInt(1));
		c.close();
	}
}
