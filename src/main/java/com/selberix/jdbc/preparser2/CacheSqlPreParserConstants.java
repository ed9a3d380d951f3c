/*
 * Token kind numbers and lexer state numbers for the SQL pre-parser, together with a printable
 * image for each token kind. Each kind constant doubles as an index into tokenImage, so the kind
 * values and the array order must stay in step. Kinds 1 to 8 and 11 have no named constant here,
 * yet they still hold slots in the array. The lexical state numbers reuse small integers such as
 * 0, but they are a separate numbering from token kinds.
 */
package com.selberix.jdbc.preparser2;

public interface CacheSqlPreParserConstants {

  /**
   * Kind 0 marks end of input and matches tokenImage[0], "<EOF>".
   */
  int EOF = 0;
  int SINGLE_LINE_COMMENT = 9;
  int MULTI_LINE_COMMENT = 10;
  int EOS = 12;
  /**
   * Kinds 13 through 66 are keyword tokens, and most of their images are the upper-case spelling
   * of the word.
   */
  int TT_IN = 13;
  int TT_FN = 14;
  int TT_IS = 15;
  int TT_OJ = 16;
  int TT_SET = 17;
  int TT_CALL = 18;
  int TT_DROP = 19;
  int TT_NULL = 20;
  int TT_ALTER = 21;
  int TT_GRANT = 22;
  int TT_SELECT = 23;
  int TT_UPDATE = 24;
  int TT_DELETE = 25;
  int TT_INSERT = 26;
  int TT_FROM = 27;
  int TT_WHERE = 28;
  int TT_VALUES = 29;
  int TT_OPTION = 30;
  int TT_CREATE = 31;
  int TT_REVOKE = 32;
  int TT_DEFAULT = 33;
  int TT_CAST = 34;
  int TT_LIKE = 35;
  /**
   * From here, several keyword images begin with "%", for example "%CONTAINS" for kind 36, so the
   * percent sign is part of the keyword rather than the separate PERCENT token.
   */
  int TT_CONTAINS = 36;
  int TT_CONTAINSTERM = 37;
  int TT_SQLUPPER = 38;
  int TT_STRING = 39;
  int TT_SQLSTRING = 40;
  int TT_TRUNCATE = 41;
  int BLOB_SUPPORT = 42;
  int EQUAL = 43;
  int ZERO = 44;
  int ONE = 45;
  int ON = 46;
  int TOP = 47;
  int BETWEEN = 48;
  int TT_CASE = 49;
  int TT_WHEN = 50;
  int TT_THEN = 51;
  int TT_ELSE = 52;
  int STARTSWITH = 53;
  int SYNCHRONOUS_COMMIT = 54;
  int TT_CHECKPRIV = 55;
  int TT_LOCK = 56;
  int TT_UNLOCK = 57;
  int TT_SAVEPOINT = 58;
  int TT_EXEC = 59;
  int TT_EXECUTE = 60;
  int TT_OUTPUT = 61;
  int TT_OUT = 62;
  int TT_USE = 63;
  int TT_ROUND = 64;
  /**
   * These two kinds show an image in angle brackets rather than quoted text, because they are
   * matched by a pattern instead of one fixed spelling.
   */
  int TT_ORDER = 65;
  int TT_WITH_RECOMPILE = 66;
  /**
   * Kinds 67 through 105 are operator and punctuation tokens.
   */
  int GT = 67;
  int LT = 68;
  int BANG = 69;
  int QMARK = 70;
  int PLUS = 71;
  int MINUS = 72;
  int STAR = 73;
  int SLASH = 74;
  int BSLASH = 75;
  int BIT_AND = 76;
  int POUND = 77;
  int LBRACKET = 78;
  int RBRACKET = 79;
  int DOT = 80;
  int COMMA = 81;
  int ARROW = 82;
  int EQ = 83;
  int STAR_EQ = 84;
  int EQ_STAR = 85;
  int LE = 86;
  int EG = 87;
  int NE = 88;
  int SC_OR = 89;
  int OR = 90;
  /**
   * NE, like GE below, is a pattern token, so its image reads "<NE>" rather than one operator
   * spelling.
   */
  int AND = 91;
  int NOT = 92;
  int NOT_AMP = 93;
  int NOT_BANG = 94;
  int NOT_LB = 95;
  int NOT_RB = 96;
  int NOT_GT = 97;
  int NOT_EQ = 98;
  int LPAREN = 99;
  int RPAREN = 100;
  int LBRACE = 101;
  int RBRACE = 102;
  int GE = 103;
  int SEMICOLON = 104;
  int AT = 105;
  /**
   * Kinds 106 onward are literal, identifier and character-class tokens, and their images are
   * pattern names.
   */
  int STRING_LITERAL = 106;
  int STRING_LITERAL_REQ_PROCESS = 107;
  int INTEGER_LITERAL = 108;
  int DECIMAL_LITERAL = 109;
  int FLOATING_POINT_LITERAL = 110;
  int POSITIVE_FLOATING_POINT_LITERAL = 111;
  int EXPONENT = 112;
  int SINGLE_QOUTE_STRING_LITERAL = 113;
  int SINGLE_QOUTE_STRING_LITERAL_W_DQ = 114;
  int BAD_SINGLE_QOUTE_STRING_LITERAL = 115;
  int DOUBLE_QUOTE_EMPTY_STRING = 116;
  int TS_LITERAL = 117;
  int DATE_LITERAL = 118;
  int TIME_LITERAL = 119;
  int DATATYPE = 120;
  int ARG_LESS_DT = 121;
  int ONE_ARG_DT = 122;
  int TWO_ARG_DT = 123;
  int ws = 124;
  int DOUBLE_QUOTE_STRING_LITERAL = 125;
  int BAD_DOUBLE_QUOTE_STRING_LITERAL = 126;
  int ID = 127;
  int COLON = 128;
  int LETTER = 129;
  int DIGIT = 130;
  int PERCENT = 131;
  int ALLOWED_SPECIAL = 132;
  int DOLLAR = 133;

