/*
 * Rewrites one SQL statement into a parameterised text held in StaticStringBuffer, recording each
 * replaced literal or '?' as a Parameter and two codes per replacement in paraminfo. parse()
 * tokenises the text, then tries parseExec (EXEC/EXECUTE with named @ arguments, into execParams)
 * and parseCall (CALL or "? = CALL", into parameters). If neither applies, it sets statementType
 * from the head token and runs two passes. The first pass marks tokens to replace, and the second
 * writes the output with ":%qpar(n)" markers in their place. Every field is static, so each parse
 * overwrites the last one's results, which the getters read afterwards. setDelimId and setAddRowID
 * must be called before parse for them to take effect.
 */
package com.selberix.jdbc;

import com.selberix.jdbc.preparser2.CacheSqlPreParserConstants;
import com.selberix.jdbc.preparser2.CacheSqlPreparserTokenList;
import com.selberix.jdbc.preparser2.ParseException;
import com.selberix.jdbc.preparser2.StatementTypes;
import com.selberix.jdbc.preparser2.StaticStringBuffer;
import com.selberix.jdbc.preparser2.Token;
import com.selberix.jdbc.preparser2.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements both interfaces so that token kinds such as TT_SELECT, the Parameter type and
 * tokenImage can be used without qualification.
 */
public class PreparserA implements StatementTypes, CacheSqlPreParserConstants {

    /**
     * Named arguments of an EXEC call, filled by parseExec. It is set back to null at the start of
     * parseExec and by getexecParams, which hands the list over.
     */
    private static ArrayList<ExecParameter> execParams=null;
    /**
     * Cached decimal text for marker numbers 0 to 20, used by appendQParamToOut. Larger counts
     * fall back to String.valueOf.
     */
    private static final String intValue[] =
        { "0", "1", "2", "3", "4", "5", "6", "7",
          "8", "9", "10", "11", "12", "13", "14", "15",
          "16", "17", "18", "19", "20" };
    /**
     * When true, double-quoted strings count as identifiers: isConstant rejects them and
     * ProcessDoubleQuotedString copies them unchanged.
     */
    private static boolean delimId;
    /**
     * 0 adds nothing. Any non-zero value writes "%ID ," after a top-level SELECT, and 2 also
     * writes "%IDADDED " after ORDER.
     */
    private static int addRowID;
    /**
     * Set by parse, parseExec and parseCall, and read through getStatementType. parse resets it to
     * 0 before classifying.
     */
    private static int statementType;

    /**
     * Set to null by initResult and returned as is by getOptionName; optionValue below works the
     * same way.
     */
    private static String optionName;
    private static String optionValue;
    /**
     * Set to true at the start of every parse call; no method here sets it back to false.
     */
    private static boolean parsed;

    /**
     * Created on the first addParam. getParameters returns it and sets the field to null, and
     * initResult also clears it.
     */
    private static ArrayList<StatementTypes.Parameter> parameters;

    /**
     * Created on the first parse and emptied on later ones, not replaced. The second pass appends
     * two entries per replaced token: its paramType, then its format.
     */
    private static SysList paraminfo;

    /**
     * Incremented by each addParam and reset only by parse and initResult. Because
     * appendQParamToOut reads it after the add, the first marker is ":%qpar(1)".
     */
    private static int paramCount = 0;

    /**
     * Read by addCParam to choose between copying a constant and replacing it. initResult resets
     * it to false.
     */
    private static boolean orderEncountered = false;



