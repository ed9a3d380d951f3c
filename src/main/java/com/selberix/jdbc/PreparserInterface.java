package com.selberix.jdbc;

import com.selberix.jdbc.preparser2.StatementTypes;

import java.sql.SQLException;
import java.util.List;

/**
 * The pre-parser as CacheStatement uses it: classifies one SQL string and replaces its literals
 * with :%qpar(n) references.
 */
public interface PreparserInterface {

	/**
	 * addRowID is 0 for a normal statement, 1 or 2 to add the row id column (PreparserA.setAddRowID).
	 */
	static PreparserInterface createPreparser(String sql, boolean delimitedIds, int addRowID) {
		return new Preparser(sql, delimitedIds, addRowID);
	}

	void preparse() throws SQLException;

	/** PreparserA's statement type: 0, 1, 2, 4, 5, 6, 9, 10, 11 to 14 or 15. */
	int getStatementType();

	String getPreparsedSQL();

	/** The count of (type, format) pairs, then the pairs. */
	SysList getParamInfo();

	List<ExecParameter> getExecParams();

	int getParametersCount();

	List<StatementTypes.Parameter> getParameters();
}

/**
 * Runs PreparserA's static API under its class lock and keeps a copy of the results.
 */
final class Preparser implements PreparserInterface {

	private final String sql;
	private final boolean delimitedIds;
	private final int addRowID;

	private int statementType;
	private String preparsedSQL;
	private SysList paramInfo;
	private List<ExecParameter> execParams;
	private List<StatementTypes.Parameter> parameters;

	Preparser(String sql, boolean delimitedIds, int addRowID) {
		this.sql = sql;
		this.delimitedIds = delimitedIds;
		this.addRowID = addRowID;
	}

	@SuppressWarnings("unchecked")
	public void preparse() throws SQLException {
		synchronized (PreparserA.class) {
			PreparserA.setDelimId(delimitedIds);
			PreparserA.setAddRowID(addRowID);
			PreparserA.initResult();
			// parse runs parseExec and parseCall itself; neither writes (type, format) pairs.
			PreparserA.parse(sql, false);
			statementType = PreparserA.getStatementType();
			preparsedSQL = PreparserA.getOutput();
			parameters = PreparserA.getParameters();
			execParams = PreparserA.getexecParams();
			paramInfo = new SysList();
			paramInfo.set(pairCount());
			paramInfo.append(PreparserA.getParamInfo());
		}
	}

	/**
	 * parse writes one pair for each :%qpar(n) it puts in the text, and those are its only
	 * parameters; the call forms (types 5 and 6) write no pairs.
	 */
	private int pairCount() {
		return parameters == null || statementType == 5 || statementType == 6 ? 0 : parameters.size();
	}

	public int getStatementType() {
		return statementType;
	}

	public String getPreparsedSQL() {
		return preparsedSQL;
	}

	public SysList getParamInfo() {
		return paramInfo;
	}

	public List<ExecParameter> getExecParams() {
		return execParams;
	}

	public int getParametersCount() {
		return parameters == null ? 0 : parameters.size();
	}

	public List<StatementTypes.Parameter> getParameters() {
		return parameters;
	}
}
