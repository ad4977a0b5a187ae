/*
 * Splits a statement string into tokens and lets the SQL parsers peek at, test and consume one
 * token at a time. StringTokenizer returns every delimiter as its own one-character token. The
 * current token is kept both as written and upper-cased, and a single pushed-back token is read
 * before the tokenizer. The test and is methods look, tokenEquals consumes only on a match, the
 * get methods consume, and the check methods throw through ErrorMsg. Most advancing skips blanks,
 * and CR, NL and tab count as a blank.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionLOWER;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionUPPER;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.StringTokenizer;

//=====================================================================
class CommandTokenizer
//=====================================================================
{
  // Instance variables:
  //
  private boolean   m_wasSpecialIdentifier = false;
  /**
   * Null at end of input; m_currUpperToken is its upper-case form, or a blank for CR, NL and tab.
   */
  private String    m_currToken = null;
  /**
   * One-token pushback slot, filled only by tryGetSQLFunction; nextToken, getIdentifier and
   * tryGetStringLiteral read it before the tokenizer.
   */
  private String    m_nextToken = null;
  private String    m_currUpperToken = null;
  private StringTokenizer m_tokenizer;

  static final String APOSTROPHE = "'";
  static final String BLANK = " ";
  static final String CARRIAGE_RETURN = "\r";
  static final String CLOSE_PARENTHESIS = ")";
  static final String COMMA = ",";
  static final String DOT = ".";
  static final String NEWLINE = "\n";
  static final String OPEN_PARENTHESIS = "(";
  static final String PARAM_SYMBOL = "?";
  static final String QUOTATION_MARK = "\"";
  static final String TAB = "\t";

  /**
   * Each character here is a separate delimiter. So <= arrives as < then =, and 12.5 arrives as
   * 12, . and 5; getCompareOperator and tryGetNumberObject reassemble these.
   */
  private static final String DELIMITER_LIST = APOSTROPHE +
                                               BLANK +
                                               CARRIAGE_RETURN +
                                               CLOSE_PARENTHESIS +
                                               COMMA +
                                               DOT +
                                               NEWLINE +
                                               OPEN_PARENTHESIS +
                                               PARAM_SYMBOL +
                                               QUOTATION_MARK +
                                               TAB +
                                               "=><!";

  /**
   * Codes returned by getCompareOperator; getOperator turns them back into SQL text and
   * getInverseOp mirrors them.
   */
  static final byte OP_UNDEF = 0;
  static final byte OP_EQUAL = 1;
  static final byte OP_NOT_EQUAL = 2;
  static final byte OP_GREATER = 3;
  static final byte OP_GREATER_EQUAL = 4;
  static final byte OP_LESS = 5;
  static final byte OP_LESS_EQUAL = 6;
  static final byte OP_IN = 7;
  static final byte OP_NOT_IN = 8;
  static final byte OP_LIKE = 9;
  static final byte OP_NOT_LIKE = 10;
  static final byte OP_IS_NULL = 11;
  static final byte OP_IS_NOT_NULL = 12;


  /**
   * Primes the first non-blank token, so hasMore is false for an empty or all-blank line.
   */
  CommandTokenizer(String inputLine)
  {
    // note: The tokenizer also returns each delimiter as a token,
    //       i.e. these characters are not omitted:
    m_tokenizer = new StringTokenizer(inputLine,DELIMITER_LIST,true);
    nextTokenSkipBlanks();
  }

  /**
   * Splits only at the given characters, so the single-character checks below can match only the
   * characters this set includes.
   */
  CommandTokenizer(String inputLine,String delimiters)
  {
    m_tokenizer = new StringTokenizer(inputLine,delimiters,true);
    nextTokenSkipBlanks();
  }

  void checkCloseParenthesis()
    throws SQLException
  {
    checkToken(CLOSE_PARENTHESIS);
  }

  void checkCommaSymbol()
    throws SQLException
  {
    checkToken(COMMA);
  }

  void checkDotSymbol()
    throws SQLException
  {
    checkToken(DOT);
  }

  /**
   * Collects the rest with nextToken rather than the blank-skipping step, so the message shows the
   * leftover text with its spacing.
   */
  void checkEndOfStatement()
    throws SQLException
  {
    if (hasMore())
    {
      String rest = "";
      while (hasMore())
      {
        rest += m_currToken;
        nextToken();
      }

      throw ErrorMsg.invalidStmt( new StringBuffer()
                            .append("Invalid end of SQL statement: '")
                            .append(rest)
                            .append("'")
                            .toString());
    }
  }

  void checkOpenParenthesis()
    throws SQLException
  {
    checkToken(OPEN_PARENTHESIS);
  }

  void checkParameterSymbol()
    throws SQLException
  {
    checkToken(PARAM_SYMBOL);
  }

  void checkToken(String token)
    throws SQLException
  {
    if (!tokenEquals(token))
    {
      throwInvalidToken(token);
    }
  }

  String getColumnIdentifier()
    throws SQLException
  {
    return getIdentifier("column name");
  }

  /**
   * Symbol operators are rebuilt from one-character tokens. < followed by > gives OP_NOT_EQUAL and
   * < followed by = gives OP_LESS_EQUAL; otherwise it is OP_LESS, and the next token is not
   * consumed. Keyword operators go through tokenEquals, which consumes them. NOT must be followed
   * by LIKE or IN, and IS by NULL or NOT NULL.
   */
  byte getCompareOperator()
    throws SQLException
  {
    byte operator = OP_UNDEF;
    if (m_currToken == null)
    {
      throw ErrorMsg.invalidStmt("Missing operator (end of statement reached)");
    }
    else
    if (m_currToken.equals("="))
    {
      operator = OP_EQUAL;
      nextToken();
    }
    else
    if (m_currToken.equals("!"))
    {
      // Not equal:
      //
      nextToken();
      if ("=".equals(m_currToken))
      {
        operator = OP_NOT_EQUAL;
        nextToken();
      }
      else
      {
        throw ErrorMsg.invalidStmt( new StringBuffer()
                            .append("Invalid operator: '!")
                            .append(m_currToken)
                            .append("'")
                            .toString());
      }
    }
    else
    if (m_currToken.equals("<"))
    {
      // Less, less equal or not equal:
      //
      nextToken();
      if (">".equals(m_currToken))
      {
        operator = OP_NOT_EQUAL;
        nextToken();
      }
      else
      if ("=".equals(m_currToken))
      {
        operator = OP_LESS_EQUAL;
        nextToken();
      }
      else
      {
        operator = OP_LESS;
      }
    }
    else
    if (m_currToken.equals(">"))
    {
      // Greater or greater equal:
      //
      nextToken();
      if ("=".equals(m_currToken))
      {
        operator = OP_GREATER_EQUAL;
        nextToken();
      }
      else
      {
        operator = OP_GREATER;
      }
    }
    else
    if (tokenEquals("IN"))
    {
      operator = OP_IN;
    }
    else
    if (tokenEquals("NOT"))
    {
      if (tokenEquals("LIKE"))
      {
        operator = OP_NOT_LIKE;
      }
      else
      {
        checkToken("IN");
        operator = OP_NOT_IN;
      }
    }
    else
    if (tokenEquals("LIKE"))
    {
      operator = OP_LIKE;
    }
    else
    if (tokenEquals("IS"))
    {
      // IS NULL or IS NOT NULL:
      //
      if (tokenEquals("NULL"))
      {
        operator = OP_IS_NULL;
      }
      else
      {
        checkToken("NOT");
        checkToken("NULL");
        operator = OP_IS_NOT_NULL;
      }
    }

    if (operator == OP_UNDEF)
    {
      throw ErrorMsg.invalidStmt( new StringBuffer()
                            .append("Invalid operator: '")
                            .append(m_currToken)
                            .append("'")
                            .toString());
    }

    // The symbol branches advance with nextToken, which can leave a blank as the current token,
    // for example in < 5; skipping it makes the operand current.
    if ((m_currUpperToken != null) &&
        m_currToken.equals(" "))
    {
      nextTokenSkipBlanks();
    }

    return operator;
  }

  /**
   * An unquoted name comes back upper-cased via getToken. A name in double quotes is rebuilt from
   * raw tokens up to the closing quote, keeping case, blanks and delimiters, so "My Tab" yields My
   * Tab. An empty quoted name or a missing closing quote throws.
   */
  String getIdentifier(String identifierMeta)
    throws SQLException
  {
    m_wasSpecialIdentifier = false;
    if (m_currToken == null)
    {
      throw ErrorMsg.invalidStmt( new StringBuffer()
                            .append("Missing identifier: ")
                            .append(identifierMeta)
                            .toString());
    }
    else
    if (!m_currToken.equals(QUOTATION_MARK))
    {
      return getToken();
    }

    // Special identifier:
    //
    String specialIdentifier = "";
    boolean quotationEndFound = false;

    while (!quotationEndFound)
    {
      if (m_nextToken != null)
      {
        m_currToken = m_nextToken;
        m_nextToken = null;
      }
      else
      if (!m_tokenizer.hasMoreTokens())
      {
        throw ErrorMsg.invalidStmt( new StringBuffer()
                              .append("Invalid identifier: ")
                              .append(identifierMeta)
                              .append("('")
                              .append(specialIdentifier)
                              .append("' - quotation mark missing)")
                              .toString());
      }
      else
      {
       m_currToken = m_tokenizer.nextToken();
      }
      if (m_currToken.equals(QUOTATION_MARK))
      {
        quotationEndFound = true;
      }
      else
      {
         specialIdentifier += m_currToken;
      }
    }

    nextTokenSkipBlanks();
    // Reset on entry and set only after a quoted name was read, so it describes the latest call.
    m_wasSpecialIdentifier = true;

    if (specialIdentifier.length() == 0)
    {
      throw ErrorMsg.invalidStmt( new StringBuffer()
                            .append("Missing identifier: ")
                            .append(identifierMeta).toString());
    }
    return specialIdentifier;
  }

  int getInteger()
    throws SQLException
  {
    long number = getNumber();

    // getNumber parses into a long, so values outside the int range are rejected here rather than
    // wrapped by the cast.
    if ((number > Integer.MAX_VALUE) ||
        (number < Integer.MIN_VALUE))
    {
      throw ErrorMsg.invalidStmt( new StringBuffer()
                            .append("Cannot convert into integer: ")
                            .append(number).toString());
    }
    return (int)number;
  }

  /**
   * Mirrors an operator for swapped operands, so 5 < col becomes col > 5. = and != stay as they
   * are, and IN, LIKE and the IS forms give OP_UNDEF.
   */
  static byte getInverseOp(byte op)
    throws SQLException
  {
    switch (op)
    {
      case OP_EQUAL :         return OP_EQUAL;

      case OP_NOT_EQUAL :     return OP_NOT_EQUAL;

      case OP_GREATER :       return OP_LESS;

      case OP_GREATER_EQUAL : return OP_LESS_EQUAL;

      case OP_LESS :          return OP_GREATER;

      case OP_LESS_EQUAL :    return OP_GREATER_EQUAL;

      default : break;
    }
    return OP_UNDEF;
  }

  /**
   * Reads only the integer part, because a decimal point is its own token. throwInvalidToken
   * always throws, so an unparsed value is never returned.
   */
  long getNumber()
    throws SQLException
  {
    if (m_currToken == null)
    {
      throwInvalidToken("number");
    }
    
    long number = 0;
    try
    {
      number = Long.parseLong(m_currToken);
    }
    catch (NumberFormatException nfe)
    {
      throwInvalidToken("number");
    }

    nextTokenSkipBlanks();

    return number;
  }

  static String getOperator(byte operator)
  {
    switch (operator)
    {
      case OP_UNDEF :         return "undef";

      case OP_EQUAL :         return "=";

      case OP_NOT_EQUAL :     return "!=";

      case OP_GREATER :       return ">";

      case OP_GREATER_EQUAL : return ">=";

      case OP_LESS :          return "<";

      case OP_LESS_EQUAL :    return "<=";

      case OP_LIKE :          return "LIKE";

      case OP_NOT_LIKE :      return "NOT LIKE";

      case OP_IN :            return "IN";

      case OP_NOT_IN :        return "NOT IN";

      case OP_IS_NULL :       return "IS NULL";

      case OP_IS_NOT_NULL :   return "IS NOT NULL";
    }

    return "undef";
  }

  String getTableIdentifier()
    throws SQLException
  {
    return getIdentifier("table name");
  }

  /**
   * Returns the upper-cased form; getTokenMixedCase returns the token as written.
   */
  String getToken()
  {
    String token = m_currUpperToken;
    nextTokenSkipBlanks();
    return token;
  }

  String getTokenMixedCase()
  {
    String token = m_currToken;
    nextTokenSkipBlanks();
    return token;
  }

  /**
   * Advances without skipping blanks, so a following blank becomes current.
   */
  String getTokenOrBlank()
  {
    String token = m_currToken;
    nextToken();
    return token;
  }

  boolean hasMore()
  {
    return (m_currToken != null);
  }

  boolean isCloseParenthesis()
  {
    return tokenEquals(CLOSE_PARENTHESIS);
  }

  boolean isCommaSymbol()
  {
    return tokenEquals(COMMA);
  }

  boolean isDotSymbol()
  {
    return tokenEquals(DOT);
  }

  /**
   * Accepts an optional leading sign followed only by digits; a token never contains a dot.
   */
  boolean isNumber()
  {
    if (m_currToken == null)
    {
      return false;
    }
    char ch = m_currToken.charAt(0);
    if ((ch != '+') && (ch != '-') && !Character.isDigit(ch))
    {
      return false;
    }
    for (int i = 1;i < m_currToken.length();i++)
    {
      if (!Character.isDigit(m_currToken.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  boolean isOpenParenthesis()
  {
    return tokenEquals(OPEN_PARENTHESIS);
  }

  boolean isParameterSymbol()
  {
    return tokenEquals(PARAM_SYMBOL);
  }

  /**
   * Takes the pushback slot first, then the tokenizer; both current fields are null at end of
   * input.
   */
  private void nextToken()
  {
    m_currToken = null;
    m_currUpperToken = null;

    if (m_nextToken != null)
    {
      m_currToken = m_nextToken;
      m_nextToken = null;
    }
    else
    if (m_tokenizer.hasMoreTokens())
    {
      m_currToken = m_tokenizer.nextToken();
    }

    if (m_currToken != null)
    {
      // Carriage return, newline and tab are returned as a blank:
      //
      prepareCurrentToken();
    }
  }

  private void nextTokenSkipBlanks()
  {
    do
    {
      nextToken();
    }
    while ((m_currToken != null) &&
           m_currToken.equals(BLANK));
  }

  /**
   * Turning CR, NL and tab into the blank token lets blank skipping treat them alike; other tokens
   * get their upper-case form.
   */
  private void prepareCurrentToken()
  {
    if ((m_currToken.length() == 1) &&
        (m_currToken.equals(CARRIAGE_RETURN) ||
         m_currToken.equals(NEWLINE) ||
        m_currToken.equals(TAB)))
    {
      m_currToken = BLANK;
      m_currUpperToken = BLANK;
    }
    else
    {
      m_currUpperToken = m_currToken.toUpperCase();
    }
  }

  void skipBlanks()
  {
    while ((m_currToken != null) &&
             m_currToken.equals(BLANK))
    {
      nextToken();
    }
  }

  /**
   * Stops on a comma or close parenthesis without consuming it; at end of input it returns with no
   * current token.
   */
  void skipToCommaOrCloseParenthesis()
  {
    while (hasMore())
    {
     if (m_currToken.equals(COMMA))
      {
        break;
      }
      if (m_currToken.equals(CLOSE_PARENTHESIS))
      {
        break;
      }
      nextTokenSkipBlanks();
    }
  }

  /**
   * Peeks without consuming, unlike tokenEquals.
   */
  boolean testTokenEquals(String token)
  {
    return (m_currUpperToken == null)
              ? false
              : m_currUpperToken.equals(token);
  }

  private void throwInvalidToken(String expectedToken)
    throws SQLException
  {
    throw
      ErrorMsg.invalidStmt( new StringBuffer()
                     .append("Unknown symbol: '")
                     .append(m_currUpperToken)
                     .append("' ('")
                     .append(expectedToken)
                     .append("' expected)")
                     .toString());
  }

  /**
   * Compares the upper-cased token, so callers pass keywords in upper case; it moves past the
   * token and the blanks after it only on a match.
   */
  boolean tokenEquals(String token)
  {
    if (m_currUpperToken == null)
    {
      return false;
    }
    if (!m_currUpperToken.equals(token))
    {
      return false;
    }
    nextTokenSkipBlanks();
    return true;
  }

  /**
   * Compares the token as written, ignoring case, so a lower-case argument can match too.
   */
  boolean tokenEqualsIgnoreCase(String token)
  {
    if (m_currToken == null)
    {
      return false;
    }
    if (!m_currToken.equalsIgnoreCase(token))
    {
      return false;
    }
    nextTokenSkipBlanks();
    return true;
  }

  /**
   * Builds a Long, BigDecimal or Double from the split tokens. For 12.50, the tokens 12, . and 50
   * give BigDecimal 12.50. For 1.5e3, the part after the dot is 5E3 (upper-cased by getToken) and
   * is not all digits, so Double parses 1.5E3 to 1500.0. Returns null and consumes nothing if the
   * current token is not a number.
   */
  Object tryGetNumberObject()
    throws SQLException
  {
    if (!isNumber())
    {
      return null;
    }

    String numberToken = m_currToken;
    long value = getNumber();

    if (!isDotSymbol())
    {
      return new Long(value);
    }

    String decimalToken = numberToken + ".";
    String afterComma = getToken();
    boolean onlyNumbers = true;

    if (afterComma != null)
    {
      for (int i = 0;i < afterComma.length();i++)
      {
        char ch = afterComma.charAt(i);
        if (!Character.isDigit(ch))
        {
          onlyNumbers = false;
          break;
        }
      }

      decimalToken += afterComma;
    }

    Number numberValue = null;
    
    try
    {
      if (onlyNumbers)
      {
        numberValue = new BigDecimal(decimalToken);
      }
      else
      {
       numberValue = new Double(decimalToken);
      }
    }
    catch (NumberFormatException e)
    {
      throw
        ErrorMsg.conversionError( new StringBuffer()
                           .append(onlyNumbers 
                                      ? "Cannot convert into decimal value: "
                                      : "Cannot convert into double value: ") 
                           .append(decimalToken)
                           .toString());
    }
    
    return numberValue;
  }

  /**
   * Consumes UPPER or LOWER, and if an open parenthesis follows, consumes that too and returns the
   * function. Otherwise the token after the name goes into m_nextToken and the name becomes
   * current again, so for UPPER, x the parser still sees UPPER and then the comma.
   */
  SQLFunctionBasis tryGetSQLFunction()
  {
    SQLFunctionBasis foundFunction = null;
    String currToken = m_currToken;
    String currUpperToken = m_currUpperToken;

    if (tokenEquals("UPPER"))
    {
      foundFunction = new SQLFunctionUPPER();
    }
    else
    if (tokenEquals("LOWER"))
    {
      foundFunction = new SQLFunctionLOWER();
    }
    else
    {
      // No SQL function:
      //
      return null;
    }

    // OK, SQL function found:
    //
    if (isOpenParenthesis())
    {
      // Opening parenthesis:
      //
      return foundFunction;
    }
    else
    {
      // No SQL function:
      //
      m_nextToken = m_currToken;
      m_currToken = currToken;
      m_currUpperToken = currUpperToken;
      return null;
    }
  }

  /**
   * For a name already read: returns null and consumes nothing unless an open parenthesis follows,
   * which is then consumed. Only exactly UPPER or LOWER is accepted.
   */
  SQLFunctionBasis trySQLFunction(String functionName)
    throws SQLException
  {
    SQLFunctionBasis functionExpression = null;

    if (functionName == null)
    {
      throw ErrorMsg.invalidStmt("Missing SQL function (end of statement reached)");
    }
    else
    if (isOpenParenthesis())
    {
      if (functionName.equals("UPPER"))
      {
        functionExpression = new SQLFunctionUPPER();
      }
      else
      if (functionName.equals("LOWER"))
      {
        functionExpression = new SQLFunctionLOWER();
      }
      else
      {
        throw ErrorMsg.invalidStmt( new StringBuffer()
                              .append("Invalid function name: '")
                              .append(functionName)
                              .append("'")
                              .toString());
      }
    }

    return functionExpression;
  }

  /**
   * Collects raw tokens between apostrophes, keeping case, blanks, CR, NL and tab as written. A
   * doubled apostrophe adds one apostrophe, so 'it''s' yields it's. Returns null without consuming
   * if the current token is not an apostrophe.
   */
  String tryGetStringLiteral()
    throws SQLException
  {
    if (m_currToken == null)
    {
      return null;
    }
    if (!m_currToken.equals(APOSTROPHE))
    {
      return null;
    }

    // String literal found:
    //
    String stringLiteral = "";
    boolean apostropheFound = false;

    while (!apostropheFound)
    {
      if (m_nextToken != null)
      {
        m_currToken = m_nextToken;
        m_nextToken = null;
      }
      else
      if (!m_tokenizer.hasMoreTokens())
      {
        throw ErrorMsg.invalidStmt( new StringBuffer()
                              .append("Invalid string literal: '")
                              .append(stringLiteral)
                              .append("' (apostrophe missing)")
                              .toString());
      }
      else
      {
       m_currToken = m_tokenizer.nextToken();
      }

      // The token after an apostrophe has to be read to tell a doubled apostrophe from the closing
      // one, so on exit m_currToken already holds the token after the literal.
      if (m_currToken.equals(APOSTROPHE))
      {
        if (m_tokenizer.hasMoreTokens())
        {
          m_currToken = m_tokenizer.nextToken();
          if (!m_currToken.equals(APOSTROPHE))
          {
            // End of string found:
            //
            apostropheFound = true;
          }
          else
          {
            // Two apostrophes found:
            //
            stringLiteral += APOSTROPHE;
          }
        }
        else
        {
          // Last token has been a string literal :
          //
          m_currToken = null; //  <-- Important !!!
          apostropheFound = true;
        }
      }
      else
      {
        // Other characters belong to string literal:
        //
        stringLiteral += m_currToken;
      }
    }

    // That lookahead token bypassed nextToken, so it is prepared here, and a following blank is
    // skipped as elsewhere.
    if (m_currToken == null)
    {
      m_currUpperToken = null;
    }
    else
    {
      prepareCurrentToken();
      if (m_currToken.equals(" "))
      {
        nextTokenSkipBlanks();
      }
    }

    return stringLiteral;
  }

  boolean wasSpecialIdentifier()
  {
    return m_wasSpecialIdentifier;
  }


} // CommandTokenizer
