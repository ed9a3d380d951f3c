/*
 * Registers one instance with DriverManager when the class is loaded, then turns each accepted URL
 * into a CacheConnection. connect returns null for URLs without the prefix, so DriverManager can
 * try other drivers, and otherwise splits host, port and namespace before opening the connection.
 */
package com.selberix.jdbc;

import com.selberix.util.VersionInfo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver's start: accepts jdbc:Cache://host:port/NAMESPACE and opens a CacheConnection with the
 * user and password properties.
 */
public class CacheDriver implements Driver {
	static final String URL_PREFIX = "jdbc:Cache://";

	static {
		try {
			DriverManager.registerDriver(new CacheDriver());
		} catch (SQLException e) {
			// A registration failure surfaces as an error while the class initializes.
			throw new RuntimeException(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String rest = url.substring(URL_PREFIX.length());
		int slash = rest.indexOf('/');
		// The colon is searched backwards from the slash, so the host may itself contain colons;
		// for "h:5000/NS" the colon is at 1 and the slash at 6, giving host "h", port 5000 and
		// namespace "NS".
		int colon = rest.lastIndexOf(':', slash < 0 ? rest.length() : slash);
		if (slash < 0 || colon < 0)
			throw new SQLException("Invalid URL: " + url + " (expected " + URL_PREFIX + "host:port/NAMESPACE)", "08001");
		int port;
		try {
			// An empty port, as in "h:/NS", fails parsing and becomes SQL state 08001.
			port = Integer.parseInt(rest.substring(colon + 1, slash));
		} catch (NumberFormatException e) {
			throw new SQLException("Invalid port in URL: " + url, "08001");
		}
		return new CacheConnection(rest.substring(0, colon), port, rest.substring(slash + 1), info == null ? new Properties() : info);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[] {
			new DriverPropertyInfo("user", info == null ? null : info.getProperty("user")),
			new DriverPropertyInfo("password", null),
			new DriverPropertyInfo("LogFile", info == null ? null : info.getProperty("LogFile")) };
	}

	public int getMajorVersion() {
		return VersionInfo.getMajorVersion();
	}

	public int getMinorVersion() {
		return VersionInfo.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
