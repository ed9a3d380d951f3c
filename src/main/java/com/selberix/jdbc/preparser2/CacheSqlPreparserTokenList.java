/*
 * Turns a SQL string into an ordered list of tokens using one token manager that is shared across
 * calls and built on first use. Tokenizing runs under the class lock so that concurrent callers
 * cannot reinitialise the shared manager in the middle of another scan.
 */
package com.selberix.jdbc.preparser2;

import java.util.ArrayList;

public class CacheSqlPreparserTokenList {
    
    /**
     * Created by the first createList call, then re-pointed at each new input with ReInit instead
     * of being rebuilt.
     */
    private static CacheSqlPreParserTokenManager tokenManager = null ;

    public static ArrayList createList(String buffer) {
        ArrayList list = new ArrayList();
        // The lock covers the whole scan, because the manager and Token's static settings are
        // shared by all callers.
        synchronized (CacheSqlPreparserTokenList.class) {
            SimpleCharStream charStream = new SimpleCharStream(buffer);
            if (tokenManager == null) {
                tokenManager = new CacheSqlPreParserTokenManager(charStream);
            } else {
                tokenManager.ReInit(charStream);
                Token.reinit();
            }
            Token token = null;
            Token.setExpandable(true);
            do {
                token = tokenManager.getNextToken();
                // The end-of-string token is never added, so an input with no tokens yields an
                // empty list.
                if( token.kind == CacheSqlPreParserConstants.EOS ) return list;
                if( token.kind == CacheSqlPreParserConstants.BAD_SINGLE_QOUTE_STRING_LITERAL ) break;
                if( token.kind == CacheSqlPreParserConstants.BAD_DOUBLE_QUOTE_STRING_LITERAL ) break;
                list.add(token);
            } while (true);
            // a malformed string literal ends the list but is kept as its last entry
            list.add(token);
            return list;
        }
    }

}
