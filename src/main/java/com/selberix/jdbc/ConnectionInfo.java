/*
 * Holds per-connection protocol settings: the protocol version, the server charset name, whether
 * the server is Unicode, and whether doubles use IEEE format. setupLocale fixes the charset from
 * the constructor arguments, falling back to a default derived once from the platform encoding.
 * clone gives a shallow copy.
 */
package com.selberix.jdbc;

import java.io.InputStreamReader;

/**
 * A class to hold variable Connection Information concerning the Connection between a JDBC Client and a Cache Server.
 */
public final class ConnectionInfo implements Cloneable {

	int protocolVersion	= CacheConnection.CLIENT_PROTOCOL;
	String serverLocale				= "ISO8859_1";
	boolean isUnicodeServer	= false;
	static private String defaultEncoding=null;
	int sqlEmptyString			= 0;
	boolean useIEEEDouble	= true;


	static {
		try {

			// The default comes from a reader on standard input, with Cp1252 treated as ISO8859_1.
			defaultEncoding = new InputStreamReader(System.in).getEncoding();
			if(defaultEncoding.equals("Cp1252")) defaultEncoding = "ISO8859_1";

		} catch(Throwable e) {

			e.printStackTrace();

		} finally {

			// If the encoding cannot be determined, ISO8859_1 is still used.
			if(defaultEncoding==null)
				defaultEncoding = "ISO8859_1";
		}
	}

	public ConnectionInfo() {
		isUnicodeServer = true;
	}
	public ConnectionInfo(boolean supportsIEEEDouble, boolean unicode, String locale) {
		isUnicodeServer = unicode;
		useIEEEDouble  = supportsIEEEDouble;  
		setupLocale(locale);
	}

	public ConnectionInfo(int protocol, String locale, boolean unicode) {
		// A protocol of 0 or less keeps CLIENT_PROTOCOL, but because it is below 41 it also
		// disables IEEE doubles.
		if(protocol>0) protocolVersion = protocol;
		if(protocol<41)	useIEEEDouble = false;
		isUnicodeServer = unicode;
		setupLocale(locale);
	}

	private void setupLocale(String locale) {

		if(!isUnicodeServer) {
			serverLocale= locale==null? defaultEncoding:locale;
		} else {
			serverLocale = "ISO8859_1"; //bypass unicode comunications;
		}
	}

	public boolean isIEEEDoubleSupported(){
		return useIEEEDouble; 
	}
	public Object clone() {
		// Making a copy of this instance
		try {
			// Because the class implements Cloneable, Object.clone does not throw here; the catch
			// only satisfies the checked exception.
			return super.clone();
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException( e );
		}
	}
}
