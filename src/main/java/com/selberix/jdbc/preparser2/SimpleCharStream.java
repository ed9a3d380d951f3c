package com.selberix.jdbc.preparser2;

/**
 * The text the token manager reads.
 */
class SimpleCharStream {

    /**
     * The whole statement; the token manager indexes into it directly.
     */
    final String text;

    SimpleCharStream(String text) {
        this.text = text;
    }
}
