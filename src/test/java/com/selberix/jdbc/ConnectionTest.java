/*
 * Drives JDBC connections through DriverManager against namespace CONNTEST, whose URL is set in
 * start. The tests cover failed login and transactions, value getters and metadata, large results
 * fetched while other statements run, updates, DDL and generated keys, statement batches, and the
 * wire trace with the driver's URL and version answers. Each test opens its own connections and
 * creates tables with its own names.
 */
package com.selberix.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connections, queries, updates, statement batches and controls, the wire trace and the driver's
 * identity, through DriverManager against the stand-in server.
 */
public class ConnectionTest extends StandInTest {
	static String url;

	@BeforeClass
	public static void start() {
		url = url("CONNTEST");
	}

	/**
	 * Runs COUNT(*) on the given connection and returns the single value, asserting that a row
	 * came back.
	 */
	static int count(Connection c, String table) throws SQLException {
		ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	public void connectLoginTransactionsAndClose() throws Exception {
		try {
			DriverManager.getConnection(url, "_SYSTEM", "wrong");
			fail("wrong password accepted");
		} catch (SQLException e) {
			// 28000 is the standard SQLSTATE class for invalid authorization.
			assertEquals("28000", e.getSQLState());
		}
		Connection c = connect("CONNTEST");
		Statement s = c.createStatement();
		s.executeUpdate("CREATE TABLE Tx (A INT)");
		// With autocommit off, the rollback discards the 1 and the commit keeps the 2, so a second
		// connection sees exactly one row.
		c.setAutoCommit(false);
		s.executeUpdate("INSERT INTO Tx VALUES (1)");
		c.rollback();
		assertEquals(0, count(c, "Tx"));
		s.executeUpdate("INSERT INTO Tx VALUES (2)");
		c.commit();
		c.setAutoCommit(true);
		Connection other = connect("CONNTEST");
		assertEquals(1, count(other, "Tx"));
		other.close();
		c.close();
		assertTrue(c.isClosed());
		try {
			s.executeQuery("SELECT A FROM Tx");
			fail("statement of a closed connection ran");
		} catch (SQLException e) {
			// A statement of a closed connection fails with 08003, connection does not exist.
			assertEquals("08003", e.getSQLState());
		}
	}

	@Test
	public void queryGettersMetadataAndErrors() throws Exception {
		Connection c = connect("CONNTEST");
		Statement s = c.createStatement();
		s.executeUpdate("CREATE TABLE Val (I INT, L BIGINT, D DOUBLE, N DECIMAL(12,3), V VARCHAR(50), DT DATE, TM TIME, TS TIMESTAMP, B BOOLEAN, BI VARBINARY(8))");
		// Covers a doubled quote and a non-ASCII letter in a string, JDBC date, time and timestamp
		// escapes, and a binary value.
		s.executeUpdate("INSERT INTO Val VALUES (-7, 123456789012, 2.5, -1234.567, 'it''s \u0160', {d '2016-07-27'}, {t '20:00:43'}, {ts '2016-07-27 20:00:43.5'}, TRUE, HEXTORAW('0102FF'))");
		s.executeUpdate("INSERT INTO Val (I) VALUES (NULL)");
		// DESC NULLS LAST puts the -7 row before the all-NULL row.
		ResultSet rs = s.executeQuery("SELECT * FROM Val ORDER BY I DESC NULLS LAST");
		assertTrue(rs.next());
		assertEquals(-7, rs.getInt(1));
		assertEquals("it's \u0160", rs.getString("v"));
		// A BIGINT column comes back from getObject as a Long.
		assertEquals(Long.valueOf(123456789012L), rs.getObject(2));
		assertFalse(rs.wasNull());
		assertTrue(rs.next());
		// getInt on SQL NULL gives 0, and only wasNull tells it apart from a real 0.
		assertEquals(0, rs.getInt("I"));
		assertTrue(rs.wasNull());
		assertNull(rs.getString("V"));
		assertFalse(rs.next());
		// Metadata is still available after the rows are used up.
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(10, md.getColumnCount());
		assertEquals("N", md.getColumnName(4));
		assertEquals(Types.DECIMAL, md.getColumnType(4));
		assertEquals(3, md.getScale(4));
		assertEquals(Types.DATE, md.getColumnType(6));
		try {
			s.executeQuery("SELECT Nope FROM Val");
			fail("bad statement ran");
		} catch (SQLException e) {
			// The error message names the unknown column in upper case.
			assertTrue(e.getMessage(), e.getMessage().contains("NOPE"));
		}
		c.close();
	}

	@Test
	public void manyRowsAcrossFetchBlocksAndInterleavedStatements() throws Exception {
		Connection c = connect("CONNTEST");
		Statement s = c.createStatement();
		s.executeUpdate("CREATE TABLE Many (N INT, T VARCHAR(100))");
		for (int i = 1; i <= 1000; i++)
			s.executeUpdate("INSERT INTO Many VALUES (" + i + ", 'row number " + i + "')");
		ResultSet rs = s.executeQuery("SELECT N, T FROM Many ORDER BY N");
		// a second statement runs while the first still has blocks to fetch
		Statement s2 = c.createStatement();
		for (int i = 1; i <= 1000; i++) {
			assertTrue(rs.next());
			assertEquals(i, rs.getInt(1));
			assertEquals("row number " + i, rs.getString(2));
			// Every 150 rows, another query runs on the same connection between fetches of the
			// open result set.
			if (i % 150 == 0)
				assertEquals(1000, count(c, "Many"));
		}
		assertFalse(rs.next());
		// closed in mid-fetch, then the same and another statement run on the connection
		rs = s.executeQuery("SELECT N FROM Many ORDER BY N");
		assertTrue(rs.next());
		rs.close();
		assertEquals(1000, count(c, "Many"));
		rs = s.executeQuery("SELECT N FROM Many ORDER BY N");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		// setMaxRows(5) caps the result at 5 rows even though setFetchSize(2) fetches 2 at a time.
		s.setMaxRows(5);
		s.setFetchSize(2);
		s.setQueryTimeout(10);
		rs = s.executeQuery("SELECT N FROM Many");
		int n = 0;
		while (rs.next())
			n++;
		assertEquals(5, n);
		rs = s2.executeQuery("SELECT N FROM Many");
		assertTrue(rs.next());
		s2.cancel();
		// n starts at 1 because one row was read before the cancel; fewer than 1000 rows in all
		// shows that the cancel stopped the fetch.
		for (n = 1; rs.next(); n++)
			;
		assertTrue("rows after cancel: " + n, n < 1000);
		// the next execution of the cancelled statement reads all its rows
		rs = s2.executeQuery("SELECT N FROM Many");
		for (n = 0; rs.next(); n++)
			;
		assertEquals(1000, n);
		s2.close();
		c.close();
	}

	@Test
	public void twoResultSetsReadInTurn() throws Exception {
		Connection c = connect("CONNTEST");
		c.createStatement().executeUpdate("CREATE TABLE Turns (N INT)");
		// Generates 300 rows, 0 to 299.
		c.createStatement().executeUpdate("INSERT INTO Turns SELECT * FROM UNNEST(SEQUENCE_ARRAY(0, 299, 1))");
		ResultSet a = c.createStatement().executeQuery("SELECT N FROM Turns ORDER BY N");
		ResultSet b = c.createStatement().executeQuery("SELECT N FROM Turns ORDER BY N");
		// Two result sets on one connection are advanced alternately, and each must keep its own
		// position.
		for (int i = 0; i < 300; i++) {
			assertTrue(a.next());
			assertEquals(i, a.getInt(1));
			assertTrue(b.next());
			assertEquals(i, b.getInt(1));
		}
		assertFalse(a.next());
		assertFalse(b.next());
		c.close();
	}

	@Test
	public void updatesDdlExecuteAndGeneratedKeys() throws Exception {
		Connection c = connect("CONNTEST");
		Statement s = c.createStatement();
		// execute returns false for DDL, which produces no result set.
		assertFalse(s.execute("CREATE TABLE Upd (ID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, V VARCHAR(10))"));
		assertEquals(1, s.executeUpdate("INSERT INTO Upd (V) VALUES ('a')", Statement.RETURN_GENERATED_KEYS));
		ResultSet keys = s.getGeneratedKeys();
		assertTrue(keys.next());
		// The generated key of the first row reads as 0.
		assertEquals(0, keys.getInt(1));
		s.executeUpdate("INSERT INTO Upd (V) VALUES ('b')");
		assertEquals(2, s.executeUpdate("UPDATE Upd SET V = 'c'"));
		assertTrue(s.execute("SELECT V FROM Upd"));
		ResultSet rs = s.getResultSet();
		assertTrue(rs.next());
		assertEquals("c", rs.getString(1));
		assertFalse(s.execute("DELETE FROM Upd WHERE V = 'c'"));
		// Both rows had been set to 'c', so the DELETE counts 2.
		assertEquals(2, s.getUpdateCount());
		s.executeUpdate("ALTER TABLE Upd ADD COLUMN W INT");
		s.executeUpdate("DROP TABLE Upd");
		// Connects once to CONNTEST2 before USE switches to it.
		DriverManager.getConnection(url + "2", "_SYSTEM", "SYS").close();
		s.executeUpdate("USE CONNTEST2");
		s.executeUpdate("CREATE TABLE InOther (A INT)");
		s.executeUpdate("USE CONNTEST");
		try {
			s.executeQuery("SELECT A FROM InOther");
			fail("USE did not change the namespace");
		} catch (SQLException e) {
			// After switching back, the table created in CONNTEST2 is not reachable and the query
			// fails with 42501.
			assertEquals("42501", e.getSQLState());
		}
		assertEquals(0, s.executeUpdate("SET OPTION COMPILEMODE = NOCHECK"));
		c.close();
	}

	@Test
	public void statementBatch() throws Exception {
		Connection c = connect("CONNTEST");
		Statement s = c.createStatement();
		s.executeUpdate("CREATE TABLE Bat (A INT PRIMARY KEY)");
		s.addBatch("INSERT INTO Bat VALUES (1)");
		s.addBatch("INSERT INTO Bat VALUES (2)");
		s.addBatch("UPDATE Bat SET A = A + 10");
		// Two single-row inserts, then an update of both rows.
		assertArrayEquals(new int[] {1, 1, 2}, s.executeBatch());
		s.addBatch("INSERT INTO Bat VALUES (3)");
		s.addBatch("INSERT INTO Bat VALUES (3)");
		try {
			s.executeBatch();
			fail("duplicate key accepted");
		} catch (BatchUpdateException e) {
			// The second insert of 3 breaks the primary key; the update counts hold only the first
			// insert's 1.
			assertArrayEquals(new int[] {1}, e.getUpdateCounts());
		}
		s.addBatch("SELECT A FROM Bat");
		try {
			s.executeBatch();
			fail("query accepted in a batch");
		} catch (BatchUpdateException e) {
			// A query inside a batch fails with 24000.
			assertEquals("24000", e.getSQLState());
		}
		// Empties whatever the failed batches left, so the next batch holds only the insert.
		s.clearBatch();
		s.addBatch("INSERT INTO Bat VALUES (4)");
		assertArrayEquals(new int[] {1}, s.executeBatch());
		c.close();
	}

	@Test
	public void wireTraceAndDriverIdentity() throws Exception {
		File log = File.createTempFile("wire", ".log");
		Connection c = connectLogged(url, log);
		c.createStatement().executeQuery("SELECT 1 FROM (VALUES(0))").next();
		c.close();
		// Reads the trace as ISO8859_1 bytes and expects both sent and received entries.
		String trace = new String(Files.readAllBytes(log.toPath()), "ISO8859_1");
		assertTrue(trace, trace.contains("Sent: type/error DQ"));
		assertTrue(trace, trace.contains("Received"));
		log.delete();
		Driver d = DriverManager.getDriver(url);
		// URLs with the jdbc:Cache subprotocol are accepted and another subprotocol is not.
		assertTrue(d.acceptsURL("jdbc:Cache://h:1/NS"));
		assertFalse(d.acceptsURL("jdbc:other://h:1/NS"));
		// The driver reports version 2016.2.
		assertEquals(2016, d.getMajorVersion());
		assertEquals(2, d.getMinorVersion());
	}
}