  /**
   * Lexer state numbers: DEFAULT shares the value 0 with EOF, but the two belong to different
   * numberings.
   */
  int DEFAULT = 0;
  int IN_SINGLE_LINE_COMMENT = 1;
  int IN_MULTI_LINE_COMMENT = 2;
  int IN_FORMAL_COMMENT = 3;

  /**
   * Lookup is tokenImage[kind], for example tokenImage[TT_SELECT] with kind 23 gives "\"SELECT\"",
   * so inserting or removing an entry shifts every later kind.
   */
  String[] tokenImage = {"<EOF>",
      "\" \"",
      "\"\\t\"",
      "\"\\n\"",
      "\"\\r\"",
      "\"\\f\"",
      "\"\\u3000\"",
      "\"--\"",
      "\"/*\"",
      "<SINGLE_LINE_COMMENT>", "\"*/\"", "<token of kind 11>",
      "\"\\uffff\"", "\"IN\"", "\"FN\"", "\"IS\"", "\"OJ\"", "\"SET\"", "\"CALL\"", "\"DROP\"", "\"NULL\"", "\"ALTER\"", "\"GRANT\"", "\"SELECT\"", "\"UPDATE\"", "\"DELETE\"", "\"INSERT\"", "\"FROM\"", "\"WHERE\"", "\"VALUES\"", "\"OPTION\"", "\"CREATE\"", "\"REVOKE\"", "\"DEFAULT\"", "\"CAST\"", "\"LIKE\"", "\"%CONTAINS\"", "\"%CONTAINSTERM\"", "\"%SQLUPPER\"", "\"%STRING\"", "\"%SQLSTRING\"", "\"%TRUNCATE\"", "\"BLOB_SUPPORT\"", "\"EQUAL\"", "\"ZERO\"", "\"ONE\"", "\"ON\"", "\"TOP\"", "\"BETWEEN\"", "\"CASE\"", "\"WHEN\"", "\"THEN\"", "\"ELSE\"", "\"%STARTSWITH\"", "\"SYNCHRONOUS_COMMIT\"", "\"%CHECKPRIV\"", "\"LOCK\"", "\"UNLOCK\"", "\"SAVEPOINT\"", "\"EXEC\"", "\"EXECUTE\"", "\"OUTPUT\"", "\"OUT\"", "\"USE\"", "\"ROUND\"", "<TT_ORDER>", "<TT_WITH_RECOMPILE>", "\">\"", "\"<\"", "\"!\"", "\"?\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"\\\\\"", "\"&\"", "\"#\"", "\"[\"", "\"]\"", "\".\"", "\",\"", "\"->\"", "\"=\"", "\"*=\"", "\"=*\"", "\"<=\"", "\"=>\"", "<NE>",
      "\"||\"", "\"or\"", "\"and\"", "\"not\"", "\"not&\"", "\"not!\"", "\"not[\"", "\"not]\"", "\"not>\"", "\"not=\"", "\"(\"", "\")\"", "\"{\"", "\"}\"", "<GE>", "\";\"", "\"@\"", "<STRING_LITERAL>", "<STRING_LITERAL_REQ_PROCESS>", "<INTEGER_LITERAL>", "<DECIMAL_LITERAL>", "<FLOATING_POINT_LITERAL>", "<POSITIVE_FLOATING_POINT_LITERAL>", "<EXPONENT>", "<SINGLE_QOUTE_STRING_LITERAL>", "<SINGLE_QOUTE_STRING_LITERAL_W_DQ>", "<BAD_SINGLE_QOUTE_STRING_LITERAL>", "\"\\\"\\\"\"", "<TS_LITERAL>", "<DATE_LITERAL>", "<TIME_LITERAL>", "<DATATYPE>", "<ARG_LESS_DT>", "<ONE_ARG_DT>", "<TWO_ARG_DT>", "<ws>", "<DOUBLE_QUOTE_STRING_LITERAL>", "<BAD_DOUBLE_QUOTE_STRING_LITERAL>", "<ID>", "\":\"", "<LETTER>", "<DIGIT>", "\"%\"", "<ALLOWED_SPECIAL>", "\"$\""
  };
}
