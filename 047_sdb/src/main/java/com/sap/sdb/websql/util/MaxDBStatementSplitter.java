package com.sap.sdb.websql.util;

public final class MaxDBStatementSplitter {
	
	public static final int MSS_EOF = -2;
	public static final int MSS_STMT = -3;
	public static final int MSS_STRLIT = -4;
	public static final int MSS_SPIDENT = -5;
	public static final int MSS_SEP = -6;	// maxdb extension of tokenizer
	

	public String sval;
	public int pos;
	
	private static final char SQL_CHR_SQUOTE = '\'';
	private static final char SQL_CHR_DQUOTE = '\"';
	
	private char[] m_buf;
	private int m_buf_len;
	
	private char[] m_sep_header;
	private int m_sep_header_len; 
	
	private char[] m_sep_trailer;
	private int m_sep_trailer_len;
	
	private int m_nextpos;
	
	private MaxDBStatementSplitter() {}

	public MaxDBStatementSplitter(char[] buf, char[] sep_header, char[] sep_trailer) throws Exception {
		
		m_buf = buf;
		m_buf_len = buf.length;
		
		m_sep_header = sep_header;
		m_sep_header_len = sep_header.length;
		
		if (m_sep_header_len == 0) {
			// An empty header would match at every position, so it is refused.
			throw new Exception("separator header has zero length.");
		}
		
		m_sep_trailer = null;
		m_sep_trailer_len = 0;
		
		// A null or empty trailer means the header alone separates statements.
		if (sep_trailer != null && sep_trailer.length > 0) {
			m_sep_trailer = sep_trailer;
			m_sep_trailer_len = sep_trailer.length;
		}

		m_nextpos = 0;
		
		sval = null;
		pos = 0;
	}
	
	public MaxDBStatementSplitter(String buf, String sep_header, String sep_trailer) throws Exception {
		this(buf.toCharArray(), sep_header.toCharArray(), (sep_trailer == null) ? null : sep_trailer.toCharArray());
	}
	
	public int nextToken() {
		int state = MSS_STMT;
		StringBuffer tok = new StringBuffer("");
		
		sval = null;
		pos = m_nextpos + 1;
		
		if (m_nextpos >= m_buf_len) {
			state = MSS_EOF;
		} else {
			for (; m_nextpos < m_buf_len; m_nextpos++) {
				
				if (state != MSS_STRLIT && state != MSS_SPIDENT) {
					
					// check for separator header outside of literals
					int i;
					for (i = 0; i < m_sep_header_len 
						&& (m_nextpos + i < m_buf_len) 
						&& (m_buf[m_nextpos + i] == m_sep_header[i]); i++);
					
					if (i == m_sep_header_len) {
						if (m_sep_trailer == null) {
							m_nextpos += m_sep_header_len;
							state = MSS_STMT;
							break;
						}
						
						state = MSS_SEP;
						m_nextpos += m_sep_header_len;
						
						// still have to check for separator trailer
						for (; m_nextpos < m_buf_len; m_nextpos++) {
							int j;
							for (j = 0; j < m_sep_trailer_len 
								&& (m_nextpos + j < m_buf_len) 
								&& (m_buf[m_nextpos + j] == m_sep_trailer[j]); j++);
						
							if (j == m_sep_trailer_len) {
								m_nextpos += m_sep_trailer_len;
								state = MSS_STMT;
								break;
							}
						}
						
						break;
					}
				}
				
				boolean have_squote = (m_buf[m_nextpos] == SQL_CHR_SQUOTE);
				boolean have_dquote = (m_buf[m_nextpos] == SQL_CHR_DQUOTE);
				
				if (have_squote || have_dquote) {
					int teststate = (have_squote ? MSS_STRLIT : MSS_SPIDENT);
					
					if (state == MSS_STMT) {
						state = teststate;
					} else if (state == teststate) {
						// Both characters of a doubled quote are appended, one here and one below,
						// so the text stays as written.
						if (((m_nextpos + 1) < m_buf_len) && m_buf[m_nextpos + 1] == m_buf[m_nextpos]) {
							// escaped
							m_nextpos++;
							tok.append(m_buf[m_nextpos]);
						} else {
							state = MSS_STMT;
						}
					}
					
					tok.append(m_buf[m_nextpos]);
				} else {
					tok.append(m_buf[m_nextpos]);
				}
			}
		}
		
		
		sval = tok.toString();
		
		return state;
	}
	
	public int nextTrimmedNonemptyToken() {
		int state;
		do {
			state = nextToken();
			// Trimming sval also means the caller receives each statement without surrounding
			// whitespace.
			sval = sval.trim();
		} while (state != MSS_EOF && sval.length() == 0);
		
		return state;
	}
	
}
