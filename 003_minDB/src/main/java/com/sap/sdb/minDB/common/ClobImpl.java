package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * JDBC CLOB implementation using in-memory storage.
 */
public class ClobImpl implements Clob {
	/**
	 * CLOB is read-only, which means that setXxxStream(), setString() and
	 * truncate() are disabled.
	 * Only the no-argument constructor creates a writable CLOB.
	 */
	private boolean m_readOnly = true;
	
	/** Character stream contents. */
	private String m_string;
	
	/** Byte array output stream for setting ASCII stream. */
	private ByteArrayOutputStream m_byteStream = null;
	
	/**
	 * Character string writer for setting character stream.
	 * */
	private StringWriter m_charStream = null;
	
	/** Character position for setXxxStream(). */
	private int m_setStreamPos = 0;
	
	/**
	 * Creates a writable CLOB holding an empty string.
	 */
	public ClobImpl() {
		// The no-argument constructor is the only way to get a writable CLOB; every setter and
		// truncate() calls checkReadOnly() first.
		m_string = "";
		m_readOnly = false;
	}
		
	/**
	 * Creates a read-only CLOB holding the given string.
	 * 
	 * @param str character stream
	 */
	public ClobImpl(String str) {
		m_string = (str == null) ? "" : str;
	}

	/**
	 * Returns an input stream with CLOB contents.
	 * 
	 * @return unencoded ASCII input stream
	 * @throws SQLException if an output stream from setXxxStream() exists
	 */
	public InputStream getAsciiStream() throws SQLException {
		// ASCII input stream cannot be opened if character or byte
		//   stream output was used
		checkStreamOutputWorking();
				
		return new ByteArrayInputStream(m_string.getBytes());
	}

	/**
	 * Returns a reader with CLOB contents.
	 * 
	 * @return character input stream
	 * @throws SQLException if an output stream from setXxxStream() exists
	 */
	public Reader getCharacterStream() throws SQLException {
		// character stream cannot be opened if character or byte
		//   stream output was used
		checkStreamOutputWorking();
		
		return new StringReader(m_string);
	}

	/**
	 * Returns a substring of the CLOB contents.
	 * 
	 * @param startPos  starting character position in CLOB (starts with 1)
	 * @param length  requested string length
	 * @return substring of CLOB beginning at startPos with length characters
	 * @throws SQLException if startPos or length is invalid or an output
	 *   stream from setXxxStream() exists
	 */
	public String getSubString(long startPos, int length) throws SQLException {
		// cannot get sub string if character or byte
		//   stream output was used
		checkStreamOutputWorking();
		checkReadPosition(startPos);
		// The length may not run past the end. With 10 characters and startPos 4, at most 7
		// characters (positions 4 to 10) may be requested.
		checkLength(length, m_string.length() - startPos + 1);

		// This maps the 1-based position to String.substring indices. With startPos 4 and length 3
		// the call is substring(3, 6).
		return m_string.substring((int)startPos - 1,
			(int)startPos + length - 1);
	}

	/**
	 * Returns current CLOB length.
	 * 
	 * @return CLOB length
	 * @throws SQLException if an output stream from setXxxStream() exists
	 */
	public long length() throws SQLException {
		// cannot get CLOB length, if character or byte
		//   stream output was used
		checkStreamOutputWorking();
				
		return m_string.length();
	}

	/**
	 * Returns position of a CLOB's contents in this CLOB.
	 * Also see position(String,long).
	 * 
	 * @param searchstr  CLOB whose contents are searched in CLOB contents
	 * @param startPos   starting position in CLOB contents (starts with 1)
	 * @return position of searchstr in CLOB contents, counted from 1, or -1
	 * @throws SQLException if startPos is invalid or an output stream from
	 *   setXxxStream() exists
	 * @see #position(String,long)
	 */
	public long position(Clob searchstr, long startPos) throws SQLException {
		String str;
		if (searchstr instanceof ClobImpl) {
			str = ((ClobImpl)searchstr).getString();
		} else {
			long len = searchstr.length();
			str = (len == 0) ? "" : searchstr.getSubString(1, (int) len);
		}
		return position(str, startPos);
	}

