package com.selberix.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in server before a test class and stops it after; each class works in its own
 * namespace.
 */
abstract class StandInTest {
	/**
	 * Shared by all tests of one class; it is started afresh for each test class.
	 */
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

	/**
	 * Valid only after startServer, because the port comes from the running server.
	 */
	static String url(String namespace) {
		return "jdbc:Cache://127.0.0.1:" + server.getPort() + "/" + namespace;
	}

	static Connection connect(String namespace) throws SQLException {
		return DriverManager.getConnection(url(namespace), "_SYSTEM", "SYS");
	}

	/**
	 * A connection that writes its wire trace to the log file (the LogFile property).
	 */
	static Connection connectLogged(String url, File log) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "_SYSTEM");
		p.setProperty("password", "SYS");
		p.setProperty("LogFile", log.getPath());
		return DriverManager.getConnection(url, p);
	}
}
