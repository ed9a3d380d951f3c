/*
 * Tokenizes a SQL statement for the pre-parser. A static table, built once from tokenImage, sorts
 * the quoted images into keywords and operators. getNextToken then scans the text from pos: it
 * skips blanks and comments and picks a branch by the first character, namely quotes, date/time
 * escapes, numbers, words or operators. Each token keeps its own substring and a 1-based column.
 * ReInit (called by the constructor) must set the text before any scan. pos only moves forward, so
 * tokens come out in text order until EOS, which is returned again on every later call.
 */
package com.selberix.jdbc.preparser2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Splits SQL text into tokens of the kinds in CacheSqlPreParserConstants. Keywords and operators
 * are taken from tokenImage; white space and comments are skipped; EOS ends the input.
 */
class CacheSqlPreParserTokenManager implements CacheSqlPreParserConstants {

    /** Upper-case keyword text to kind. */
    private static final HashMap<String, Integer> keywords = new HashMap<String, Integer>();
    /** Operator texts, longest first, and their kinds. */
    private static final ArrayList<String> operators = new ArrayList<String>();
    /**
     * Kept parallel to operators: the kind at index i belongs to the operator text at index i, so
     * both lists must always be inserted into at the same index.
     */
    private static final ArrayList<Integer> operatorKinds = new ArrayList<Integer>();

    static {
        // Kinds below TT_IN are never read, so only images from TT_IN onward can become keywords
        // or operators.
        for (int kind = TT_IN; kind < tokenImage.length; kind++) {
            String image = tokenImage[kind];
            // Images that do not start with a double quote name no fixed text and are skipped.
            if (image.charAt(0) != '"')
                continue;
            StringBuilder text = new StringBuilder();
            // Strips the enclosing quotes and undoes backslash escapes; for example the image
            // "\"\"" becomes the two-character text "" and is then excluded below, leaving "" to
            // the double-quote branch of getNextToken.
            for (int i = 1; i < image.length() - 1; i++) {
                char c = image.charAt(i);
                text.append(c == '\\' ? image.charAt(++i) : c);
            }
            String s = text.toString();
            // A word, optionally led by %, is stored upper-cased so that word() can look it up
            // case-insensitively.
            if (s.matches("%?[A-Za-z_]+"))
                keywords.put(s.toUpperCase(), kind);
            else if (!s.equals("\"\""))
                addOperator(s, kind);
        }
        // Extra spellings added after the table: both <> and != give NE, and >= gives GE.
        addOperator("<>", NE);
        addOperator("!=", NE);
        addOperator(">=", GE);
    }

    /**
     * Finds the first operator shorter than s and inserts before it, keeping the list sorted
     * longest first; among equal lengths the earlier-added text stays ahead. Inserting "<>" into
     * [">=", "<"] gives [">=", "<>", "<"], so operator() tries "<>" before "<".
     */
    private static void addOperator(String s, int kind) {
        int i = 0;
        while (i < operators.size() && operators.get(i).length() >= s.length())
            i++;
        operators.add(i, s);
        operatorKinds.add(i, kind);
    }

    /**
     * The statement being scanned; pos is the index of the next unread character.
     */
    private String text;
    private int pos;

    CacheSqlPreParserTokenManager(SimpleCharStream stream) {
        ReInit(stream);
    }

    /**
     * Resets pos to 0, so one manager can be reused on a new statement.
     */
    void ReInit(SimpleCharStream stream) {
        text = stream.text;
        pos = 0;
    }

    Token getNextToken() {
        skipBlanksAndComments();
        int start = pos;
        // At the end of the text, EOS has an empty image and a column one past the last character.
        if (pos >= text.length())
            return new Token(EOS, "", start + 1);
        char c = text.charAt(pos);
        int kind;
        // A doubled quote continues the literal and marks it for processing. For 'it''s', the
        // first close is found at index 3, index 4 is also a quote, the search resumes and closes
        // at 6, and pos becomes 7.
        if (c == '\'') {
            kind = STRING_LITERAL;
            pos = endOfQuote('\'', start);
            while (pos + 1 < text.length() && text.charAt(pos) == '\'' && text.charAt(pos + 1) == '\'') {
                kind = STRING_LITERAL_REQ_PROCESS;
                pos = endOfQuote('\'', pos + 1);
            }
            // With no closing quote, pos equals the text length, so the bad literal runs to the
            // end of the text.
            if (pos >= text.length())
                kind = BAD_SINGLE_QOUTE_STRING_LITERAL;
            else
                pos++;
        } else if (c == '"') {
            // Doubled double quotes are not joined; a two-character token "" is the empty form.
            pos = endOfQuote('"', start);
            if (pos >= text.length())
                kind = BAD_DOUBLE_QUOTE_STRING_LITERAL;
            else
                kind = ++pos - start == 2 ? DOUBLE_QUOTE_EMPTY_STRING : DOUBLE_QUOTE_STRING_LITERAL;
        } else if (c == '{' && (kind = dateTimeEscape()) != 0) {
            // pos has been moved past the escape
        } else if (Character.isDigit(c) || (c == '.' && isDigitAt(pos + 1))) {
            // Entered on a digit, or on a dot followed by a digit such as .5.
            kind = number();
        } else if (Character.isLetter(c) || c == '_' || ((c == '%' || c == '$') && pos + 1 < text.length() && Character.isLetter(text.charAt(pos + 1)))) {
            // % or $ starts a word only when a letter follows, so a lone % falls to operator().
            kind = word();
        } else {
            // A '{' that is not a complete date/time escape also ends up here, as an operator or
            // ALLOWED_SPECIAL.
            kind = operator();
        }
        // The image is exactly the characters consumed; the column is 1-based.
        return new Token(kind, text.substring(start, pos), start + 1);
    }

