package com.sap.sdb.tools.ui.editors.toolseditor;

/**
 * MaxDBStatementSplitter
 */
public final class MaxDBStatementSplitter {
    /**
     * Token kinds returned by nextToken. All are negative.
     */
    public static final int MSS_EOF = -2;
    public static final int MSS_STMT = -3;
    public static final int MSS_STRLIT = -4;
    public static final int MSS_SPIDENT = -5;
    public static final int MSS_SEP = -6;

    /**
     * Text of the last token, including its whitespace. After EOF it is the empty string.
     */
    public String sval;
    /**
     * 1-based start offset in the buffer of the last token.
     */
    public int pos;

    private static final char SQL_CHR_SQUOTE = '\'';
    private static final char SQL_CHR_DQUOTE = '\"';
    private static final String SEP_HEADER_STRING = "//";
    private static final String SEP_TRAILER_STRING = "\n";
    private static final String SEP_TRAILER2_STRING = "\r";

    /**
     * Prevents creating a splitter without a buffer.
     */
    private MaxDBStatementSplitter() {
        // nothing
    }

    /**
     * MaxDBStatementSplitter
     * 
     * Initialize MaxDBStatementSplitter with the given CharArray and the SEPARATOR_STRING.
     * 
     * @param buf
     *            the CharArray to be split
     * @param sep_header
     *            the SEPARATOR_STRING
     * @throws Exception
     * @see nextToken()
     */
    private MaxDBStatementSplitter(char[] buf, char[] sep_header, char[] sep_trailer,
        char[] sep_trailer2) throws Exception {
        m_buf = buf;
        m_buf_len = buf.length;
        m_sep_header = sep_header;
        m_sep_header_len = sep_header.length;

        // An empty header would match at every position.
        if (m_sep_header_len == 0) {
            throw new Exception("separator header has zero length.");
        }

        m_sep_trailer = null;
        m_sep_trailer_len = 0;

        // Without a trailer, the header alone separates statements.
        if (sep_trailer != null && sep_trailer.length > 0) {
            m_sep_trailer = sep_trailer;
            m_sep_trailer_len = sep_trailer.length;
        }

        m_sep_trailer2 = null;
        m_sep_trailer2_len = 0;

        if (sep_trailer2 != null && sep_trailer2.length > 0) {
            m_sep_trailer2 = sep_trailer2;
            m_sep_trailer2_len = sep_trailer2.length;
        }

        m_nextpos = 0;
        sval = null;
        pos = 0;
    }

    /**
     * MaxDBStatementSplitter
     * 
     * Initialize MaxDBStatementSplitter with the given String and the SEPARATOR_STRING.
     * 
     * @param buf
     *            the String to be split
     * @throws Exception
     */
    public MaxDBStatementSplitter(String buf) throws Exception {
        // Separators are "//" comments. Everything from "//" to the next "\n" or "\r" is dropped,
        // and the text before it becomes a token.
        this(buf.toCharArray(), SEP_HEADER_STRING.toCharArray(), SEP_TRAILER_STRING.toCharArray(),
            SEP_TRAILER2_STRING.toCharArray());
    }