    /** Parsing ODBC esc call
     */
    public static boolean parseExec(ArrayList tokens, boolean debug) {

        // Starts with no exec parameters and an empty buffer, because the procedure name is
        // written into the buffer below.
        execParams = null;
        clearBuffer();

        // parse calls this only with two or more tokens, so the first next() has an element.
        ListIterator iter = tokens.listIterator();

        // A leading '{' is stepped over, and a '{' with nothing after it rejects the call.
        Token token=(Token)iter.next();

        if (token.kind==LBRACE)
        {
            if (!iter.hasNext()) return false;

            token=(Token)iter.next();
        }

        // Only TT_EXEC or TT_EXECUTE right after the optional '{' make this a call. Any other token
        // rejects it at once.
        if(token.kind==TT_EXEC || token.kind==TT_EXECUTE)
        {
            // Set before the rest is checked, so the value stays 5 even when this method returns
            // false later.
            statementType=5;
        }
        else
            return false;

        if (!iter.hasNext()) return false;

        token=(Token)iter.next();


        // EXEC followed by SELECT, UPDATE or INSERT is rejected here, so parse can treat it as an
        // ordinary statement.
        if((token.kind==TT_SELECT) || (token.kind==TT_UPDATE) || (token.kind==TT_INSERT))
        {
            return false;

        }
        else
        {
            // Form "@name = proc": the return value is recorded as the first ExecParameter,
            // with ioType 1.
            if(token.kind==AT)
            {
                // statementType 6 marks the "@name = proc" form.
                statementType=6;

                if (!iter.hasNext())
                    return false;
                token=(Token)iter.next();

                // For a plain identifier token getValue falls to its default branch and returns
                // the token text.
                String parname=(String)getValue(token);

                ExecParameter execParam= new ExecParameter();
                execParam.ioType=1;
                execParam.name=parname;

                if(execParams==null)
                    execParams= new ArrayList <ExecParameter>();

                execParams.add(execParam);

                if (!iter.hasNext())
                    return false;
                token=(Token)iter.next();

                // Anything but '=' after the return-value name rejects the whole call.
                if(token.kind==EQ)
                {
                    if (!iter.hasNext())
                        return false;
                    token=(Token)iter.next();
                }
                else
                    return false;

            }

            // Writes the first piece of the procedure name with no space in front. The buffer is
            // empty at this point, so the output starts with the name.
            outNoSpace(token);

            // "EXEC proc" with nothing after it is accepted; execParams holds only the return
            // value, if one was given.
            if (!iter.hasNext())
                return true;
            token=(Token)iter.next();

            // Dotted name pieces (DOT separators, ID parts) are joined with no spaces.
            while(token.kind==DOT)
            {

                outNoSpace(token);

                if (!iter.hasNext())
                    break;
                token=(Token)iter.next();

                // For "EXEC a.b.c" this loop writes "a", ".", "b", ".", "c" back to back as
                // "a.b.c". A name that ends right after an ID piece is accepted.
                if(token.kind==ID)
                {
                    outNoSpace(token);
                    if (!iter.hasNext())
                        return true;
                    token=(Token)iter.next();
                }

            }

            // The semicolon and the token right after it are both passed over. If nothing follows
            // that token, the call is accepted as it stands.
            if(token.kind==SEMICOLON)
            {
                if (!iter.hasNext()) return false;
                token=(Token)iter.next();
                if (!iter.hasNext())
                    return true;
                token=(Token)iter.next();
            }

            // An optional '(' before the argument list is stepped over.
            if(token.kind==LPAREN)
            {
                if (!iter.hasNext()) return false;
                token=(Token)iter.next();
            }

            // The parameter being built. It joins execParams only when the next '@' starts another
            // one, or after the loop ends.
            ExecParameter execParam=null;

            // Each round checks the current token against the optional markers in a fixed order.
            // Unless a value branch uses continue, it then moves on one token at the bottom.
            while(true)
            {

                if (token.kind==TT_OUT || token.kind==TT_OUTPUT)
                {
                    // An output marker (TT_OUTPUT or TT_OUT) turns the current parameter into ioType 2.
                    // Mode 4 is set unless the parameter already holds a constant (mode 5).
                    if(execParam!=null)
                    {
                        execParam.ioType=2;

                        if(execParam.mode!=CacheStatement.Parameter.REPLACED_LITERAL)
                            execParam.mode=CacheStatement.Parameter.OUTPUT;
                    }
                    if (!iter.hasNext()) break;
                    token=(Token)iter.next();
                }

                // An EOF-kind token marks the current parameter as a default one. It replaces any
                // mode set earlier, including mode 5.
                if (token.kind==EOF)
                {

                    if(execParam!=null)
                    {
                        execParam.isDefault=true;
                        execParam.mode=CacheStatement.Parameter.DEFAULT_PARAMETER;
                    }

                    if (!iter.hasNext()) break;
                    token=(Token)iter.next();
                }


                // '(', '}', ',' and WITH RECOMPILE are each stepped over at most once per round,
                // in that order, before the '@' check.
                if(token.kind==LPAREN)
                {
                    if (!iter.hasNext()) break;
                    token=(Token)iter.next();
                }

                if(token.kind==RBRACE)
                {
                    if (!iter.hasNext()) break;
                    token=(Token)iter.next();
                }


                if(token.kind==COMMA)
                {
                    if (!iter.hasNext()) break;
                    token=(Token)iter.next();
                }

                if(token.kind==TT_WITH_RECOMPILE)
                {
                    if (!iter.hasNext()) break;
                    token=(Token)iter.next();
                }

                // '@' starts a new named parameter. The one in progress is saved first so that the
                // list keeps source order.
                if(token.kind==AT)
                {

                    if (!iter.hasNext()) return false;
                    token=(Token)iter.next();

                    if(execParams==null)
                        execParams= new ArrayList <ExecParameter>();

                    if(execParam!=null)
                        execParams.add(execParam);

                    execParam= new ExecParameter();
                    execParam.name=(String)getValue(token);

                    if (!iter.hasNext()) return false;
                    token=(Token)iter.next();

                    // A name that is not followed by '=' makes the whole call fail.
                    if(token.kind==EQ)
                    {
                        if (!iter.hasNext()) return false;
                        token=(Token)iter.next();
                    }
                    else
                        return false;

                    // The value after '=' decides the kind: a '?' marker gives constantType 3, a
                    // literal gives 1 with its value (negated after a '-'), and NULL gives 2.
                    boolean negative = token.kind==MINUS && iter.hasNext();
                    // The minus is consumed only when another token follows it, so a trailing '-'
                    // stays as the current token.
                    if(negative)
                        token=(Token)iter.next();
                    // The branches for '?', a literal and NULL have already read the token after
                    // the value, so each uses continue to skip the advance at the bottom.
                    if(token.kind==QMARK)
                    {
                        execParam.constantType=3;
                        if (!iter.hasNext()) break;
                        token=(Token)iter.next();
                        continue;
                    }
                    else if(isConstant(token.kind))
                    {
                        // "@n = -5" stores Util.negate applied to the Integer 5 that getValue
                        // returns.
                        execParam.value=negative ? Util.negate(getValue(token)) : getValue(token);

                        execParam.constantType=1;
                        execParam.mode=CacheStatement.Parameter.REPLACED_LITERAL;

                        if (!iter.hasNext()) break;
                        token=(Token)iter.next();
                        continue;
                    }
                    else if(token.kind==TT_NULL)
                    {
                        execParam.constantType=2;
                        execParam.mode=CacheStatement.Parameter.REPLACED_LITERAL;

                        if (!iter.hasNext()) break;
                        token=(Token)iter.next();
                        continue;
                    }

                }

                // Any other token, such as an unnamed value, is passed over without creating a
                // parameter.
                if (!iter.hasNext()) break;
                token=(Token)iter.next();

            }

            // Saves the last parameter still being built. execParams exists here, because each
            // place that creates a parameter creates the list first.
            if(execParam!=null)
                execParams.add(execParam);

            // Returns true only if at least one parameter was recorded. A call with no '@'
            // arguments returns false, so parse then tries parseCall.
            if(execParams!=null)
                return true;
            else
                return false;

        }

    }

    /** Parsing ODBC escape CALL
     */