    private void skipBlanksAndComments() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c) || c == '\u3000')
                pos++;
            else if (text.startsWith("--", pos)) {
                // A -- comment runs through its newline; without one it swallows the rest of the
                // text.
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                pos = end < 0 ? text.length() : end + 2;
            } else
                return;
        }
    }

    /** The index of the quote closing the one at from, or the text length. */
    private int endOfQuote(char quote, int from) {
        // Searches from from + 1 so the opening quote itself is not found.
        int end = text.indexOf(quote, from + 1);
        return end < 0 ? text.length() : end;
    }

    private boolean isDigitAt(int i) {
        return i < text.length() && Character.isDigit(text.charAt(i));
    }

    /** {d '...'}, {t '...'} or {ts '...'}; 0, with pos unchanged, for any other '{'. */
    private int dateTimeEscape() {
        // Blanks are allowed after '{'; "ts" is tested before "t" so that {ts ...} is not read as
        // a time escape.
        int i = skipBlanks(pos + 1);
        int kind;
        if (text.regionMatches(true, i, "ts", 0, 2)) {
            kind = TS_LITERAL;
            i += 2;
        } else if (text.regionMatches(true, i, "d", 0, 1)) {
            kind = DATE_LITERAL;
            i++;
        } else if (text.regionMatches(true, i, "t", 0, 1)) {
            kind = TIME_LITERAL;
            i++;
        } else
            return 0;
        i = skipBlanks(i);
        // Returning 0 leaves pos untouched, so getNextToken falls through to its later branches
        // for the '{'.
        if (i >= text.length() || text.charAt(i) != '\'')
            return 0;
        // If the value has no closing quote, endOfQuote gives the length and i lands past the end,
        // so no escape is made.
        i = skipBlanks(endOfQuote('\'', i) + 1);
        if (i >= text.length() || text.charAt(i) != '}')
            return 0;
        pos = i + 1;
        return kind;
    }

    private int skipBlanks(int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i)))
            i++;
        return i;
    }

    /** Digits with an optional fraction and exponent; INTEGER_LITERAL when there is neither. */
    private int number() {
        // Examples: "1.5e-3" and "1." are FLOATING_POINT_LITERAL; in "2e" no digit follows the e,
        // so the token is INTEGER_LITERAL "2" and the e starts the next token.
        int kind = INTEGER_LITERAL;
        while (isDigitAt(pos))
            pos++;
        if (pos < text.length() && text.charAt(pos) == '.') {
            kind = FLOATING_POINT_LITERAL;
            pos++;
            while (isDigitAt(pos))
                pos++;
        }
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int i = pos + 1;
            if (i < text.length() && (text.charAt(i) == '+' || text.charAt(i) == '-'))
                i++;
            if (isDigitAt(i)) {
                kind = FLOATING_POINT_LITERAL;
                pos = i;
                while (isDigitAt(pos))
                    pos++;
            }
        }
        return kind;
    }

    /** A keyword, the two-word ORDER BY and WITH RECOMPILE, a not-operator, or an identifier. */
    private int word() {
        int start = pos;
        // The first character was already checked by getNextToken, which is how a leading % or $
        // is taken.
        pos++;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '$'))
            pos++;
        String word = text.substring(start, pos).toUpperCase();
        // NOT written directly before one of these characters is rescanned as an operator. If no
        // operator text matches there, only the N is consumed, as ALLOWED_SPECIAL.
        if (word.equals("NOT") && pos < text.length() && "&![]>=".indexOf(text.charAt(pos)) >= 0) {
            pos = start;
            return operator();
        }
        // ORDER BY and WITH RECOMPILE become one token covering both words and the blanks between;
        // a lone ORDER or WITH goes to the keyword lookup.
        if ((word.equals("ORDER") && secondWord("BY")) || (word.equals("WITH") && secondWord("RECOMPILE")))
            return word.equals("ORDER") ? TT_ORDER : TT_WITH_RECOMPILE;
        Integer kind = keywords.get(word);
        return kind != null ? kind : ID;
    }

    /** Moves pos past the blanks and the given word when they follow; otherwise leaves it. */
    private boolean secondWord(String second) {
        int i = skipBlanks(pos);
        int end = i + second.length();
        // At least one whitespace character must separate the words, comments do not count, and
        // the second word must not run on into a letter, digit or underscore, so "ORDER BYX" stays
        // ORDER.
        if (i == pos || !text.regionMatches(true, i, second, 0, second.length())
                || (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')))
            return false;
        pos = end;
        return true;
    }

    /** The longest operator at pos; any other single character is ALLOWED_SPECIAL. */
    private int operator() {
        // Matching ignores case, and the list is longest first, so the first hit is the longest
        // operator at pos.
        for (int i = 0; i < operators.size(); i++) {
            String op = operators.get(i);
            if (text.regionMatches(true, pos, op, 0, op.length())) {
                pos += op.length();
                return operatorKinds.get(i);
            }
        }
        // An unknown character is consumed alone, so scanning always advances.
        pos++;
        return ALLOWED_SPECIAL;
    }
}
