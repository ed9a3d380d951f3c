package com.selberix.util;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Text forms of list values.
 */
public class ListUtil {
    /**
     * Plain decimal text without an exponent, for example 1E+3 gives "1000".
     */
    public static String toString(BigDecimal value) throws SQLException {
        // No exponent appears and trailing zeros stay, so 1.5E-2 gives 0.015 and 1.20 stays 1.20.
        return value.toPlainString();
    }
}