    public static boolean parseCall(ArrayList<Token> tokens, boolean debug) {

        // Only the buffer is cleared. Parameters added here join the same list and paramCount as
        // any added earlier.
        clearBuffer();

        ListIterator iter = tokens.listIterator();

        Token token=(Token)iter.next();

        if (token.kind==LBRACE)
            token=(Token)iter.next();

        // A head other than CALL, EXEC or EXECUTE must start the "? = [CALL] proc" form, or the
        // method returns false.
        if (token.kind!=TT_CALL && token.kind!=TT_EXEC && token.kind!=TT_EXECUTE)
        {
            if(token.kind!=QMARK)
                return false;

            // The leading '?' is kept so that it becomes the first parameter once the '=' is
            // confirmed.
            Token qToken=token;
            if (!iter.hasNext()) return false;
            token=(Token)iter.next();
            if(token.kind!=EQ)
                return false;

            if (!iter.hasNext()) return false;
            token=(Token)iter.next();

            // CALL is optional after "? =".
            if(token.kind==TT_CALL)
                token=(Token)iter.next();
            statementType=6;

            // Records the return-value slot as type '?'; getValue gives "?" for a QMARK token.
            addParam('?',getValue(qToken));


        }else

        {
            // Steps past the CALL, EXEC or EXECUTE keyword to the first token of the name.
            statementType=5;
            token=(Token)iter.next();
        }

        if((token.kind==TT_SELECT) || (token.kind==TT_UPDATE) || (token.kind==TT_INSERT))
            return false;

        // Writes the name tokens back to back until a constant, '(' or '}' appears. For "{call
        // s.p(?,1)}" the output is "s.p".
        while(!isConstant(token.kind) && token.kind!=LPAREN && token.kind!=RBRACE)
        {
            outNoSpace(token);

            if (!iter.hasNext())
                break;
            token=(Token)iter.next();
        }

        // Steps past the '(' or '}' that ended the name. A constant is kept, because it is already
        // the first argument.
        if (!isConstant(token.kind) && iter.hasNext())
            token=(Token)iter.next();

        while (true)
        {
            // On ')', an empty last slot becomes a default 'd' parameter. "p(1,)" gives 'c' then
            // 'd', and "p()" gives one 'd'.
            if (token.kind==RPAREN)
            {

                // A list iterator at the index of the current token, so previous() returns the
                // token just before it.
                ListIterator iter2=tokens.listIterator(iter.nextIndex()-1);
                if (iter2.hasPrevious())
                {
                    Token token2=(Token)iter2.previous();
                    if(token2.kind==COMMA || token2.kind==LPAREN)
                    {
                        addParam('d',"");
                    }
                }

                return true;
            }

            // A non-constant last token ends the argument list without being recorded.
            if(!iter.hasNext() && !isConstant(token.kind))
                return true;

            // Commas that follow an argument are skipped at the bottom of the loop, so a comma
            // seen here marks an empty slot. "(?,,?)" records '?', 'd', '?'.
            if(token.kind==COMMA)
            {
                addParam('d',"");
                token=(Token)iter.next();

                continue;

            }


            // Each '?' argument is recorded with the value "?".
            if((token.kind==QMARK))
            {
                addParam('?',"?");

            }
            else
                if(isConstant(token.kind))
                {
                    // Looks one token back. "p(-5)" stores Util.negate applied to the Integer 5.
                    ListIterator iter2=tokens.listIterator(iter.nextIndex()-1);
                    if (iter2.hasPrevious())
                    {
                        Token token2=(Token)iter2.previous();
                        // A '-' before the constant makes the stored value negated.
                        if(token2.kind==MINUS)
                        {
                            addParam('c',Util.negate(getValue(token)));
                        }
                        else
                            addParam('c',getValue(token));
                    }
                }
                else
                    if(token.kind==TT_NULL)
                        addParam('c',getValue(token));

            // After each argument the next token is read, and a separating comma is stepped over
            // so that it is not taken for an empty slot.
            if (!iter.hasNext()) break;

            token=(Token)iter.next();

            if(token.kind==COMMA && iter.hasNext())
                token=(Token)iter.next();
        }

        return true;

    }

