/*
 * Calls stored procedures and functions through JDBC on one connection, c, opened to CALLTEST
 * before the first test and closed after the last. Setup creates a three-row table, a procedure
 * with IN, OUT and INOUT parameters, a procedure taking a literal, a function and a procedure that
 * opens two cursors. The tests use the {call}, {? = call}, EXEC and CALL forms and check
 * out-values, rows, result-set order and a wrong argument count.
 */
package com.selberix.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stored procedures and functions through DriverManager against the stand-in server.
 */
public class CallableStatementTest extends StandInTest {
	static Connection c;

	@BeforeClass
	public static void start() throws Exception {
		c = connect("CALLTEST");
		Statement s = c.createStatement();
		s.executeUpdate("CREATE TABLE Cp (A INT, B VARCHAR(10))");
		s.executeUpdate("INSERT INTO Cp VALUES (1, 'x'), (2, 'y'), (3, 'z')");
		// Cp3 sets B to A * 2 and C to C + A, so the inputs A = 3 and C = 10 give 6 and 13.
		s.executeUpdate("CREATE PROCEDURE Cp3(IN A INT, OUT B INT, INOUT C INT) BEGIN ATOMIC SET B = A * 2; SET C = C + A; END");
		s.executeUpdate("CREATE PROCEDURE Cplit(IN A INT, OUT B VARCHAR(5), OUT C DECIMAL(8,2)) BEGIN ATOMIC SET B = 'x'; SET C = 7.70; END");
		s.executeUpdate("CREATE FUNCTION Cpf(X INT) RETURNS INT RETURN X + 1");
		s.executeUpdate("CREATE PROCEDURE Cprows(IN N INT) READS SQL DATA DYNAMIC RESULT SETS 2 BEGIN ATOMIC "
				+ "DECLARE C1 CURSOR WITH RETURN FOR SELECT A, B FROM Cp WHERE A >= N ORDER BY A; "
				+ "DECLARE C2 CURSOR WITH RETURN FOR SELECT B FROM Cp WHERE A < N ORDER BY A; OPEN C1; OPEN C2; END");
	}

	@AfterClass
	public static void stop() throws SQLException {
		c.close();
	}

	@Test
	public void inOutAndInOutParametersByIndexAndByName() throws Exception {
		CallableStatement cs = c.prepareCall("{call Cp3(?,?,?)}");
		cs.setInt(1, 3);
		cs.registerOutParameter(2, Types.INTEGER);
		cs.setInt(3, 10);
		cs.registerOutParameter(3, Types.INTEGER);
		cs.execute();
		assertEquals(6, cs.getInt(2));
		assertEquals(13, cs.getInt(3));

		// The same statement run again by parameter name: A = 4 and C = 1 give B = 8 and C = 5.
		cs.setInt("A", 4);
		cs.registerOutParameter("B", Types.INTEGER);
		cs.setInt("C", 1);
		cs.registerOutParameter("C", Types.INTEGER);
		cs.executeUpdate();
		assertEquals(8, cs.getInt("B"));
		assertEquals(5, cs.getInt("C"));
	}

	@Test
	public void outParametersAfterALiteral() throws Exception {
		CallableStatement cs = c.prepareCall("{call Cplit(1,?,?)}");
		// The literal 1 takes the first argument, so the out indexes 1 and 2 count only the ?
		// markers.
		cs.registerOutParameter(1, Types.VARCHAR);
		cs.registerOutParameter(2, Types.DECIMAL);
		cs.execute();
		assertEquals("x", cs.getObject(1));
		// BigDecimal.equals also compares scale, so the value must come back as 7.70, not 7.7.
		assertEquals(new BigDecimal("7.70"), cs.getBigDecimal(2));
	}

	@Test
	public void functionReturnValue() throws Exception {
		// the same function called without "? =" first must not lend its cursor to the "? =" form
		CallableStatement ignored = c.prepareCall("{call Cpf(?)}");
		ignored.setInt(1, 1);
		ignored.execute();
		CallableStatement cs = c.prepareCall("{? = call Cpf(?)}");
		// The return value is parameter 1 and the function's argument is parameter 2, so 41 gives
		// 42.
		cs.registerOutParameter(1, Types.INTEGER);
		cs.setInt(2, 41);
		cs.execute();
		assertEquals(42, cs.getInt(1));
	}

