package com.selberix.jdbc.preparser2;

public class Util {

    /**
     * Negates a literal's value as PreparserA's getValue gives it: an Integer, or the text of a
     * number that is kept as a String. Anything else is returned unchanged.
     */
    public static Object negate(Object value) {
        if (value instanceof Integer)
            return Integer.valueOf(-((Integer) value).intValue());
        if (value instanceof String) {
            String s = (String) value;
            // The sign is toggled on the text so the number's form is kept: "1.50" gives "-1.50"
            // and "-2" gives "2".
            return s.startsWith("-") ? s.substring(1) : "-" + s;
        }
        return value;
    }
}