    /**
     * Runs the steps in a fixed order: reset, tokenise, the exec form, the call form, head
     * classification, then the two passes. The first one that succeeds ends the work.
     */
    public static void parse(String sql, boolean debug) throws SQLException {

        Token t;

        // Resets the buffer, flag, type and counter. The parameters list is not reset here;
        // getParameters or initResult empties it.
        StaticStringBuffer.clear();
        parsed=true;
        statementType=0;
        paramCount = 0;
        // The same paraminfo object is reused, so references taken from an earlier getParamInfo
        // see it emptied.
        if (paraminfo==null)
            paraminfo=new SysList();
        else
            paraminfo.clearList();



        ArrayList<Token>tokens= CacheSqlPreparserTokenList.createList(sql);

        // Debug output prints three lines: token texts, kind numbers, then kind names from
        // tokenImage.
        if (debug)
        {

            if (debug)
            {
                Iterator iter = tokens.iterator();
                while (iter.hasNext()) {
                    Token token = (Token)iter.next();
                    System.out.print(token.toString()+" ");

                }
            }

            if (debug)System.out.println();
            if (debug)
            {
                Iterator iter = tokens.iterator();
                while (iter.hasNext()) {
                    Token token = (Token)iter.next();
                    System.out.print(token.kind+" ");

                }
            }

            if (debug)System.out.println();
            if (debug)
            {
                Iterator iter = tokens.iterator();
                while (iter.hasNext()) {
                    Token token = (Token)iter.next();
                    System.out.print(tokenImage[token.kind]+" ");

                }
            }

            if (debug)System.out.println();

        }


        // With fewer than two tokens the SQL is copied unchanged and statementType stays 0.
        if(tokens.size()<2)
        {
            if (debug)
            {
                System.out.print("size < 2;  no preparsing is needed");
                System.out.println();
            }
            out(sql);
            return;
        }


        // On success the buffer holds the procedure name and getexecParams returns the arguments.
        if(parseExec(tokens, debug))
            return;

        // On success the buffer holds the procedure name and getParameters returns the argument
        // list.
        if(parseCall(tokens, debug))
            return;

        // Both attempts may have written part of a name, so the buffer is emptied before
        // classification.
        StaticStringBuffer.clear();
        //deal with '{'
        ListIterator headIter=tokens.listIterator();
        Token head=(Token)headIter.next();

        // A leading TT_EXEC or TT_EXECUTE token is dropped from the list itself before classification.
        // That changes the token list the caller passed in.
        if((head.kind==TT_EXECUTE)||(head.kind==TT_EXEC))
        {
            tokens.remove(0);
            headIter=tokens.listIterator();
            head=(Token)headIter.next();
        }

        // A '{' left at the head here was not a recognised call form and is rejected with SQLState
        // 37000.
        if(head.kind==LBRACE)
        {
            throw new SQLException ("'{' encountered at the beginning of the statement", "37000", 37000);
        }

        // These heads are copied unchanged with statementType 10, and no parameters are extracted.
        if((head.kind==TT_CREATE) || (head.kind==TT_GRANT) || (head.kind==TT_REVOKE) || (head.kind==TT_LOCK) || (head.kind==TT_UNLOCK) || (head.kind==TT_CHECKPRIV))
        {
            statementType=10;
            if (debug)
            {
                System.out.print("DDL_OTHER;  no preparsing is needed");
                System.out.println();
            }
            out(sql);
            return;
        }

        // ALTER and DROP are copied unchanged with statementType 9.
        if((head.kind==TT_ALTER) || (head.kind==TT_DROP))
        {
            statementType=9;
            if (debug)
            {
                System.out.print("DDL_ALTER_DROP;  no preparsing is needed");
                System.out.println();
            }
            out(sql);
            return;
        }
        // USE is copied unchanged with statementType 15.
        if(head.kind==TT_USE)
        {
            statementType=15;
            if (debug)
            {
                System.out.print("STMT_USE;  no preparsing is needed");
                System.out.println();
            }
            out(sql);
            return;
        }
        // A five-token statement of this form (TT_OPTION, BLOB_SUPPORT or SYNCHRONOUS_COMMIT,
        // EQUAL, then ZERO or ONE) gets statementType 11 to 14. Any other statement with this
        // head gets 10. No output is written, so getOutput() stays empty.
        if (head.kind==TT_SET)
        {
            // The two checks share one shape. BLOB_SUPPORT maps ZERO to 13 and ONE to 14, while
            // SYNCHRONOUS_COMMIT maps ZERO to 12 and ONE to 11.
            if(tokens.size()==5)
            {
                ListIterator iter=tokens.listIterator();
                t=(Token)iter.next();
                t=(Token)iter.next();
                if(t.kind==TT_OPTION)
                {
                    t=(Token)iter.next();
                    if(t.kind==BLOB_SUPPORT)
                    {
                        t=(Token)iter.next();
                        if(t.kind==EQUAL)
                        {
                            t=(Token)iter.next();
                            if(t.kind==ZERO)
                                statementType=13;
                            else
                                if(t.kind==ONE)
                                    statementType=14;
                        }
                    }

                }
            }
            if(tokens.size()==5)
            {
                ListIterator iter=tokens.listIterator();
                t=(Token)iter.next();
                t=(Token)iter.next();
                if(t.kind==TT_OPTION)
                {
                    t=(Token)iter.next();
                    if(t.kind==SYNCHRONOUS_COMMIT)
                    {
                        t=(Token)iter.next();
                        if(t.kind==EQUAL)
                        {
                            t=(Token)iter.next();
                            if(t.kind==ZERO)
                                statementType=12;
                            else
                                if(t.kind==ONE)
                                    statementType=11;
                        }
                    }
                }
            }
            // A SET head that matched neither form, or that ended in something other than ZERO or
            // ONE, falls back to 10.
            if(statementType==0)
                statementType=10;

            return;
        }
        // SELECT gives 1, UPDATE and DELETE give 2, INSERT gives 4 and CALL gives 5; a '('
        // followed by SELECT also gives 1. Any other head keeps 0, and both passes still run.
        if (head.kind==TT_SELECT)
            statementType=1;
        else
            if(head.kind==TT_UPDATE)
                statementType=2;
            else
                if(head.kind==TT_DELETE)
                    statementType=2;
                else
                    if(head.kind==TT_INSERT)
                        statementType=4;
                    else
                        if(head.kind==TT_CALL)
                            statementType=5;
                        else
                            if(head.kind==LBRACE)
                            {
                                ListIterator iter=tokens.listIterator();
                                t=(Token)iter.next();
                                t=(Token)iter.next();
                                if(t.kind==TT_CALL)
                                    statementType=5;


                            }
                            else
                                if(head.kind==LPAREN)
                                {
                                    ListIterator iter=tokens.listIterator();
                                    t=(Token)iter.next();
                                    t=(Token)iter.next();
                                    if(t.kind==TT_SELECT)
                                        statementType=1;
                                }

        // State for the first pass. inOrderBy and orderParens follow an ORDER BY clause,
        // afterDatePart waits for the argument of DATEPART, and jsonDepth tracks parentheses of a
        // name containing JSON_ or _JSON.
        boolean inSelectList = false;
        boolean inOrderBy = false;
        int orderParens = 0;
        boolean afterDatePart = false;
        int jsonDepth = 0;
        if (statementType==1) inSelectList=true;


        //Double-pass conversion: first ---parameters

        ListIterator iter = tokens.listIterator();
        // The first pass writes nothing. It only sets isParam, paramType and format on the tokens
        // that the second pass will replace.
        while (iter.hasNext())
        {

            t=(Token)iter.next();

            // Every '?' outside the special groups below becomes a '?' parameter.
            if(t.kind==QMARK)
            {
                t.isParam=true;
                t.paramType='?';
                continue;
            }

            // A token whose kind lies between TT_SQLUPPER and TT_TRUNCATE starts a scan of the
            // parenthesised group after it. If the next token is not '(', parenLevel stays 0 and
            // the scan ends after that one token.
            if((t.kind<=TT_TRUNCATE)&&(t.kind>=TT_SQLUPPER))
            {
                // Counts depth inside the group. The scan ends on the ')' that closes depth 1.
                int parenLevel=0;
                while (iter.hasNext())
                {

                    t=(Token)iter.next();

                    // After a comma at depth 1, the next literal (STRING_LITERAL to TIME_LITERAL) is
                    // renamed to ID. That keeps it out of isConstant and out of parameterisation.
                    // Nested parentheses are counted so the search stops at the first depth-1
                    // literal or closing parenthesis.
                    if(parenLevel==1 && t.kind==COMMA)
                    {
                        while (iter.hasNext())
                        {
                            t=(Token)iter.next();
                            if((t.kind>=STRING_LITERAL)&&(t.kind<=TIME_LITERAL))
                            {
                                t.kind=ID;
                                if(parenLevel==1)
                                    break;
                            }
                            else
                                if(t.kind==LPAREN)
                                {
                                    parenLevel++;
                                    continue;
                                }
                                else
                                    if(t.kind==RPAREN)
                                    {
                                        parenLevel--;
                                        if(parenLevel<=1)
                                            break;
                                    }
                                    else
                                        if(t.kind==QMARK)
                                        {
                                            t.isParam=true;
                                            t.paramType='?';
                                        }

                        }
                    }
                    else
                    if(t.kind==LPAREN)
                        parenLevel++;
                    else
                        if(t.kind==RPAREN)
                        {
                            if(parenLevel==1)
                                break;
                            parenLevel--;
                        }
                        else
                            if(isConstant(t.kind))
                            {

                                // Literal format comes from length: below 32 gives 1, below 128
                                // gives 2, below 512 gives 3, and anything longer gives 4. A
                                // 40-character string gets 2, INTEGER gets 10, FLOAT gets 11, and
                                // other constants keep their format.
                                if((t.kind==STRING_LITERAL)||(t.kind==SINGLE_QOUTE_STRING_LITERAL)||(t.kind==STRING_LITERAL_REQ_PROCESS) || (t.kind==DOUBLE_QUOTE_STRING_LITERAL))
                                    if(t.getLength()<32)
                                    {
                                        t.format=1;
                                    }
                                    else
                                        if(t.getLength()<(128))
                                        {
                                            t.format=2;
                                        }
                                        else
                                            if(t.getLength()<(512))
                                            {
                                                t.format=3;
                                            }
                                            else
                                            {
                                                t.format=4;
                                            }
                                    else
                                        if(t.kind==INTEGER_LITERAL)
                                        {
                                            t.format=10;
                                        }
                                        else
                                            if(t.kind==FLOATING_POINT_LITERAL)
                                            {
                                                t.format=11;
                                            }


                                // Marks constants inside the group's first argument for
                                // replacement.
                                t.isParam=true;
                                t.paramType='c';
                            }
                            else
                                if(t.kind==QMARK)
                                {
                                    t.isParam=true;
                                    t.paramType='?';
                                }

                    if(parenLevel==0)
                        break;
                }
                // The outer loop resumes after the group, so its tokens skip the checks below.
                continue;

            }

            // FROM closes the select list.
            if(t.kind==TT_FROM)
            {
                inSelectList=false;
                continue;
            }
            // ORDER starts ORDER BY tracking with a fresh parenthesis count.
            if(t.kind==TT_ORDER)
            {
                inOrderBy=true;
                orderParens=0;
                continue;
            }
            // DATATYPE tokens are passed over without any check.
            if(t.kind==DATATYPE)
            {
                 continue;
            }

            if((t.kind==RPAREN))
            {
                // Only a ")" of no parenthesis opened inside ORDER BY (a subquery's end) ends it.
                if(inOrderBy && orderParens-- == 0)
                  inOrderBy=false;
                // jsonDepth starts at 1 on the function name, rises with each "(" and falls on
                // ")"; the ")" that closes the function returns it to 0.
                if(jsonDepth>1)
                    jsonDepth--;
                if(jsonDepth==1)
                    jsonDepth=0;
            }
            if(t.kind==LPAREN && jsonDepth>0)
            {
                jsonDepth++;
            }
            // Counting '(' inside ORDER BY lets the ')' check above tell a nested group from the
            // ')' that ends a subquery. Below, NULL is only considered when statementType is not
            // 1.
            if(t.kind==LPAREN && inOrderBy)
                orderParens++;

            //skip numeric ORDER BY colNo
            if((isConstant(t.kind)&&(!inOrderBy || (t.kind!=INTEGER_LITERAL))) || ((t.kind==TT_NULL) && (statementType!=1)))
            {
                // The first constant after DATEPART is relabelled as ID (the datepart name),
                // so it is never replaced by a parameter.
                if(afterDatePart)
                {
                    t.kind=ID;
                    afterDatePart=false;
                    continue;
                }
                // jsonDepth is above 1 for every token inside the function's parentheses. After
                // "JSON_OBJECT(" it is 2, so a key such as 'k' becomes ID and stays literal.
                if(jsonDepth>1)
                {
                    t.kind=ID;
                    continue;
                }
                // Looks ahead with a second iterator and leaves iter on the current constant. The
                // last token of the statement is handled in the else branch below.
                if (iter.hasNext())
                {

                    ListIterator iter1 = tokens.listIterator(iter.nextIndex());

                    Token t1=(Token)iter1.next();

                    // Checks for "const IS NOT NULL" or "IS NOT" followed by a constant.
                    if(t1.kind==TT_IS && iter1.hasNext())
                    {
                        t1=(Token)iter1.next();
                        if(t1.kind==NOT && iter1.hasNext())
                        {
                            t1=(Token)iter1.next();
                            // A NULL or a constant after IS NOT skips all three
                            // tokens without parameterising them.
                            if ((t1.kind==TT_NULL) || isConstant(t1.kind))
                            {
                                if (!iter1.hasNext())
                                    break;
                                // Moves iter past the third token, so the loop resumes after the
                                // whole group. If nothing follows it, the first pass ends.
                                iter=tokens.listIterator(iter1.nextIndex());
                                continue;
                            }
                        }

                    }

                    // constant compared with another constant
                    if(isOp(t1.kind) && ((t1.kind==NE) || (t1.kind==GE) || (t1.kind==LE) || (t1.kind==GT) || (t1.kind==LT) || (t1.kind==EQ)) && iter1.hasNext())
                    {
                        // "1 = 1" or "5 <> NULL" leaves both sides literal, and iter resumes after
                        // the second operand.
                        t1=(Token)iter1.next();
                        if ((t1.kind==TT_NULL) || isConstant(t1.kind))
                        {
                            if (!iter1.hasNext())
                            {
                                break;
                            }
                            iter=tokens.listIterator(iter1.nextIndex());
                            continue;
                        }
                    }



                    // Constant followed by NOT IN, or IN alone, then a
                    // parenthesised list made only of constants and commas. The whole group is
                    // skipped and left literal. With NOT the token right after it is skipped
                    // unseen, and an IN in the next slot rejects the match.
                    if((t1.kind==NOT) || (t1.kind==TT_IN))
                    {
                    	 ListIterator iter2 = tokens.listIterator(iter1.nextIndex());

                         boolean matches=true;
                         Token t2=null;
                         if(t1.kind==NOT)
                         {
                        	 iter2.next();

                        	 if (iter2.hasNext())
                             {
                        		 t2=(Token)iter2.next();
                        		 if(t2.kind==TT_IN)
                            	 matches=false;
                             }
                             else
                                 matches=false;
    					}
                         // The list must start with '('. For "5 IN (1,2)" the 5, the 1 and the 2
                         // all stay literal.
                         if(matches && iter2.hasNext())
                         {
                        	 t2=(Token)iter2.next();
                             if(t2.kind!=LPAREN)
                             {
                                matches=false;
                             }
                         }

                         // accept only a list of constants
                         while(matches && iter2.hasNext())
                         {
                        	 t2=(Token)iter2.next();
                        	 if(t2.kind==RPAREN)
                        	 {
                        		 break;
                            }

                            if (t2.kind!=COMMA && !isConstant(t2.kind))
                            {
                            	matches=false;
                            	break;
                            }
                         }
                         // On a match the loop resumes after ')'. If the list runs to the end of
                         // the statement, the first pass ends.
                         if(matches)
                         {
                           if (iter2.hasNext())
                           {
                               iter=tokens.listIterator(iter2.nextIndex());
                               continue;
                           }
                           break;
                         }


                    }

                    // A constant followed by ')' may be alone in parentheses, so the token before
                    // it is examined.
                    if((t1.kind==RPAREN))
                    {
                        // Positioned at the current constant, so previous() returns the token
                        // before it.
                        ListIterator iter2 = tokens.listIterator(iter.nextIndex()-1);
                        if (iter2.hasPrevious())
                        {
                            Token t2=(Token)iter2.previous();

                            //skip negative numbers
                            if((t2.kind==MINUS) && (iter2.hasPrevious()))
                            {
                                t2=(Token)iter2.previous();
                            }
                            if(t2.kind==LPAREN)
                            {
                                if(iter2.hasPrevious())
                                {
                                    t2=(Token)iter2.previous();
                                }
                                // After these keywords a "(const)" stays literal, for example the
                                // 10 in "TOP (10)" or the 1 in "WHERE (1)".
                                if((t2.kind==TOP) || (t2.kind==TT_SELECT) || (t2.kind==TT_LIKE) || (t2.kind==TT_WHERE) || (t2.kind==ON) || (t2.kind==AND) || (t2.kind==OR) || (t2.kind==NOT) || (t2.kind==BETWEEN) || (t2.kind==STARTSWITH) || (t2.kind==TT_CASE) || (t2.kind==TT_WHEN) || (t2.kind==TT_ELSE))
                                {
                                    iter=tokens.listIterator(iter1.nextIndex());
                                    continue;
                                }
                                // The condition passes for any token before '(' other than IN,
                                // CONTAINS, SQLUPPER, CONTAINSTERM or an ID. After IN, the others
                                // or an ID such as "f(5)", the constant falls through and is
                                // replaced.
                                if((t2.kind!=TT_IN) && (t2.kind!=TT_CONTAINS) && (t2.kind!=TT_SQLUPPER) && (t2.kind!=TT_CONTAINSTERM) && ((t2.kind!=ID) || (delimId && (t2.kind!=DOUBLE_QUOTE_STRING_LITERAL) && (t2.kind!=ID))) && iter1.hasNext())
                                {
                                    ListIterator iter3 = tokens.listIterator(iter1.nextIndex());
                                    Token t3=(Token)iter3.next();
                                    // In "x*(2) = 4" the 2 and the 4 both stay literal, and iter
                                    // resumes after the 4.
                                    if(((t3.kind==NE) || (t3.kind==GE) || (t3.kind==LE) || (t3.kind==GT) || (t3.kind==LT) || (t3.kind==EQ)) && iter3.hasNext())
                                    {
                                        t3=(Token)iter3.next();
                                        if(isConstant(t3.kind))
                                        {
                                            iter=tokens.listIterator(iter3.nextIndex());
                                            continue;
                                        }
                                    }
                                    // Without a following comparison the constant stays literal,
                                    // and iter resumes after ')'.
                                    iter=tokens.listIterator(iter1.nextIndex());
                                    continue;
                                }
                            }
                        }
                    }

                	if(t.kind!=TT_NULL)
                	{

                        iter1 = tokens.listIterator(iter.nextIndex()-2);

                        ListIterator iter2 = tokens.listIterator(iter.nextIndex());

                        // A non-NULL constant that reaches this point gets the same format codes
                        // as in the group scan and becomes a 'c' parameter.
                        if(t.kind==STRING_LITERAL || t.kind==SINGLE_QOUTE_STRING_LITERAL || t.kind==STRING_LITERAL_REQ_PROCESS || t.kind==DOUBLE_QUOTE_STRING_LITERAL)
                        {

                        if(t.getLength()<32)
                        {
                            t.format=1;
                        }
                        else
                            if(t.getLength()<(128))
                            {
                                t.format=2;
                            }
                            else
                                if(t.getLength()<(512))
                                {
                                    t.format=3;
                                }
                                else
                                {
                                    t.format=4;
                                }
                        }

                        if(t.kind==INTEGER_LITERAL)
                        {
                            t.format=10;
                        }
                        if(t.kind==FLOATING_POINT_LITERAL)
                        {
                            t.format=11;
                        }
                        t.isParam=true;
                        t.paramType='c';
                        continue;

                	}
                    // nextIndex()-2 is the token just before the current one. NULL right after
                    // IS or NOT stays literal.
                    iter1 = tokens.listIterator(iter.nextIndex()-2);

                    // Reads the token just before the current NULL.
                    t1=(Token)iter1.next();
                    if((t1.kind==TT_IS) || (t1.kind==NOT))
                        continue;

                    // Any other NULL is replaced by a 'c' parameter whose value is null.
                    t.isParam=true;
                    t.paramType='c';
                }
                else
                {
                    // The statement's last token. A constant gets its format code as above; the
                    // same IS / NOT exclusion as above applies.
                    if(t.kind==STRING_LITERAL || t.kind==SINGLE_QOUTE_STRING_LITERAL || t.kind==STRING_LITERAL_REQ_PROCESS || t.kind==DOUBLE_QUOTE_STRING_LITERAL)
                        t.format = t.getLength()<32 ? 1 : t.getLength()<128 ? 2 : t.getLength()<512 ? 3 : 4;
                    if(t.kind==INTEGER_LITERAL)
                        t.format=10;
                    if(t.kind==FLOATING_POINT_LITERAL)
                        t.format=11;
                    // For the last token, nextIndex() equals the list size, so size minus 2 is the
                    // index of the token before it.
                    ListIterator iter1 = tokens.listIterator(iter.nextIndex()-2);

                    Token t1=(Token)iter1.next();
                    if((t1.kind==TT_IS) || (t1.kind==NOT))
                        continue;

                    t.isParam=true;
                    t.paramType='c';
                }
            }

            // IDs switch on the DATEPART and JSON tracking used by the constant checks above.
            if(t.kind==ID)
            {
                String name=t.toString();
                if(name.equalsIgnoreCase("DATEPART"))
                    afterDatePart=true;
                // "JSON_ARRAY" raises jsonDepth to 1 and the '(' after it raises it to 2. "JSONX"
                // matches neither pattern and raises nothing.
                if(name.toUpperCase().contains("JSON") && (name.toUpperCase().contains("JSON_") || name.toUpperCase().contains("_JSON")))
                    jsonDepth++;
            }

        }  //end ONE PASS processing
        // BEGIN SECOND PASS PROCESSING
        iter = tokens.listIterator();
        // The second pass builds the output. Marked tokens become ":%qpar(n)" markers and every
        // other token is copied with one separating space.
        while (iter.hasNext())
        {
            t=(Token)iter.next();
            //convert negative constants right here

            if((t.kind==MINUS)&&(iter.hasNext()))
            {
                // Peeks at the token after the '-' without moving iter.
                ListIterator iter2=tokens.listIterator(iter.nextIndex());
                Token t3=(Token)iter2.next();

                if (t3.isParam)
                {
                   if(t3.paramType=='c')
                   {
                     // previousIndex() is the index of the '-', so previous() on the new iterator
                     // gives the token before the sign.
                     if (iter.hasPrevious())
                     {
                        iter2=tokens.listIterator(iter.previousIndex());
                        Token t2=(Token)iter2.previous();
                        // A '-' after ',' or '(' is a sign. "(-5" writes "(" and " :%qpar(1)" and
                        // stores the negated 5. After an operator such as "= -5" the '-' is copied
                        // and only the 5 is replaced.
                        if((t2.kind==COMMA) || (t2.kind==LPAREN))
                        {
                           // Consumes the constant so that the main loop does not replace it a
                           // second time.
                           t2=(Token)iter.next();
                           addParam('c',Util.negate(getValue(t2)));
                           appendQParamToOut(t3.kind);
                           paraminfo.set(t2.paramType);
                           paraminfo.set(t2.format);
                           continue;
                        }
                     }
                   }
                 }
            }

            // The marker number comes from paramCount after the add. paraminfo gets the type, then
            // the format set in the first pass.
            if(t.isParam)
            {
                addQParam(t.paramType,t);
                paraminfo.set(t.paramType);
                paraminfo.set(t.format);
                continue;
            }
            // Unterminated quotes fail the whole parse and report the token's begin column.
            if(t.kind==BAD_SINGLE_QOUTE_STRING_LITERAL)
                throw new SQLException ("unmatched single quote in position "+t.beginColumn);

            if (t.kind==BAD_DOUBLE_QUOTE_STRING_LITERAL)
                throw new SQLException ("unmatched double quote in position "+t.beginColumn);


            // Copies the token after a single space, or with none when the buffer is empty.
            out(t);

            // After SELECT, "%ID ," is inserted when addRowID is non-zero, so the row ID
            // becomes the first select column of a query. A SELECT right after a "(" inside the
            // statement is a subquery and gets none.
            if (t.kind==TT_SELECT && statementType==1 && (iter.previousIndex()<2 || tokens.get(iter.previousIndex()-1).kind!=LPAREN)) appendRowId();

            // With addRowID 2, "ORDER BY" becomes "ORDER %IDADDED  BY", with two spaces before BY.
            if (t.kind==TT_ORDER) appendIdAdded();

        } // while
    }