	@Test
	public void procedureRowsThroughExecuteQuery() throws Exception {
		CallableStatement cs = c.prepareCall("{call Cprows(?)}");
		// With N = 2 the first cursor returns the rows (2, y) and (3, z).
		cs.setInt(1, 2);
		ResultSet rs = cs.executeQuery();
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertTrue(rs.next());
		assertEquals("z", rs.getString("B"));
		assertFalse(rs.next());
	}

	@Test
	public void twoResultSetsWithGetMoreResults() throws Exception {
		CallableStatement cs = c.prepareCall("{call Cprows(?)}");
		// With N = 3 the first set holds only A = 3, and the second holds B where A < 3, namely x
		// and y.
		cs.setInt(1, 3);
		assertTrue(cs.execute());
		ResultSet rs = cs.getResultSet();
		assertTrue(rs.next());
		assertEquals(3, rs.getInt("A"));
		assertFalse(rs.next());
		assertTrue(cs.getMoreResults());
		rs = cs.getResultSet();
		assertTrue(rs.next());
		assertEquals("x", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("y", rs.getString(1));
		assertFalse(rs.next());
		// After the last set, getMoreResults is false and an update count of -1 means nothing is
		// left.
		assertFalse(cs.getMoreResults());
		assertEquals(-1, cs.getUpdateCount());
	}

	@Test
	public void preparedStatementCallRunsTwice() throws Exception {
		// A call escape prepared as a plain PreparedStatement, run with N = 2 and then N = 3; the
		// first row's A equals N each time.
		PreparedStatement ps = c.prepareStatement("{call Cprows(?)}");
		for (int n = 2; n <= 3; n++) {
			ps.setInt(1, n);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(n, rs.getInt(1));
		}
	}

	@Test
	public void execFormWithNamedParameters() throws Exception {
		// Named EXEC arguments in an order other than the declaration: A = 5 and C = 2 give B = 10
		// and C = 7.
		CallableStatement cs = c.prepareCall("EXEC Cp3 @A=5, @C=?, @B=? OUTPUT");
		cs.setInt("C", 2);
		cs.registerOutParameter("C", Types.INTEGER);
		cs.registerOutParameter("B", Types.INTEGER);
		cs.execute();
		assertEquals(10, cs.getInt("B"));
		assertEquals(7, cs.getInt("C"));
	}

	@Test
	public void execFormWithParametersSetByIndex() throws Exception {
		CallableStatement cs = c.prepareCall("EXEC Cp3 @A=?, @B=? OUTPUT, @C=? OUTPUT");
		// Indexes follow the order of the markers in the text, so 1 is @A, 2 is @B and 3 is @C.
		cs.setInt(1, 5);
		cs.setInt(3, 2);
		cs.registerOutParameter(2, Types.INTEGER);
		cs.registerOutParameter(3, Types.INTEGER);
		cs.execute();
		assertEquals(10, cs.getInt(2));
		assertEquals(7, cs.getInt(3));
	}

	@Test
	public void execFormReturnValue() throws Exception {
		CallableStatement cs = c.prepareCall("EXEC @R = Cpf @X=?");
		cs.registerOutParameter("R", Types.INTEGER);
		cs.setInt("X", 4);
		cs.execute();
		// The return target @R can be read both by the name R and as index 1.
		assertEquals(5, cs.getInt("R"));
		assertEquals(5, cs.getInt(1));
	}

	@Test
	public void execTextRunsTwice() throws Exception {
		Statement s = c.createStatement();
		for (int i = 0; i < 2; i++) {
			// The same EXEC text, with no markers, runs twice on one Statement.
			ResultSet rs = s.executeQuery("EXEC Cprows @N=3");
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
		}
	}

	@Test
	public void callWithLiteralsFromStatement() throws Exception {
		// The literal 3 leaves only the row (3, z), whose second column is read.
		ResultSet rs = c.createStatement().executeQuery("CALL Cprows(3)");
		assertTrue(rs.next());
		assertEquals("z", rs.getString(2));
		assertFalse(rs.next());
	}

	@Test
	public void wrongNumberOfArguments() throws Exception {
		CallableStatement cs = c.prepareCall("{call Cp3(?)}");
		cs.setInt(1, 1);
		try {
			cs.execute();
			fail("a call with one argument of three ran");
		} catch (SQLException e) {
			// The exact message text is checked.
			assertEquals("Parameter list mismatch.", e.getMessage());
		}
	}
}
