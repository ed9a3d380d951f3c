/*
 * Drives the SQL pre-parser through PreparserInterface, always calling createPreparser and then
 * preparse before reading any results. The tests check statement type codes, the rewritten SQL and
 * the extracted parameters. result flattens the type, the rewritten text and each parameter's
 * type:value into one string, and paramInfo decodes getParamInfo's SysList as a count followed by
 * two ints per parameter. The cases covered are literals that become :%qpar(n) markers, DDL that
 * keeps its text, calls reduced to a routine name plus arguments, EXEC named parameters and quote
 * errors.
 */
package com.selberix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.jdbc.preparser2.StatementTypes;

import java.sql.SQLException;

import org.junit.Test;

/**
 * The pre-parser through PreparserInterface, called as CacheStatement.preparse calls it.
 */
public class PreparserTest {

	private static PreparserInterface preparse(String sql, boolean delimitedIds, int addRowID) throws SQLException {
		PreparserInterface p = PreparserInterface.createPreparser(sql, delimitedIds, addRowID);
		p.preparse();
		return p;
	}

	/** "type statementType: sql | type:value ..." */
	private static String result(String sql) throws SQLException {
		PreparserInterface p = preparse(sql, false, 0);
		StringBuilder s = new StringBuilder("type " + p.getStatementType() + ": " + p.getPreparsedSQL() + " |");
		// getParameters is only read when the count is positive.
		if (p.getParametersCount() > 0)
			for (StatementTypes.Parameter par : p.getParameters())
				s.append(' ').append(par.type).append(':').append(par.value);
		return s.toString();
	}

	/** The count, then each (type, format) pair. */
	private static String paramInfo(PreparserInterface p) throws SQLException {
		SysList list = new SysList(false, p.getParamInfo());
		// The list is reset before it is read.
		list.reset();
		int count = list.getInt();
		StringBuilder s = new StringBuilder().append(count);
		// Each parameter has two ints; the first case reads a count of 5 and then ten values.
		for (int i = 0; i < count * 2; i++)
			s.append(',').append(list.getInt());
		return s.toString();
	}

	@Test
	public void queriesAndUpdatesGetLiteralsAsQueryParameters() throws SQLException {
		String select = "select a, 'x' from t -- note\n where b = 'it''s' /* c */ and c > 12 and d = 1.50e1 and e = ? order by 2";
		// The comments are dropped and the tokens are re-joined with single spaces. 'it''s' is
		// unescaped to it's and 1.50e1 becomes 15. The ? becomes a ?:? parameter, while ORDER BY 2
		// stays literal.
		assertEquals("type 1: select a , :%qpar(1) from t where b = :%qpar(2) and c > :%qpar(3) and d = :%qpar(4)"
				+ " and e = :%qpar(5) order by 2 | c:x c:it's c:12 c:15 ?:?", result(select));
		assertEquals("5,99,1,99,1,99,10,99,11,63,0", paramInfo(preparse(select, false, 0)));
		assertEquals("type 4: INSERT INTO t ( a , b ) VALUES ( :%qpar(1) , :%qpar(2) ) | c:-2 c:x",
				result("INSERT INTO t (a, b) VALUES (-2, 'x')"));
		// The {d ...} escape keeps its braces around the marker.
		assertEquals("type 2: UPDATE t SET a = :%qpar(1) WHERE b = {d  :%qpar(2)} | c:5 c:2020-01-02",
				result("UPDATE t SET a = 5 WHERE b = {d '2020-01-02'}"));
		assertEquals("type 2: DELETE FROM t WHERE a = :%qpar(1) | c:1", result("DELETE FROM t WHERE a = 1"));
		// With addRowID 1, %ID is added only to the outer select list. The subquery case below and
		// INSERT ... SELECT show that it is not added elsewhere.
		assertEquals("SELECT %ID , a FROM t", preparse("SELECT a FROM t", false, 1).getPreparsedSQL());
		assertEquals("SELECT %ID , a FROM t WHERE b IN ( SELECT b FROM u )",
				preparse("SELECT a FROM t WHERE b IN (SELECT b FROM u)", false, 1).getPreparsedSQL());
		// a constant that ends the statement gets its format code too
		assertEquals("2,99,10,99,1", paramInfo(preparse("SELECT a FROM t WHERE c = 5 AND b = 'x'", false, 0)));
		assertEquals("INSERT INTO t SELECT b FROM u", preparse("INSERT INTO t SELECT b FROM u", false, 1).getPreparsedSQL());
		assertEquals("type 1: SELECT a FROM t WHERE %SQLUPPER ( b ) = %SQLUPPER ( :%qpar(1) ) ORDER BY UPPER ( a ) , 2 | ?:?",
				result("SELECT a FROM t WHERE %SQLUPPER(b) = %SQLUPPER(?) ORDER BY UPPER(a), 2"));
		// With delimitedIds false, double-quoted text is taken as a string constant.
		assertEquals("type 2: UPDATE t SET a = :%qpar(1) | c:", result("UPDATE t SET a = \"\""));
	}

