/*
 * Holds the pre-parser's output in one static StringBuilder shared by every caller: clear sets its
 * length to zero, the append methods add to the end, and getString copies out the text built so
 * far.
 */
package com.selberix.jdbc.preparser2;

/**
 * The pre-parser's output text; shared state, so callers hold PreparserA's lock.
 */
public class StaticStringBuffer {

    private static final StringBuilder buffer = new StringBuilder();

    public static void clear() {
        buffer.setLength(0);
    }

    public static void append(char c) {
        buffer.append(c);
    }

    public static void append(String s) {
        buffer.append(s);
    }

    public static void append(Token t) {
        buffer.append(t.toString());
    }

    public static boolean isEmpty() {
        return buffer.length() == 0;
    }

    public static String getString() {
        return buffer.toString();
    }
}