    public static void main(String[] args) {
    }

    /**
     * Resets the buffer, option fields, type, parameters, count and ORDER flag. paraminfo,
     * execParams and parsed keep their values.
     */
    public static void initResult() {
        StaticStringBuffer.clear();
		optionName = null;
		optionValue = null;
		statementType = 0;
        parameters = null;
        paramCount = 0;
        orderEncountered = false;
    }

    /**
     * @return Information about the parameters in the statement
     */
    public static SysList getParamInfo() {
        return paraminfo;
    }


    public static void setDelimId(boolean val) {
        delimId = val;
    }

    public static void setAddRowID(int val) {
        addRowID = val;
    }

    public static int getStatementType() {
        return statementType;
    }

    public static String getOptionName() {
        return optionName;
    }

    public static String getOptionValue() {
        return optionValue;
    }

    public static int getParamCount() {
        // Counts the list, not paramCount, so it returns 0 after getParameters has handed the list
        // over.
        if (parameters == null) return 0;
        else return parameters.size();
    }

    /**
     * @return List of parameters found in the SQL statement.
     */
    public static List getParameters() {
        // Hands the list to the caller and clears the field, so a second call returns null.
        List ret = parameters;
        parameters = null;
        return ret;
    }

    public static ArrayList<ExecParameter> getexecParams()
   {   ArrayList<ExecParameter> ret = execParams;
       execParams=null;
       return ret;
   }

