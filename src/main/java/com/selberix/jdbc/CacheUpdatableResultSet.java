package com.selberix.jdbc;

import java.sql.SQLException;

// PLACEHOLDER (issue 7)
class CacheUpdatableResultSet extends CacheResultSet {
	CacheUpdatableResultSet(CacheStatement stmt) throws SQLException {
		super(stmt);
	}
}
