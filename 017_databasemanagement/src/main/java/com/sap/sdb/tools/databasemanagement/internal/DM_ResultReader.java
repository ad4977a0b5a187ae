/*
 * Parses a command result held in memory as characters, reading it as lines, as
 * separator-delimited fields, or as fields with quoted sections. It works on the inherited buf,
 * pos and count of CharArrayReader. All read methods advance the shared pos and share the skipLF
 * and skipSEP flags, so a CR-LF pair or a run of separators left by one call is consumed at the
 * start of the next. Mixing readLine and readField calls on one reader therefore works on the same
 * state.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import java.io.CharArrayReader;

public class DM_ResultReader extends CharArrayReader {


	/**
	 * These are only the initial capacities of the StringBuffer used when a line or field has to
	 * be assembled.
	 */
	private static int defaultExpectedLineLength = 80;
	private static int defaultExpectedFieldLength = 8;

	private boolean multiSEP = false;
	private boolean returnUnquoted = false;
	/**
	 * Set after a \r ends a line or field, so the next read skips a \n that follows it directly.
	 * skipSEP does the same for a run of separators in multi-separator mode.
	 */
	boolean skipLF = false;
	boolean skipSEP = false;


	public DM_ResultReader(String data)
	{
		super(data.toCharArray());
	}


	public void append(String data)
	{
		char[] newBuffer = data.toCharArray();
		char[] oldBuffer = buf;
		// Grows by copying into a new array. pos and any mark stay where they are, so reading
		// resumes where it stopped.
		buf = new char[oldBuffer.length + newBuffer.length];

		System.arraycopy(oldBuffer, 0, buf, 0, oldBuffer.length);
		System.arraycopy(newBuffer, 0, buf, oldBuffer.length, newBuffer.length);
		
		count = buf.length;
	}


	public String readAll()
	{
		if (pos >= count)
		{
			return null;
		}

		// Returns the rest without moving pos, so a later read sees the same data. Returns null at
		// the end.
		return new String(buf, pos, count - pos);
	}


	public char readChar()
	{
		if (pos >= count)
		{
			// At the end a zero char is returned.
			return (char)0;
		}

		char c = buf[pos];
		pos++;

		return c;
	}


	public String readLine()
	{
		StringBuffer s = null;
		boolean ignoreLF = false;
		boolean omitLF = ignoreLF || skipLF;

		for (;;) // search for next lf 
		{
			if (pos >= count)
			{
				// Reached only when the text ends without a line break. The trailing part is
				// returned, and an empty remainder gives null; for example, a\n returns a and then
				// null.
				if (s != null && s.length() > 0)
				{
					return s.toString();
				}
				return null;
			}

			boolean eol = false;
			char   c = 0;
			int    i;
			int startChar = 0;

			if (omitLF && (buf[pos] == '\n'))	// are we after a \r so we leave away the following \n ? 
			{
				pos++;							// skip the following \n
			}

			skipLF = false;
			omitLF = false;

			// got to end or first \r or \n 
			for (i = pos; i < count; i++)
			{
				c = buf[i];
				if (c == '\n' || c == '\r')
				{
					eol = true;
					break; 
				}
			}

			startChar = pos;
			pos = i;

			if (eol)
			{
				String str;

				if (s == null)
				{
					str = new String(buf, startChar, i - startChar);
				}
				else
				{
					s.append(buf, startChar, i - startChar);
					str = s.toString();
				}

				pos++;

				if (c == '\r')
				{
					// For example, with a\r\nb the first call returns a, leaving pos on the \n and
					// skipLF set. The next call skips that \n and returns b.
					skipLF = true;
				}

				return str;
			}

			if (s == null)
			{
				s = new StringBuffer(defaultExpectedLineLength);
			}
			s.append(buf, startChar, i - startChar);
		}
	}


	public String readField(char seperator)
	{
		StringBuffer s = null;
		boolean ignoreLF = false;
		boolean omitLF = ignoreLF || skipLF;
		boolean multiSeperator = multiSEP; 

		for (;;) // search for next seperator or lf 
		{
			if (pos >= count)
			{
				if (s != null && s.length() > 0)
				{
					return s.toString();
				}
				return null;
			}

			boolean eol = false;
			boolean eof = false;
			char   c = 0;
			int    i;
			int startChar = 0;
		
			if (skipSEP)
			{
				skipSEP = false;
				while (pos < count && buf[pos] == seperator)
				{
					pos++;							// skip adjacent seperators
				}
			}

			if (omitLF && pos < count && (buf[pos] == '\n'))	// are we after a \r so we leave away the following \n ? 
			{
				pos++;							// skip the following \n
			}

			skipLF = false;
			omitLF = false;
			
			// got to end or first \r or \n  or seperator
			for (i = pos; i < count; i++)
			{
				c = buf[i];

				if (c == '\n' || c == '\r')
				{
					eol = true;
					eof = true;
					break; 
				}
				else if (c == seperator)
				{
					eof = true;
					break; 
				}
			}

			startChar = pos;
			pos = i;

			if (eol || eof)
			{
				String str;

				if (s == null)
				{
					str = new String(buf, startChar, i - startChar);
				}
				else
				{
					s.append(buf, startChar, i - startChar);
					str = s.toString();
				}

				// Steps past the separator or line break that ended the field.
				pos++;
				
				if (multiSeperator && (c == seperator))
				{
					// In multi-separator mode, a,,b yields a and then b, instead of a, an empty
					// field and b.
					skipSEP = true;
				}
				else if (c == '\r')
				{
					skipLF = true;
				}

				return str;
			}

			if (s == null)
			{
				s = new StringBuffer(defaultExpectedFieldLength);
			}
			s.append(buf, startChar, i - startChar);
		}
	}


	public String readFieldQuoted(char seperator, char quote)
	{
		StringBuffer s = null;
		boolean ignoreLF = false;
		boolean omitLF = ignoreLF || skipLF;
		boolean multiSeperator = multiSEP; 
		boolean quoted = false;

		for (;;) // search for next seperator or lf 
		{
			if (pos >= count)
			{
				if (s != null && s.length() > 0)
				{
					return s.toString();
				}
				return null;
			}

			boolean eol = false;
			boolean eof = false;
			char   c = 0;
			int    i;
			int startChar = 0;

			if (skipSEP)
			{
				while (pos < count && buf[pos] == seperator)
				{
					pos++;							// skip adjacent seperators
				}
			}

			if (omitLF && pos < count && (buf[pos] == '\n'))	// are we after a \r so we leave away the following \n ? 
			{
				pos++;							// skip the following \n
			}

			skipSEP = false;
			skipLF = false;
			omitLF = false;

			// got to end or first \r or \n  or seperator outside of quotes
			for (i = pos; i < count; i++)
			{
				c = buf[i];
				if (c == '\n' || c == '\r')
				{
					eol = true;
					eof = true;
					break;
				}
				else if (!quoted && (c == quote))
				{
					// Quote state lives only within this call, and a line break ends the field
					// even inside quotes. The quote characters stay in the returned text, so
					// "x,y",z gives "x,y" and then z.
					quoted = true;
				}
				else if (quoted && (c == quote))
				{
					quoted = false;
				}
				else if (!quoted && (c == seperator))
				{
					eof = true;
					break;
				}
			}

			startChar = pos;
			pos = i;

			if (eol || eof)
			{
				String str;

				if (returnUnquoted)
				{
					if (s == null)
					{
						str = new String(buf, startChar, i - startChar);
					}
					else
					{
						s.append(buf, startChar, i - startChar);
						str = s.toString();
					}
				}
				else
				{
					if (s == null)
					{
						str = new String(buf, startChar, i - startChar);
					}
					else
					{
						s.append(buf, startChar, i - startChar);
						str = s.toString();
					}
				}

				pos++;
				
				if (multiSeperator && (c == seperator))
				{
					skipSEP = true;
				}
				else if (c == '\r')
				{
					skipLF = true;
				}

				return str;
			}

			if (s == null)
			{
				s = new StringBuffer(defaultExpectedFieldLength);
			}
			s.append(buf, startChar, i - startChar);
		}
	}


	public int getPos()
	{
		return pos;
	}


	public void setPos(int pos)
	{
		// Clamps into 0..count, so -3 becomes 0 and count+5 becomes count.
		if (pos < 0)
		{
			this.pos = 0;
		}
		else if (pos > count)
		{
			this.pos = count;
		}
		else
		{
			this.pos = pos;
		}
	}


	public boolean isEndOfData()
	{
		return (pos >= count);
	}


	public boolean isMutlitSeperator()
	{
		return multiSEP;
	}


	public void setMultiSeperator(boolean multi)
	{
		multiSEP = multi;
	}


}