    public static boolean isParsed() {
        return parsed;
    }

    public static String getOutput() {
        return StaticStringBuffer.getString();
    }


    /**
     * Separates words with one space but never starts the buffer with one.
     */
    private static void out(String text) {
        if (!StaticStringBuffer.isEmpty()) StaticStringBuffer.append(' ');
        StaticStringBuffer.append(text);
    }

    private static void out(Token t) {
        if (!StaticStringBuffer.isEmpty()) StaticStringBuffer.append(' ');
        StaticStringBuffer.append(t);
    }

    /**
     * Used for procedure names, whose pieces must stay joined.
     */
    private static void outNoSpace(Token t) {
        StaticStringBuffer.append(t);
    }

    private static void clearBuffer() {
        StaticStringBuffer.clear();
    }


    /**
     * The list is created on first use. paramCount grows with every call, including those made by
     * parseExec and parseCall.
     */
    private static void addParam(char type, Object value) {
        if (parameters == null) parameters = new ArrayList<StatementTypes.Parameter>();
        parameters.add(new StatementTypes.Parameter(type, value));
        paramCount++;
    }

    /**
     * The value is recorded first, so the marker written next carries the new count.
     */
    private static void addQParam(char type,Token t) {
        addParam(type, getValue(t));
        appendQParamToOut(t.kind);
    }



