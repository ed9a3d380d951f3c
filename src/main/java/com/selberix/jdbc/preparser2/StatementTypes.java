package com.selberix.jdbc.preparser2;

/**
 * Types shared by the pre-parser and its callers.
 */
public interface StatementTypes {

    /**
     * One statement parameter found by the pre-parser: type '?' for a marker, 'c' for a literal
     * replaced by :%qpar(n) (value holds the literal's value) and 'd' for an omitted call argument.
     */
    public static class Parameter {
        public char type;
        /**
         * Public and mutable; for type 'c' this holds the literal's value.
         */
        public Object value;

        /**
         * Stores both arguments as given, without checking the type character.
         */
        public Parameter(char type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
}