	@Test
	public void directStatementsKeepTheirText() throws SQLException {
		String[] sql = { "CREATE TABLE t (a INT DEFAULT 1)", "GRANT SELECT ON t TO u", "REVOKE SELECT ON t FROM u",
				"LOCK TABLE t", "ALTER TABLE t ADD b INT", "drop table t", "USE ns" };
		// The type codes match sql index by index.
		int[] type = { 10, 10, 10, 10, 9, 9, 15 };
		for (int i = 0; i < sql.length; i++) {
			PreparserInterface p = preparse(sql[i], false, 0);
			assertEquals(sql[i], type[i], p.getStatementType());
			// Even lower-case text is kept as written.
			assertEquals(sql[i], p.getPreparsedSQL());
			assertEquals("0", paramInfo(p));
		}
		// The SET OPTION type depends on the spelling, so these three are checked one by one.
		assertEquals(10, preparse("SET OPTION SYNCHRONOUS_COMMIT = 1", false, 0).getStatementType());
		assertEquals(11, preparse("set option synchronous_commit equal one", false, 0).getStatementType());
		assertEquals(13, preparse("SET OPTION BLOB_SUPPORT EQUAL ZERO", false, 0).getStatementType());
	}

	@Test
	public void callsGiveProcedureNameAndArguments() throws SQLException {
		assertEquals("type 5: p | ?:? ?:? ?:?", result("{call p(?, ?, ?)}"));
		assertEquals("type 6: f | ?:? ?:?", result("{? = call f(?)}"));
		// The empty argument between the commas gives a d: parameter, and -2 stays a single
		// constant.
		assertEquals("type 5: s.p | c:1 d: c:-2 c:a", result("CALL s.p(1,, -2, 'a')"));
		// Empty parentheses still give one d: parameter.
		assertEquals("type 5: p | d:", result("{ call p() }"));
		assertEquals("type 5: p | c:null ?:?", result("{call p(NULL, ?)}"));
		// For a call, getParamInfo has a count of 0 even with a constant argument.
		assertEquals("0", paramInfo(preparse("{call p(1)}", false, 0)));
	}

	@Test
	public void execGivesNamedParameters() throws SQLException {
		PreparserInterface p = preparse("EXEC @r = p @a = -1, @b = ? OUTPUT, @c = NULL", false, 0);
		assertEquals(6, p.getStatementType());
		assertEquals("p", p.getPreparsedSQL());
		StringBuilder s = new StringBuilder();
		for (ExecParameter e : p.getExecParams())
			s.append(e.name).append(' ').append(e.ioType).append(' ').append(e.mode).append(' ')
					.append(e.constantType).append(' ').append(e.value).append(';');
		// The fields are name, ioType, mode, constantType and value. @r gives the return slot, and
		// ? OUTPUT gives @b.
		assertEquals("r 1 0 0 null;a 0 5 1 -1;b 2 4 3 null;c 0 5 2 null;", s.toString());
		// Without a return assignment, EXEC gives type 5 instead of 6.
		assertEquals(5, preparse("execute p @a = 'x'", false, 0).getStatementType());
	}

	@Test
	public void unterminatedQuoteIsAnError() {
		// One literal is unclosed with a single quote and the other with a double quote.
		for (String sql : new String[] { "SELECT a FROM t WHERE b = 'x", "SELECT \"a FROM t" }) {
			try {
				preparse(sql, false, 0);
				fail(sql);
			} catch (SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("unmatched"));
			}
		}
	}

	@Test
	public void delimitedIdsKeepDoubleQuotedNames() throws SQLException {
		String sql = "SELECT \"a b\" FROM \"t\" WHERE \"c\" = 'x'";
		PreparserInterface p = preparse(sql, true, 0);
		// With delimitedIds true the quoted names stay in the text and only 'x' becomes a
		// parameter.
		assertEquals("SELECT \"a b\" FROM \"t\" WHERE \"c\" = :%qpar(1)", p.getPreparsedSQL());
		assertEquals(1, p.getParametersCount());
		// result preparses with delimitedIds false, so the same text yields four constants.
		assertEquals("type 1: SELECT :%qpar(1) FROM :%qpar(2) WHERE :%qpar(3) = :%qpar(4) | c:a b c:t c:c c:x", result(sql));
		assertNull(p.getExecParams());
	}
}
