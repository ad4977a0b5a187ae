/*
 * An in-memory java.sql.Clob held in one String, mapping 1-based JDBC positions to 0-based String
 * indices. setString overwrites characters from a position and lengthens the string when the text
 * runs past its end. The stream setters hand out buffers whose text is only written in when the
 * package-level getString runs, and until then the Clob methods other than toString throw. The
 * no-argument constructor makes an empty writable CLOB; the String constructor makes a read-only
 * one.
 */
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

public class ClobImpl implements Clob
{
	/**
	 * Starts true and only the no-argument constructor clears it, so a CLOB built with content
	 * never becomes writable.
	 */
	private boolean m_readOnly = true;
	private int m_setStreamPos  = 0;
	private String m_string;
	/**
	 * Each stream setter nulls the other field, so at most one pending stream exists, and creating
	 * a new one drops the old buffer.
	 */
	private ByteArrayOutputStream m_byteStream = null;
	private StringWriter m_charStream = null;
	
	public InputStream getAsciiStream() throws SQLException { 
		checkStreamOutputWorking();
		return new ByteArrayInputStream(m_string.getBytes());
	}
	public Reader getCharacterStream() throws SQLException { 
		checkStreamOutputWorking();
		return new StringReader(m_string);
	}
	public String getSubString(long pos, int length) throws SQLException { 
		checkStreamOutputWorking();
		checkReadPosition(pos);
		// The length may reach the end of the string: for "abcde" and pos 2 the limit is 5 - 2 + 1
		// = 4, giving substring(1, 5) = "bcde".
		checkLength(length, m_string.length() - pos + 1);
		return m_string.substring((int)pos - 1, (int)pos + length - 1);
	}
	public long length() throws SQLException { 
		checkStreamOutputWorking();
		return m_string.length();
	}
	public long position(Clob searchClob, long start) throws SQLException { 
		// The pattern is read straight from the argument's string, so the argument must be a
		// ClobImpl.
		return position(((ClobImpl)searchClob).m_string, start);
	}
	public long position(String searchString, long start) throws SQLException { 
		checkStreamOutputWorking();
		checkReadPosition(start);
		// A pattern that cannot fit after start returns -1 early: "abcde", start 4, "xyz" gives 3
		// + 3 = 6 > 5.
		if (start - 1 + searchString.length() > m_string.length()) return -1;
		int pos = m_string.indexOf(searchString, (int)start - 1);
		return pos == -1 ? -1 : pos + 1;
	}
	public OutputStream setAsciiStream(long pos) throws SQLException { 
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		m_setStreamPos = (int)pos;
		m_charStream = null;
		return m_byteStream = new ByteArrayOutputStream();
	}
	public Writer setCharacterStream(long pos) throws SQLException { 
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		m_setStreamPos = (int)pos;
		m_byteStream = null;
		return m_charStream = new StringWriter();
	}
	public int setString(long pos, String str) throws SQLException { 
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		if (str == null || str.length() == 0) 
			return 0;
		insertString((int)pos, str);
		return str.length();
	}
	public int setString(long pos, String str, int offset, int length) throws SQLException { 
		checkReadOnly();
		checkStreamOutputWorking();
		checkInsertPosition(pos);
		if (length == 0 || str == null || str.length() == 0) 
			return 0;
        int strLen = str.length();
        if (strLen == 0)
            return 0;
        if (offset == 0 && length == strLen) 
            return setString(pos, str);
		// Offset may equal the string length, which yields an empty substring and a result of 0; a
		// length past the end is clipped, so "hello" with offset 3 and length 10 writes "lo".
		if (offset < 0 || offset > strLen || length < 0)
			throw ErrorMsg.invalidStmt(
				"Invalid parameter: offset " + offset + ", length " + length);
		return setString(pos, str.substring(
			offset, offset + length > strLen ? strLen : offset + length));
	}
	public String toString() {
		String result = m_readOnly ? "read only" : "writable";
		result += " CLOB (";
		result += m_byteStream != null ? "ASCII stream created)" :
			(m_charStream != null ? "character stream created)" : 
			m_string.length() + " characters)");
		result += " @" + Integer.toHexString(super.hashCode());
		return result;
	}
	public void truncate(long length) throws SQLException { 
		checkReadOnly();
		checkStreamOutputWorking();
		checkLength(length, m_string.length());
		m_string = m_string.substring(0, (int)length);
	}
	
	/** Create a CLOB.
		The CLOB is then writeable.
	*/
	public ClobImpl()
	{
		m_string = "";
		m_readOnly = false;
	}

	/** Create a CLOB with content.
		The CLOB is read-only at this point.
	*/
	public ClobImpl(String string)
	{
		m_string = string == null ? "" : string;
	}

	private void checkInsertPosition(long pos) throws SQLException
	{
		if (pos >= 1 && pos <= m_string.length() + 1) return;
		throw ErrorMsg.invalidStmt("Invalid position: " + pos);
	}

	private void checkLength(long length, long max) throws SQLException
	{
		if (length >= 0 && length <= max) return;
		throw ErrorMsg.invalidStmt("Invalid length: " + length);
	}

	private void checkReadOnly() throws SQLException
	{
		if (m_readOnly) 
			throw ErrorMsg.invalidStmt("Large object is read only");
	}

	private void checkReadPosition(long pos) throws SQLException
	{
		// Read positions must name an existing character, so any read position on an empty CLOB
		// throws.
		if (pos >= 1 && pos <= m_string.length()) return;
		throw ErrorMsg.invalidStmt("Invalid position: " + pos);
	}

	private void checkStreamOutputWorking() throws SQLException
	{
		if (m_byteStream == null && m_charStream == null) return;
		throw ErrorMsg.newSQLException(
			"Cannot access LOB contents (output stream exists)", -9000);
	}

	/** Get string value for database.
	*/
	String getString() throws SQLException
	{
		// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
		if (m_byteStream != null)
		{
			// the stream must be released before setString checks for open streams
			String streamed = m_byteStream.toString();
			m_byteStream = null;
			setString(m_setStreamPos, streamed);
		}
		else if (m_charStream != null)
		{
			String streamed = m_charStream.getBuffer().toString();
			m_charStream = null;
			setString(m_setStreamPos, streamed);
		}
		return m_string;
	}
	
	/** Insert a string at a given position.
	 */
	private void insertString(int pos, String str)
	{
		// Overwrites rather than inserts: "abcdef", pos 3, "XY" gives "ab" + "XY" and then the
		// tail from index 4, "abXYef"; pos equal to length + 1 appends.
		if (pos == m_string.length() + 1)
			m_string = m_string + str;
		else
		{
			String result = pos == 1 ? str : 
				m_string.substring(0, pos-1) + str;
			if (result.length() < m_string.length())
				result = result +  
					m_string.substring(result.length()); 
			m_string = result;
		}
	}
}
