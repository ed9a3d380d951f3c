package com.selberix.jdbc;

import java.sql.NClob;
import java.sql.SQLException;

/**
 * A LONGVARCHAR value read as an NClob.
 */
class CacheNClob extends CacheClob implements NClob {
	/**
	 * Adds only the NClob type to CacheClob.
	 */
	CacheNClob(CacheConnection conn, byte[] oref, int cursor) throws SQLException {
		super(conn, oref, cursor);
	}

}