    /**
     * For a date literal as the third parameter the text appended is " {d  :%qpar(3)}". Time and
     * timestamp literals use {t and {ts, and other kinds get only " :%qpar(3)".
     */
    private static void appendQParamToOut(int kind) {
        if (kind == TIME_LITERAL) {
            StaticStringBuffer.append(" {t ");
        }
        if (kind == DATE_LITERAL) {
            StaticStringBuffer.append(" {d ");
        }
        if (kind == TS_LITERAL) {
            StaticStringBuffer.append(" {ts ");
        }
        StaticStringBuffer.append(" :%qpar(");
        // Counts 0 to 20 use the cached text, and 25 is written through String.valueOf as "25".
        if (paramCount < intValue.length) {
            StaticStringBuffer.append(intValue[paramCount]);
        }
        else {
            StaticStringBuffer.append(String.valueOf(paramCount));
        }
        StaticStringBuffer.append(')');
        if((kind == TIME_LITERAL) || (kind == DATE_LITERAL) || (kind == TS_LITERAL)) StaticStringBuffer.append("}");
    }





    private static Object getValue(Token t) {
        if(t==null) return null;
        // NULL gives null and '?' gives "?". Quoted literals lose their quotes, and
        // STRING_LITERAL_REQ_PROCESS also collapses doubled single quotes. Date and time literals
        // use getTDSValue, and other kinds return their token text.
        switch (t.kind) {
            case TT_NULL:
                return null;
            case QMARK:
            	return "?";
            case STRING_LITERAL:
            case DOUBLE_QUOTE_EMPTY_STRING:
            case DOUBLE_QUOTE_STRING_LITERAL:
                return t.toStringUnQuoted();
            case STRING_LITERAL_REQ_PROCESS:
                return replaceDoubleQuotes(t.toStringUnQuoted());
            case INTEGER_LITERAL:
            {
                String text = t.toString();
                // Text longer than the 11 characters of "-2147483648" cannot be an int and is
                // returned as text. "+42" becomes the Integer 42, and "9999999999" overflows and
                // is returned as its text.
                if (text.length() > 11) return text;
                try {
                    if (text.charAt(0)=='+') text = text.substring(1);
                    return Integer.valueOf(text);
                }
                catch (NumberFormatException x) {
                    return text;
                }
            }
            case FLOATING_POINT_LITERAL:
                return t.toCanonizedFloatingPointString();
            case TS_LITERAL:
            case DATE_LITERAL:
            case TIME_LITERAL:
                return t.getTDSValue();

            default:
                return t.toString();
        }
    }