	/**
	 * Returns position of a substring in this CLOB.
	 * Also see position(Clob,long).
	 * 
	 * @param searchstr substring to search in CLOB contents.
	 * @param startPos  start position in CLOB contents (starts with 1)
	 * @return position of searchstr in CLOB contents, counted from 1, or -1
	 * @throws SQLException if startPos is invalid or an output stream from
	 *   setXxxStream() exists
	 * @see #position(Clob,long)
	 */
	public long position(String searchstr, long startPos) throws SQLException {
		// cannot search in CLOB contents, if character or byte
		//   stream output was used
		checkStreamOutputWorking();
		checkReadPosition(startPos);
		// This returns -1 early when the search string would run past the end. With 5 characters,
		// startPos 4 and a 3-character search string, 3 + 3 > 5.
		if (startPos - 1 + searchstr.length() > m_string.length()) {
			// searchstr cannot be found
			return -1;
		}
		int pos = m_string.indexOf(searchstr, (int)startPos - 1);

		// This turns the 0-based indexOf result into a 1-based position and keeps -1 as not found.
		return (pos == -1) ? -1 : pos + 1;
	}

	/**
	 * Creates stream for ASCII encoded CLOB contents.
	 * 
	 * @return output stream
	 * @throws SQLException if an output stream from setXxxStream() exists,
	 *   pos is invalid or CLOB is read-only
	 */
	public OutputStream setAsciiStream(long pos) throws SQLException {
		// cannot set ASCII stream, if character or byte
		//   stream output was used
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		// Stream contents are not written now. getString() later writes them at this remembered
		// position.
		m_setStreamPos = (int) pos;
		m_byteStream = new ByteArrayOutputStream();
		// Only one pending output stream exists at a time. getString() checks m_byteStream first.
		m_charStream = null;

		return m_byteStream;
	}

	/**
	 * Creates stream for character encoded CLOB contents.
	 * 
	 * @return character writer
	 * @throws SQLException if an output stream from setXxxStream() exists,
	 *   pos is invalid or CLOB is read-only
	 */
	public Writer setCharacterStream(long pos) throws SQLException {
		// cannot set character stream, if character or byte
		//   stream output was used
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		
		m_setStreamPos = (int) pos;
		m_charStream = new StringWriter();
		m_byteStream = null;

		return m_charStream;
	}

	/**
	 * Writes string into CLOB.
	 * 
	 * @param str the string to write
	 * @return the number of characters that have been written
	 * @throws SQLException if an output stream from setXxxStream() exists,
	 *   pos is invalid or CLOB is read-only
	 */
	public int setString(long pos, String str) throws SQLException {
		// cannot write string, if character or byte
		//   stream output was used
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		// A null or empty string writes nothing. The position is still validated beforehand, so a
		// bad position throws even then.
		if ((str == null) || (str.length() == 0)) {
			return 0;
		}
		insertString((int) pos, str);

		return str.length();
	}

	/**
	 * Writes partial string into CLOB.
	 * 
	 * @param str   the string to write
	 * @param offset  offset in src string
	 * @param length  number of substring characters to be written
	 * @return number of substring character actually written
	 * @throws SQLException if an output stream from setXxxStream() exists,
	 *   a parameter is invalid or CLOB is read-only
	 */
	public int setString(long pos, String str, int offset, int length)
		throws SQLException {
		// cannot write string, if character or byte
		//   stream output was used
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		// A zero length returns 0 before offset is validated, so an out-of-range offset passes
		// silently here.
		if ((length == 0) || (str == null) || (str.length() == 0)) {
			return 0;
		}
		int length0 = str.length();
		if (length0 == 0) {
			return 0;
		}
		// A request covering the whole string goes to the two-argument form.
		if ((offset == 0) && (length == length0)) {
			return setString(pos, str);
		}
		if ((offset < 0) || (offset > length0) || (length < 0)) {
			throw ErrorMsg.invalidStmt("Invalid parameter: " +
				"offset " + offset + ", length " + length);
		}
		// clip to end of string
		int endPos = (offset + length >
			length0) ? length0 : offset + length;
		// The length is clipped to the string's end. For "abcdef" with offset 4 and length 5,
		// endPos is 6, "ef" is written and 2 is returned.
		String substr = str.substring(offset, endPos);
		
		return setString(pos, substr);
	}

