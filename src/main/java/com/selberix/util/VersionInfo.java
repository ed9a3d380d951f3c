/*
 * Holds fixed driver version constants and exposes each one through a static getter without any
 * computation.
 */
package com.selberix.util;

public class VersionInfo {
    /**
     * The string is major.minor.patch.build, so 2016, 2, 0 and 707 give "2016.2.0.707", and it
     * must be edited together with the four numeric fields below.
     */
    private static final String  CLIENT_VERSION = "2016.2.0.707";
    private static final int     MAJOR_VERSION  = 2016;
    private static final int     MINOR_VERSION  = 2;   
    private static final int     BUILD_NUMBER   = 707;
    private static final int     PATCH_NUMBER   = 0;      
    private static final String  JAR_FILE_NAME  = "cachejdbc.jar";
    /**
     * The string is "major.minor" built from the two JDBC numeric fields, so all three have to
     * change together.
     */
    private static final String  JDBC_VERSION   = "4.2";
    private static final int     JDBC_MAJOR_VERSION   = 4;    
    private static final int     JDBC_MINOR_VERSION   = 2;    
    private static final String COMPILED_AT = "Wed 07/27/2016 20:00:43.07";
    
    
    /**
     * Each getter returns its constant unchanged, so callers always get the same value.
     */
    public static final String getJDBCVersion(){ return JDBC_VERSION;}
    public static final int getJDBCMajorVersion(){ return JDBC_MAJOR_VERSION;}
    public static final int getJDBCMinorVersion(){ return JDBC_MINOR_VERSION;}
    public static final int getMinorVersion(){ return MINOR_VERSION;}
    public static final int getMajorVersion(){ return MAJOR_VERSION;}
    public static final int getBuildNumber() { return BUILD_NUMBER; }
    public static final int getPatchNumber(){ return PATCH_NUMBER; }
    public static final String getClientVersion() { return CLIENT_VERSION; }
    public static final String getJarFileName() { return JAR_FILE_NAME; }
    public static final String compiledAt(){ return COMPILED_AT; }
}