    private static String replaceDoubleQuotes(String input)
    {
      // Copies the characters one at a time into a new buffer of the input's length.
      StringBuffer sb = new StringBuffer(input.length());
      for (int i=0; i<input.length(); i++)
      {
         char c = input.charAt(i);
         // A doubled quote '' keeps one quote: "it''s" becomes "it's". A quote as the last
         // character stays.
         if ((c=='\'')&&(i+1<input.length())&&(input.charAt(i+1)=='\''))
            i++;
         sb.append(c);
      }
      return sb.toString();
    }

    private static void addCParam(Token t) {
    	// Once orderEncountered is set, constants are copied into the output; before that they
    	// become 'c' parameters.
    	if (orderEncountered)
    	{
            out(t);
    	}
    	else
    	{
            addQParam('c',t);
    	}
    }

    private static void appendRowId() {
        // Writes "%ID ," as a separate word, so "SELECT a" becomes "SELECT %ID , a".
        if (addRowID != 0) out("%ID ,");
    }

    private static void appendIdAdded() {
        if (addRowID == 2) out("%IDADDED ");
    }

    //===========
    // utilities

    public static boolean isOp(int kind) {
        // Returns true for the listed comparison, arithmetic and logical operator kinds, and false
        // for anything else.
        switch (kind) {
            case EQUAL:
            case GT:
            case LT:
            case PLUS:
            case MINUS:
            case STAR:
            case SLASH:
            case BSLASH:
            case LE:
            case EG:
            case NE:
            case SC_OR:
            case OR:
            case AND:
            case NOT:
            case NOT_AMP:
            case NOT_BANG:
            case NOT_LB:
            case NOT_RB:
            case NOT_GT:
            case NOT_EQ:
            case GE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isConstant(int kind) {
        // When delimited identifiers are on, DOUBLE_QUOTE_STRING_LITERAL is an identifier and not a constant.
        if (delimId && kind == DOUBLE_QUOTE_STRING_LITERAL) return false;
        // Covers string, numeric and date/time literal kinds. NULL is not one of them, so callers
        // test TT_NULL separately.
        switch (kind) {
            case STRING_LITERAL:
            case STRING_LITERAL_REQ_PROCESS:
            case INTEGER_LITERAL:
            case DECIMAL_LITERAL:
            case FLOATING_POINT_LITERAL:
            case POSITIVE_FLOATING_POINT_LITERAL:
            case EXPONENT:
            case SINGLE_QOUTE_STRING_LITERAL:
            case SINGLE_QOUTE_STRING_LITERAL_W_DQ:
            case DOUBLE_QUOTE_EMPTY_STRING:
            case TS_LITERAL:
            case DATE_LITERAL:
            case TIME_LITERAL:
            case DOUBLE_QUOTE_STRING_LITERAL:
                return true;
            default:return false;
        }
    }

    private static void ProcessDoubleQuotedString(Token t) {
        // With delimId set the string is copied as an identifier; otherwise addCParam decides
        // whether to copy or replace it.
        if (delimId) {
            out(t);
        }
        else addCParam(t);
    }

    private static void stop() throws StopException {
        // Throws StopException, which as a ParseException can be caught with the preparser's other
        // parse errors.
        throw new StopException();
    }

    /**
     * A ParseException subtype with no members of its own, thrown only by stop().
     */
    public static class StopException extends ParseException {
    }

}