    /**
     * nextToken
     * 
     * Return the next token and Integer (int) whether it's a statement/stringliteral/specialidentifier or
     * EOF
     * 
     * @return int
     */
    public int nextToken() {
        // Splits the buffer into statements. Quoted text is copied verbatim, and "//" inside
        // quotes does not separate. MSS_EOF is returned only when the call starts at the end of
        // the buffer. A buffer that ends inside a literal returns MSS_STRLIT or MSS_SPIDENT, and
        // one that ends inside a separator line returns MSS_SEP.
        int state = MSS_STMT;
        int i;
        StringBuffer tok = new StringBuffer("");
        sval = null;
        pos = m_nextpos + 1;
        boolean have_squote;
        boolean have_dquote;

        if (m_nextpos >= m_buf_len) {
            state = MSS_EOF;
        } else {
            while (m_nextpos < m_buf_len) {
                if (state == MSS_STRLIT || state == MSS_SPIDENT) {
                    // no separator in strings or special identifiers allowed
                } else {
                    // test for separator header
                    for (i = 0; (i < m_sep_header_len) && ((m_nextpos + i) < m_buf_len)
                        && (m_buf[(m_nextpos + i)] == m_sep_header[i]); i++) {
                        ;
                    }

                    if (i == m_sep_header_len) {
                        if (m_sep_trailer == null) {
                            m_nextpos += m_sep_header_len;
                            state = MSS_STMT;
                            break;
                        } else {
                            // This stays MSS_SEP only if no line end follows before the end of the
                            // buffer.
                            state = MSS_SEP;
                            m_nextpos += m_sep_header_len;

                            while (m_nextpos < m_buf_len) {
                                // test for separator trailer
                                for (i = 0; (i < m_sep_trailer_len) && ((m_nextpos + i) < m_buf_len)
                                    && (m_buf[(m_nextpos + i)] == m_sep_trailer[i]); i++) {
                                    ;
                                }

                                // For "\r\n", the "\r" ends the separator and the "\n" starts the
                                // next token as whitespace.
                                if (i == m_sep_trailer_len) {
                                    m_nextpos += m_sep_trailer_len;
                                    state = MSS_STMT;
                                    break;
                                }

                                for (i = 0; (i < m_sep_trailer2_len) && ((m_nextpos + i) < m_buf_len)
                                    && (m_buf[(m_nextpos + i)] == m_sep_trailer2[i]); i++) {
                                    ;
                                }

                                if (i == m_sep_trailer2_len) {
                                    m_nextpos += m_sep_trailer2_len;
                                    state = MSS_STMT;
                                    break;
                                }

                                m_nextpos++;
                            }

                            // The separator closes the current token. Text after "//" on that line
                            // is not part of any token.
                            break;
                        }
                    }
                }

                // test for string literal
                have_squote = (m_buf[m_nextpos] == SQL_CHR_SQUOTE);
                have_dquote = (m_buf[m_nextpos] == SQL_CHR_DQUOTE);

                if (!(have_squote || have_dquote)) {
                    // nothing to be taken care of
                    tok.append(m_buf[m_nextpos]);
                } else {
                    // A single quote opens a string literal, and a double quote opens a special
                    // identifier. Inside one kind, the other quote character is copied as plain
                    // text.
                    int teststate = (have_squote ? MSS_STRLIT : MSS_SPIDENT);

                    if (state == MSS_STMT) {
                        // we are at the beginning of a string or special
                        // identifier
                        state = teststate;
                    } else if (state == teststate) {
                        // we are within a string or special identifier
                        if ((m_nextpos + 1 < m_buf_len) && (m_buf[(m_nextpos + 1)] == m_buf[m_nextpos])) {
                            // two in a row get interpreted as literal
                            m_nextpos++;
                            // A doubled quote stays doubled in the token, because the statement
                            // after this appends the same character again. For example, 'it''s' is
                            // copied unchanged.
                            tok.append(m_buf[m_nextpos]);
                        } else {
                            // we have reached the end of such a literal
                            state = MSS_STMT;
                        }
                    }

                    tok.append(m_buf[m_nextpos]);
                }

                m_nextpos++;
            }
        }

        sval = tok.toString();

        return state;
    }

    /**
     * nextTrimmedNonemptyToken
     * 
     * Return the next token, whitespaces (spaces, tabs, new-lines, ...) from beginning and end removed and
     * containing not only whitespaces, and an Integer (int) whether it's a
     * statement/stringliteral/specialidentifier or EOF
     * 
     * @return int
     */
    public int nextTrimmedNonemptyToken() {
        int state;

        // Skips tokens that are empty or whitespace only. At EOF it returns with an empty sval.
        do {
            state = nextToken();
            sval = sval.trim();
        } while (state != MSS_EOF && sval.length() == 0);

        return state;
    }

    private char[] m_buf;
    private int m_buf_len;
    private char[] m_sep_header;
    private int m_sep_header_len;
    private char[] m_sep_trailer;
    private char[] m_sep_trailer2;
    private int m_sep_trailer_len;
    private int m_sep_trailer2_len;

    private int m_nextpos;
}
