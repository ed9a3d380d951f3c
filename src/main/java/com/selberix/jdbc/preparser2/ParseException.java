package com.selberix.jdbc.preparser2;

/**
 * Thrown when the pre-parser cannot go on; PreparserA.StopException extends it.
 */
public class ParseException extends Exception {

    /**
     * It carries no message or cause; the exception type is all a caller gets.
     */
    public ParseException() {
    }
}
