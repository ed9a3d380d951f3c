/*
 * Writes and reads large LONGVARCHAR and LONGVARBINARY values over one connection to STREAMTEST,
 * shared by all tests; start opens it after StandInTest starts the server and stop closes it.
 * Values are read back through character and binary streams, Clob and Blob, and getString. Other
 * tests check that reading a stream on each row does not disturb block fetching, and that LOB OUT
 * parameters of procedures come back. The readAll helpers drain a stream fully and close it.
 */
package com.selberix.jdbc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.*;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Large values (streams and LOBs) through DriverManager against the stand-in server.
 */
public class StreamTest extends StandInTest {
	/**
	 * Every test uses its own tables on this one connection.
	 */
	static Connection conn;

	@BeforeClass
	public static void start() throws Exception {
		conn = connect("STREAMTEST");
	}

	@AfterClass
	public static void stop() throws Exception {
		conn.close();
	}

	static String readAll(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		char[] c = new char[5000];
		// At end of stream read returns -1, which ends the loop.
		for (int n; (n = r.read(c)) > 0;)
			sb.append(c, 0, n);
		r.close();
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[5000];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Row 1 goes inline (the parameter types are not known yet), row 2 as server streams (they are
	 * LONGVARCHAR and LONGVARBINARY after the first reply); row 3 is null.
	 */
	@Test
	public void largeValuesWrittenAsStreamsReadBackEqual() throws Exception {
		StringBuilder sb = new StringBuilder();
		// The fixed seed makes the text and bytes the same on every run.
		Random random = new Random(8);
		while (sb.length() < 300000)
			sb.append("line ").append(random.nextInt()).append(" \u00e9\u20ac\ud834\udd1e\n");
		String text = sb.toString();
		byte[] bin = new byte[250000];
		random.nextBytes(bin);
		conn.createStatement().executeUpdate("CREATE TABLE ST_LOB (ID INT, TXT LONGVARCHAR, BIN LONGVARBINARY)");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO ST_LOB VALUES (?, ?, ?)");
		for (int id = 1; id <= 2; id++) {
			ps.setInt(1, id);
			// The length is a count of chars, matching text.length().
			ps.setCharacterStream(2, new StringReader(text), text.length());
			ps.setBinaryStream(3, new ByteArrayInputStream(bin));
			assertEquals(1, ps.executeUpdate());
		}
		ps.setInt(1, 3);
		ps.setNull(2, Types.LONGVARCHAR);
		ps.setNull(3, Types.LONGVARBINARY);
		ps.executeUpdate();

		ResultSet rs = conn.createStatement().executeQuery("SELECT ID, TXT, BIN FROM ST_LOB ORDER BY ID");
		assertEquals(Types.LONGVARCHAR, rs.getMetaData().getColumnType(2));
		for (int id = 1; id <= 2; id++) {
			assertTrue(rs.next());
			assertEquals(text, readAll(rs.getCharacterStream(2)));
			assertArrayEquals(bin, readAll(rs.getBinaryStream("BIN")));
			Clob clob = rs.getClob(2);
			assertEquals(text.length(), clob.length());
			// Clob positions start at 1, so position 200000 is index 199999.
			assertEquals(text.substring(199999, 200099), clob.getSubString(200000, 100));
			assertEquals(text, readAll(clob.getCharacterStream()));
			Blob blob = rs.getBlob(3);
			assertEquals(bin.length, blob.length());
			// Blob positions start at 1, so 40001 bytes from position 100000 match indexes 99999
			// up to 140000 exclusive.
			assertArrayEquals(Arrays.copyOfRange(bin, 99999, 140000), blob.getBytes(100000, 40001));
			assertArrayEquals(bin, readAll(blob.getBinaryStream()));
			// The value is still readable whole after the streams and LOBs have been read.
			assertEquals(text, rs.getString(2));
		}
		assertTrue(rs.next());
		// A null column gives a null stream, and wasNull is then true.
		assertNull(rs.getCharacterStream(2));
		assertTrue(rs.wasNull());
		assertNull(rs.getBinaryStream(3));
		assertNull(rs.getClob(2));
		assertNull(rs.getBlob(3));
		assertFalse(rs.next());
	}

	/** A stream read while the result's next block is on its way does not take that block. */
	@Test
	public void streamReadWhileFetchIsOutstanding() throws Exception {
		conn.createStatement().executeUpdate("CREATE TABLE ST_MANY (ID INT, TXT LONGVARCHAR)");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO ST_MANY VALUES (?, ?)");
		for (int i = 0; i < 150; i++) {
			ps.setInt(1, i);
			ps.setString(2, "text " + i);
			ps.addBatch();
		}
		ps.executeBatch();
		ResultSet rs = conn.createStatement().executeQuery("SELECT ID, TXT FROM ST_MANY ORDER BY ID");
		int n = 0;
		while (rs.next()) {
			assertEquals(n, rs.getInt(1));
			// The stream for each row is read to the end before the next is called.
			assertEquals("text " + n, readAll(rs.getCharacterStream(2)));
			n++;
		}
		assertEquals(150, n);
	}

	/** A LONGVARCHAR OUT parameter is read through getClob, a LONGVARBINARY one by name through getObject. */
	@Test
	public void lobOutParameters() throws Exception {
		// REPEAT('xyz', 15000) yields 45000 chars.
		conn.createStatement().executeUpdate("CREATE PROCEDURE ST_TEXT(IN N INT, OUT T CLOB) BEGIN ATOMIC SET T = REPEAT('xyz', N); END");
		CallableStatement cs = conn.prepareCall("{call ST_TEXT(?,?)}");
		cs.setInt(1, 15000);
		cs.registerOutParameter(2, Types.LONGVARCHAR);
		cs.execute();
		// 15000 NULs each become "xyz", matching what the procedure returns.
		String text = new String(new char[15000]).replace("\0", "xyz");
		Clob clob = cs.getClob(2);
		assertEquals(text.length(), clob.length());
		assertEquals(text, clob.getSubString(1, (int)clob.length()));

		conn.createStatement().executeUpdate("CREATE PROCEDURE ST_BIN(IN V VARBINARY(100), OUT B BLOB) BEGIN ATOMIC SET B = CAST(V AS BLOB); END");
		cs = conn.prepareCall("{call ST_BIN(?,?)}");
		cs.setBytes(1, new byte[] {1, 2, 3});
		cs.registerOutParameter(2, Types.LONGVARBINARY);
		cs.execute();
		// The LONGVARBINARY OUT value is fetched by name through getObject and read as a stream.
		assertArrayEquals(new byte[] {1, 2, 3}, readAll((InputStream) cs.getObject("B")));
		// getBytes on the same parameter still returns the whole value after the stream has been
		// read.
		assertArrayEquals(new byte[] {1, 2, 3}, cs.getBytes("B"));
	}
}