	/**
	 * Returns string representation.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String access = m_readOnly ? "read only" : "writable";
		String contents = (m_byteStream != null) ? "ASCII stream created)" :
			(m_charStream != null) ? "character stream created)" :
			m_string.length() + " characters)";
		
		return access + " CLOB (" + contents + " @" +
			Integer.toHexString(super.hashCode());
	}
	
	/**
	 * Truncates CLOB contents.
	 * 
	 * @param newstrlen maximum CLOB size
	 * @throws SQLException if newstrlen is negative or exceeds the CLOB
	 *   length, an output stream from setXxxStream() exists or CLOB is
	 *   read-only
	 */
	public void truncate(long newstrlen) throws SQLException {
		// cannot truncate contents, if character or byte
		//   stream output was used
		checkReadOnly();
		checkStreamOutputWorking();
		checkLength(newstrlen, m_string.length());
		// The cast fits in int because checkLength() bounds newstrlen by the current length.
		m_string = m_string.substring(0, (int) newstrlen);
	}

	public void free() throws SQLException {
		throw ErrorMsg.notSupported("Clob.free");
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		throw ErrorMsg.notSupported("Clob.getCharacterStream(long, long)");
	}

	/**
	 * Checks whether insertion position is valid.
	 * @param pos position
	 * @throws SQLException if pos is invalid
	 */
	private void checkInsertPosition(long pos) throws SQLException {
		// An insert position may be one past the last character, which appends. With 5 characters,
		// positions 1 to 6 are accepted.
		if (pos < 1 || pos > m_string.length() + 1) {
			throw ErrorMsg.invalidStmt("Invalid position: " +
				pos);
		}
	}
	
	/**
	 * Checks whether given length is valid.
	 * @param length length to be checked
	 * @param maxLength maximum allowed length
	 * @throws SQLException if length is invalid
	 */
	private void checkLength(long length, long maxLength)
		throws SQLException {
		if (length < 0 || length > maxLength) {
			throw ErrorMsg.invalidStmt("Invalid length: " + length);
		}
	}
	
	/** Checks read-only state. */
	private void checkReadOnly() throws SQLException {
		if (m_readOnly) {
			throw ErrorMsg.invalidStmt("Large object is read only");
		}
	}
	
	/**
	 * Checks whether read position is valid.
	 * @param pos position
	 * @throws SQLException if pos is invalid
	 */
	private void checkReadPosition(long pos) throws SQLException {
		// A read position must point at an existing character, so every read position fails on an
		// empty CLOB.
		if (pos < 1 || pos > m_string.length()) {
			throw ErrorMsg.invalidStmt("Invalid position: " +
				pos);
		}
	}
	
	/** Checks that no output stream exists. */
	private void checkStreamOutputWorking() throws SQLException {
		// Once setAsciiStream() or setCharacterStream() has run, reads, writes and truncate() all
		// fail until getString() writes the pending contents.
		if (m_byteStream != null || m_charStream != null) {
			throw ErrorMsg.newSQLException("Cannot access LOB contents " +
				"(output stream exists)", ErrorMsg.RC_NOT_SUPPORTED);
		}
	}
	
	/**
	 * Returns CLOB contents, first writing pending output stream contents
	 * into the CLOB.
	 * 
	 * @throws SQLException if output stream contents cannot be written
	 */
	String getString() throws SQLException {
		String str;
		if (m_byteStream != null) {
			// ByteArrayOutputStream.toString() decodes with the platform default charset.
			str = m_byteStream.toString();
			// The field must be cleared before setString(), which would otherwise throw in
			// checkStreamOutputWorking().
			m_byteStream = null;
			setString(m_setStreamPos, str);
		}
		else if (m_charStream != null) {
			str = m_charStream.getBuffer().toString();
			m_charStream = null;
			setString(m_setStreamPos, str);
		}
		return m_string;
	}
	
	/** Inserts string at given position.
	 * @param pos     position to insert string (starting from 1)
	 * @param str     string to insert
	 */
	private void insertString(int pos, String str) {
		// append string
		if (pos == m_string.length() + 1) {
			// If pos is one past the end, the string is simply appended.
			m_string = m_string + str;
			return;
		}
		// contents before position followed by string
		String first = (pos == 1) ? str : m_string.substring(0, pos - 1) +
			str;
		// overwrite contents
		if (first.length() < m_string.length()) {
			// This keeps the tail beyond the overwritten range, so "abXY" becomes "abXYef". A
			// longer insert extends the CLOB: "abc" with "XYZ" at 2 gives "aXYZ".
			first += m_string.substring(first.length());
		}
		m_string = first;
	}
}
