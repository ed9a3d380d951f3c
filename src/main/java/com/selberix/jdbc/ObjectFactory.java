package com.selberix.jdbc;

import java.sql.SQLException;

/**
 * Turns a serialized server object into a Java object.
 */
interface ObjectFactory {
	Object deserialize(SysList list) throws SQLException;
}
