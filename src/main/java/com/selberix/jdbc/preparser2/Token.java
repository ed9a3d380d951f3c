package com.selberix.jdbc.preparser2;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * One pre-parser token: its kind (CacheSqlPreParserConstants) and its exact text.
 */
public class Token {

    public int kind;
    /** 1-based position of the token's first character in the statement. */
    public int beginColumn;
    /** Set by PreparserA for a token it replaces with :%qpar(n). */
    public boolean isParam;
    public char paramType;
    public int format;

    private final String image;

    Token(int kind, String image, int beginColumn) {
        this.kind = kind;
        this.image = image;
        this.beginColumn = beginColumn;
    }

    /**
     * Tokens keep their own text, so there is no static state to reset.
     */
    static void reinit() {
    }

    /**
     * Tokens keep their own text whatever its length, so this has nothing to switch.
     */
    static void setExpandable(boolean expandable) {
    }

    @Override
    public String toString() {
        return image;
    }

    /**
     * The length of a quoted literal's content.
     */
    public int getLength() throws SQLException {
        return toStringUnQuoted().length();
    }

    /**
     * The text without its enclosing quotes; doubled quotes inside stay doubled.
     */
    public String toStringUnQuoted() {
        // An image needs two characters before the ends are cut, so a lone quote comes back
        // unchanged. 'it''s' gives it''s.
        if (image.length() >= 2 && (image.charAt(0) == '\'' || image.charAt(0) == '"'))
            return image.substring(1, image.length() - 1);
        return image;
    }

    /**
     * A floating point literal in canonical form: no exponent, no trailing zeros.
     */
    public String toCanonizedFloatingPointString() {
        // "2.500" gives 2.5 and "1.5E2" gives 150. Zero is tested by sign because a stripped zero
        // can keep a scale, so "0.00" gives 0.
        BigDecimal value = new BigDecimal(image).stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }

    /**
     * The value inside a {d '...'}, {t '...'} or {ts '...'} escape.
     */
    public String getTDSValue() {
        // The value is taken between the first and last single quote, so {d 'v'} gives v.
        return image.substring(image.indexOf('\'') + 1, image.lastIndexOf('\''));
    }
}
