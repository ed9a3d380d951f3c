package com.selberix.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in server before a test class and stops it after; each class works in its own
 * namespace.
 */
abstract class StandInTest {
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(0, "_SYSTEM", "SYS");
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	static String url(String namespace) {
		return "jdbc:Cache://127.0.0.1:" + server.getPort() + "/" + namespace;
	}

	static Connection connect(String namespace) throws SQLException {
		return DriverManager.getConnection(url(namespace), "_SYSTEM", "SYS");
	}
}
