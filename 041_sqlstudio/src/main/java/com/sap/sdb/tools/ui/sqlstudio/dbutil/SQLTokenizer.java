/*
 * Splits SQL text held in a char array into tokens, one per call. Each nextToken call skips
 * whitespace, then runs a small state machine from the shared read index m_nextpos until one token
 * ends. The result goes into the public fields ttype, sval and pos, which hold only the last
 * token, so callers read them after each call. The private helpers test the character at m_nextpos
 * for word ends, signed exponents and comment delimiters without moving the index.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

public final class SQLTokenizer {

	
	/**
	 * Token type codes are negative; SQLTT_NOTHING is the starting state of each scan and the
	 * value of ttype before the first call.
	 */
	public static final int SQLTT_NOTHING = -4;
	
	
	/**
	 * Returned when only whitespace remains; sval is then null.
	 */
	public static final int SQLTT_EOF = -1;

	
	/**
	 * Also used for single-character operators and for <=, <> and >=, so a WORD token may be
	 * punctuation rather than a name.
	 */
	public static final int SQLTT_WORD = -5;
	
	
	/**
	 * The sval of a string literal excludes the outer single quotes and folds each doubled quote
	 * to one, so 'it''s' gives it's.
	 */
	public static final int SQLTT_STRLIT = -6;
	
	
	/**
	 * Double-quoted identifier; doubled double quotes are folded the same way as in string
	 * literals.
	 */
	public static final int SQLTT_SPIDENT = -7;

	
	/**
	 * The sval of a comment is the text between its delimiters.
	 */
	public static final int SQLTT_CCOMM = -8;
	
	/**
	 * Digits with at most one decimal point and an optional exponent that must carry a sign, as in
	 * 1.5E+3; .5 is numeric, but a lone dot is a WORD.
	 */
	public static final int SQLTT_NUMERIC = -10;
	
	public String sval;
	
	public int ttype;
	
	/**
	 * 1-based offset of the last token's first character, taken after whitespace is skipped; at
	 * end of input it is the buffer length plus one.
	 */
	public int pos;
	
	private static final char		SQL_CHR_QUOTE = '\'';

	private static final char		SQL_CHR_DQUOTE = '"';

	private static final char		SQL_CHR_LESSTHAN = '<';

	private static final char		SQL_CHR_GREATERTHAN = '>';

	private static final char		SQL_CHR_EQUAL = '=';

	private static final char		SQL_CHR_OPENPAREN = '(';

	private static final char		SQL_CHR_CLOSEPAREN = ')';

	private static final char		SQL_CHR_COMMA = ',';

	private static final char		SQL_CHR_PLUS = '+';
	
	private static final char		SQL_CHR_MINUS = '-';

	private static final char		SQL_CHR_TIMES = '*';

	private static final char		SQL_CHR_DIV = '/';

	private static final char		SQL_CHR_PARAM = '?';
	
	private static final char		SQL_CHR_DECPT = '.';
	
	private static final char		SQL_CHR_UEXP = 'E';
	
	private static final char		SQL_CHR_LEXP = 'e';

	private static final char		SQL_CHR_DIGIT_1 = '1';

	private static final char		SQL_CHR_DIGIT_2 = '2';

	private static final char		SQL_CHR_DIGIT_3 = '3';

	private static final char		SQL_CHR_DIGIT_4 = '4';

	private static final char		SQL_CHR_DIGIT_5 = '5';

	private static final char		SQL_CHR_DIGIT_6 = '6';

	private static final char		SQL_CHR_DIGIT_7 = '7';

	private static final char		SQL_CHR_DIGIT_8 = '8';

	private static final char		SQL_CHR_DIGIT_9 = '9';

	private static final char		SQL_CHR_DIGIT_0 = '0';

	private static final String	SQL_CCOMM_START = "/*";

	private static final String	SQL_CCOMM_STOP = "*/";
	
	
	private int			m_len;
	
	private char[]		m_buf;
	
	/**
	 * Index of the next unread character; a word stops just before its delimiter, which the next
	 * call then reads.
	 */
	private int			m_nextpos;

	
	/**
	 * Hidden so that every tokenizer has a buffer.
	 */
	private SQLTokenizer() {
	}

	
	/**
	 * Stores the caller's array itself, not a copy, so changes made to it between calls show up in
	 * later tokens.
	 */
	public SQLTokenizer(char[] buf) {
		m_len = buf.length;
		m_buf = buf;
		m_nextpos = 0;
		sval = null;
		ttype = SQLTT_NOTHING;
		pos = 0;
	}

	
	/**
	 * Returns the next token type and sets ttype, sval and pos. Branches that break have already
	 * moved m_nextpos past what they consume; the others rely on the increment at the loop end.
	 * Throws an Exception giving a 1-based position when input ends inside a literal, identifier
	 * or comment.
	 */
	public int nextToken() throws Exception {

		int retval = SQLTT_NOTHING;
		int state = SQLTT_NOTHING;
		boolean string_literal_complete = false, special_identifier_complete = false, c_comment_complete = false;
		boolean decPointSeen = false, floatExpSeen = false;
		StringBuffer tok = new StringBuffer("");

		sval = null;
		
		while (m_nextpos < m_len && Character.isWhitespace(m_buf[m_nextpos]) == true) {
			m_nextpos++;
			while (m_nextpos < m_len && Character.isWhitespace(m_buf[m_nextpos]) == true) {
				m_nextpos++;
			}

		}

		pos = m_nextpos + 1;
		
		if (m_nextpos >= m_len) {
			state = SQLTT_EOF;
		}
		else {
			while (m_nextpos < m_len) {
				// The opening quote starts the literal but is not appended to the token.
				if (state == SQLTT_NOTHING && m_buf[m_nextpos] == SQL_CHR_QUOTE) {
					state = SQLTT_STRLIT;
				}
				else if (state == SQLTT_STRLIT && m_buf[m_nextpos] == SQL_CHR_QUOTE && (m_nextpos + 1) < m_len
						&& m_buf[m_nextpos + 1] == SQL_CHR_QUOTE) {
					m_nextpos++;
					tok.append(SQL_CHR_QUOTE);
				}
				else if (state == SQLTT_STRLIT && m_buf[m_nextpos] == SQL_CHR_QUOTE) {
					string_literal_complete = true;
					m_nextpos++;
					break;
				}
				else if (state == SQLTT_STRLIT) {
					tok.append(m_buf[m_nextpos]);
				}
				else if (state == SQLTT_NOTHING && m_buf[m_nextpos] == SQL_CHR_DQUOTE) {
					state = SQLTT_SPIDENT;
				}
				else if (state == SQLTT_SPIDENT && m_buf[m_nextpos] == SQL_CHR_DQUOTE && (m_nextpos + 1) < m_len
						&& m_buf[m_nextpos + 1] == SQL_CHR_DQUOTE) {
					m_nextpos++;
					tok.append(SQL_CHR_DQUOTE);
				}
				else if (state == SQLTT_SPIDENT && m_buf[m_nextpos] == SQL_CHR_DQUOTE) {
					special_identifier_complete = true;
					m_nextpos++;
					break;
				}
				else if (state == SQLTT_SPIDENT) {
					tok.append(m_buf[m_nextpos]);
				}
				else if (state == SQLTT_NOTHING && haveCCommentDelim(SQL_CCOMM_START) == true) {
					state = SQLTT_CCOMM;
					m_nextpos += SQL_CCOMM_START.length() - 1;
				}
				else if (state == SQLTT_CCOMM && haveCCommentDelim(SQL_CCOMM_STOP) == true) {
					c_comment_complete = true;
					m_nextpos += SQL_CCOMM_STOP.length();
					break;
				}
				else if (state == SQLTT_CCOMM) {
					tok.append(m_buf[m_nextpos]);
				}
				else if (state == SQLTT_WORD && haveWordDelim() == true) {
					break;
				}
				else if (state == SQLTT_NUMERIC && floatExpSeen == false && haveFloatExp() == true) {
					tok.append(m_buf[m_nextpos]);
					tok.append(m_buf[m_nextpos + 1]);
					tok.append(m_buf[m_nextpos + 2]);
					m_nextpos += 2;
					floatExpSeen = true;
				}
				else if (state == SQLTT_NUMERIC && decPointSeen == false && m_buf[m_nextpos] == SQL_CHR_DECPT
						&& (m_nextpos + 1) < m_len && isDecDigit(m_buf[m_nextpos + 1]) == true) {
					tok.append(m_buf[m_nextpos]);
					tok.append(m_buf[m_nextpos + 1]);
					m_nextpos++;
					decPointSeen = true;
				}
				else if (state == SQLTT_NUMERIC && isDecDigit(m_buf[m_nextpos]) == false) {
					break;
				}
				else if (state == SQLTT_NOTHING && (m_buf[m_nextpos] == SQL_CHR_OPENPAREN
						|| m_buf[m_nextpos] == SQL_CHR_CLOSEPAREN || m_buf[m_nextpos] == SQL_CHR_COMMA
						|| m_buf[m_nextpos] == SQL_CHR_EQUAL || m_buf[m_nextpos] == SQL_CHR_PLUS
						|| m_buf[m_nextpos] == SQL_CHR_MINUS || m_buf[m_nextpos] == SQL_CHR_TIMES || m_buf[m_nextpos] == SQL_CHR_PARAM || m_buf[m_nextpos] == SQL_CHR_DIV)) {
					tok.append(m_buf[m_nextpos++]);
					state = SQLTT_WORD;
					break;
				}
				else if (m_buf[m_nextpos] == SQL_CHR_LESSTHAN) {
					tok.append(m_buf[m_nextpos]);
					if ((m_nextpos + 1) < m_len
							&& (m_buf[m_nextpos + 1] == SQL_CHR_EQUAL || m_buf[m_nextpos + 1] == SQL_CHR_GREATERTHAN)) {
						tok.append(m_buf[++m_nextpos]);
					}

					m_nextpos++;
					state = SQLTT_WORD;
					break;
				}
				else if (m_buf[m_nextpos] == SQL_CHR_GREATERTHAN) {
					tok.append(m_buf[m_nextpos]);
					if ((m_nextpos + 1) < m_len && m_buf[m_nextpos + 1] == SQL_CHR_EQUAL) {
						tok.append(m_buf[++m_nextpos]);
					}

					m_nextpos++;
					state = SQLTT_WORD;
					break;
				}
				else if (state == SQLTT_NOTHING && isDecDigit(m_buf[m_nextpos]) == true) {
					tok.append(m_buf[m_nextpos]);
					state = SQLTT_NUMERIC;
				}
				else if (state == SQLTT_NOTHING && m_buf[m_nextpos] == SQL_CHR_DECPT && (m_nextpos + 1) < m_len
						&& isDecDigit(m_buf[m_nextpos + 1]) == true) {
					tok.append(m_buf[m_nextpos]);
					tok.append(m_buf[m_nextpos + 1]);
					m_nextpos++;
					decPointSeen = true;
					state = SQLTT_NUMERIC;
				}
				else if (state == SQLTT_NUMERIC) {
					tok.append(m_buf[m_nextpos]);
				}
				else if (state == SQLTT_NOTHING && m_buf[m_nextpos] == SQL_CHR_DECPT) {
					tok.append(m_buf[m_nextpos++]);
					state = SQLTT_WORD;
					break;
				}
				else {
					tok.append(m_buf[m_nextpos]);
					state = SQLTT_WORD;
				}

				m_nextpos++;

			}

			// Reaching the buffer end while still inside the construct means no closing delimiter
			// was found; the reported position is the length plus one.
			if (m_nextpos == m_len && state == SQLTT_STRLIT && string_literal_complete == false) {
				throw new Exception("String literal not delimited at " + (m_nextpos + 1));
			}
			
			if (m_nextpos == m_len && state == SQLTT_SPIDENT && special_identifier_complete == false) {
				throw new Exception("Special identifier not delimited at " + (m_nextpos + 1));
			}
			
			if (m_nextpos == m_len && state == SQLTT_CCOMM && c_comment_complete == false) {
				throw new Exception("Comment not delimited at " + (m_nextpos + 1));
			}
			
		}

		
		// Only EOF leaves sval null, because any non-whitespace first character moves the state
		// away from NOTHING.
		if (state != SQLTT_NOTHING && state != SQLTT_EOF) {
			sval = tok.toString();
		}

		retval = ttype = state;
		return retval;

	}
	
	
	/**
	 * True when the current character ends a word: whitespace, either quote, a dot, < or >, or any
	 * single-character operator.
	 */
	private boolean haveWordDelim() {

		boolean retval = false;

		if (Character.isWhitespace(m_buf[m_nextpos]) == true || m_buf[m_nextpos] == SQL_CHR_QUOTE
				|| m_buf[m_nextpos] == SQL_CHR_DQUOTE || m_buf[m_nextpos] == SQL_CHR_LESSTHAN
				|| m_buf[m_nextpos] == SQL_CHR_GREATERTHAN || m_buf[m_nextpos] == SQL_CHR_EQUAL
				|| m_buf[m_nextpos] == SQL_CHR_OPENPAREN || m_buf[m_nextpos] == SQL_CHR_CLOSEPAREN
				|| m_buf[m_nextpos] == SQL_CHR_COMMA || m_buf[m_nextpos] == SQL_CHR_DECPT
				|| m_buf[m_nextpos] == SQL_CHR_PLUS
				|| m_buf[m_nextpos] == SQL_CHR_MINUS || m_buf[m_nextpos] == SQL_CHR_TIMES
				|| m_buf[m_nextpos] == SQL_CHR_PARAM || m_buf[m_nextpos] == SQL_CHR_DIV) {

			retval = true;
		}

		return retval;
	}

	
	/**
	 * Matches E or e followed by a sign and a digit; the bounds check guards the two look-ahead
	 * reads.
	 */
	private boolean haveFloatExp() {
		
		boolean retval = ((m_buf[m_nextpos] == SQL_CHR_LEXP || m_buf[m_nextpos] == SQL_CHR_UEXP)
				&& (m_nextpos + 2) < m_len && (m_buf[m_nextpos + 1] == SQL_CHR_PLUS || m_buf[m_nextpos + 1] == SQL_CHR_MINUS) && isDecDigit(m_buf[m_nextpos + 2]));

		return retval;
	}

	
	/**
	 * Compares delim with the buffer from m_nextpos and returns false when too few characters
	 * remain.
	 */
	private boolean haveCCommentDelim(String delim) {

		boolean retval = false;

		if ((m_nextpos + delim.length() - 1) < m_len) {
			retval = true;
			for (int i = 0; i < delim.length(); i++) {
				if (m_buf[m_nextpos + i] != delim.charAt(i)) {
					retval = false;
					break;
				}
			}
		}

		return retval;
	}

	
	/**
	 * Accepts only ASCII 0 to 9, unlike Character.isDigit.
	 */
	private static boolean isDecDigit(char chr) {
		boolean retval = false;

		if (chr == SQL_CHR_DIGIT_0 || chr == SQL_CHR_DIGIT_1 || chr == SQL_CHR_DIGIT_2 || chr == SQL_CHR_DIGIT_3
				|| chr == SQL_CHR_DIGIT_4 || chr == SQL_CHR_DIGIT_5 || chr == SQL_CHR_DIGIT_6
				|| chr == SQL_CHR_DIGIT_7 || chr == SQL_CHR_DIGIT_8 || chr == SQL_CHR_DIGIT_9) {
			retval = true;

		}

		return retval;
	}

	
}
