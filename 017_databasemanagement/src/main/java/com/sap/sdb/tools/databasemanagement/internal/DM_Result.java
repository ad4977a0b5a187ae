package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;

import java.io.IOException;

/**
 * The result text of a command, read through one DM_ResultReader cursor. Line, field and property
 * reads all continue from the same position, so they can be mixed.
 */
public class DM_Result implements IDM_Result
{


	
	private String					command;
	private DM_ResultReader		reader = null;
	

	/*
	 * Constructor <br><br>
	 * 
	 * @param data string containing the result data
	 */
	public DM_Result(String data)
	{
		this(data, null);
	}
	

	/*
	 * Constructor <br><br>
	 * 
	 * @param data string containing the result data
	 * @param cmd string containing the command
	 */
	public DM_Result(String data, String cmd)
	{
		command = cmd; 
		// The reader converts data with toCharArray, so null data throws a NullPointerException
		// here.
		reader = new DM_ResultReader(data);
	}

	
	/* 
	 * Returns the value of command<br><br> 
	 * 
	 * @return value of command
	 */
	public String getCommand()
	{
		return command;
	}


	/*
	 * Sets the value of command<br><br>
	 * 
	 * @param cmd new value of command
	 */
	public void setCommand(String cmd)
	{
		command = cmd;
	}


	/* 
	 * Sets the value of data<br><br>
	 * 
	 * @param data result as string
	 */
	public void setData(String data)
	{
		// Replacing the reader resets the position, mark, multi separator mode and pending
		// CR/separator skipping to their defaults.
		if (reader != null)
		{
			reader = null;
		}

		reader = new DM_ResultReader(data);
	}


	/*
	 * Reads all data from the current result position until there is no further data.
	 * 
     * @return rest of data
	 * 
	 * */
	@Override
	public String readAll()
	{
		// The reader is assumed to be set, as both constructors do. Returns null at end of data.
		return reader.readAll();
	}
	

	/* 
	 * Reads a line of data from current result position. After the call, the 
	 * buffer will points at the next line (if any). A line is a string of characters 
	 * terminated by a line feed, CR or CRLF. If the end of the buffer has been reached 
	 * without finding any line-feed, carriage return or crlf, the result is the rest of 
	 * data until the end of the buffer is reached. If there is no further data null 
	 * is returned.  
	 * 
     * @return line string
     */
	@Override
	public String readLine()
	{
		if (reader != null)
		{
			// A blank line yields "" and end of data yields null, so loops should test for null
			// rather than emptiness.
			return reader.readLine();
		}

		return null;
	}


	/*
	 * Reads a line of data from current result position and returns the line 
	 * without leading and trailing white space characters. After the call, the 
	 * buffer will points at the next line (if any). A line is a string of characters 
	 * terminated by a line feed, CR or CRLF. If the end of the buffer has been reached 
	 * without finding any line-feed, carriage return or crlf, the result is the rest of 
	 * data until the end of the buffer is reached. If there is no further data null 
	 * is returned.  
	 * 
     * @return trimmed line string
	 * 
	 * */
	@Override
	public String readLineAndTrim()
	{
		String line = this.readLine();

		if (line != null)
		{
			return line.trim();
		}

		return null;
	}
	
	
	/*
	 * Reads a line of data from current result position and returns the line 
	 * as name=value pair.<br><br>
	 * 
	 * Name and value are separated by "=".  After the call, the buffer will point at 
	 * the next line (if any). A line is a string of characters 
	 * terminated by a line feed, CR or CRLF. If the end of the buffer has been reached 
	 * without finding any line-feed, carriage return or crlf, the result is the rest of 
	 * data until the end of the buffer is reached. If there is no further data null 
	 * is returned.  
	 * 
     * @return property (<code>null</code> if not available)
	 * 
	 * */
	public IDM_ResultProperty readProperty()
	{
		String line = this.readLine();
		if (line != null)
		{
			// Uses '=' as the separator.
			return new DM_ResultProperty(line);
		}

		return null;
	}	
	
	
	/*
	 * Reads a line of data from current result position and returns the line 
	 * as name=value pair. <br><br>
	 * 
	 * Name and value are separated by the char seperator. 
	 * After the call, the buffer will point at the next line (if any). A line is a 
	 * string of characters terminated by a line feed, CR or CRLF. If the end of the 
	 * buffer has been reached without finding any line-feed, carriage return or crlf, 
	 * the result is the rest of data until the end of the buffer is reached. If there 
	 * is no further data null is returned.  
	 * 
     * @return property (<code>null</code> if not available)
	 * 
	 * */
	@Override
	public IDM_ResultProperty readProperty(char seperator)
	{
		String line = readLine();
		if (line != null)
		{
			return new DM_ResultProperty(line, seperator);
		}
		
		return null;
	}	
	

	/*
	 * Reads a field until the seperator character is found. After the call, the buffer will 
	 * point at the next field position (if any). If end of line or end of buffer is found as 
	 * seperator, the result is the rest of data until the end of line (or buffer) is reached.
	 * If there is no further data null is returned.   
	 * 
     * @return field string
	 * 
	 * */
	@Override
	public String readField(char seperator)
	{
		if (reader != null)
		{
			return reader.readField(seperator);
		}

		return null;
	}
	

	/*
	 * Reads a field until the seperator character is found. Seperator chars contained in 
	 * quote char sequences do not end the field. After the call, the buffer will point at the 
	 * next field position (if any). If end of line or end of buffer is found as seperator, the 
	 * result is the rest of data until the end of line (or buffer) is reached. If there is no 
	 * further data null is returned.   
	 * 
     * @return field string
	 * 
	 * */
	@Override
	public String readFieldQuoted(char seperator, char quote)
	{
		if (reader != null)
		{
			return reader.readFieldQuoted(seperator, quote);
		}

		return null;
	}
	

	/*
	 * Skip current line. The buffer will point at the next line for readLine() or next
	 * field position for readField(char). Internally it calls readLine().
	 * 
	 * */
	@Override
	public void skipLine()
	{
		// Called mid-line, this discards the rest of the current line's fields.
		readLine();
	}
	

	/*
	 * Store current buffer position.  
	 * 
	 * */
	@Override
	public void mark()
	{
		if (reader != null)
		{
			try
			{
				// CharArrayReader ignores the read-ahead limit. An IOException can only come from
				// a closed stream and is dropped.
				reader.mark(0);
			}
			catch (IOException e) {}
		}
	}
	

	/*
	 * Reset current buffer position to last marked position. If no mark call is done before, set cursor to start of buffer.  
	 * 
	 * */
	@Override
	public void reset()
	{
		if (reader != null)
		{
			try
			{
				reader.reset();
			}
			catch (IOException e) {}
		}
	}
	

	/*
	 * Get current position within buffer (char index).  
	 * 
	 * */
	@Override
	public int getPos()
	{
		if (reader != null)
		{
			return reader.getPos();
		}

		// -1 stands for "no reader", which the constructors never leave.
		return -1;
	}
	

	/*
	 * Sets position within buffer (char index).  
	 * 
	 * */
	@Override
	public void setPos(int pos)
	{
		if (reader != null)
		{
			// Out-of-range positions are clamped by the reader.
			reader.setPos(pos);
		}
	}
	

	/*
	 * Checks if readField(char) has multi seperator mode switched on or off. If the multi mode 
	 * is switched on, adjacent occurrences of the seperator are skipped instead of giving empty fields. 
	 * 
	 * @return true if multi seperator mode switched on, else off
	 * 
	 * */
	@Override
	public boolean isMultiSeperator()
	{
		if (reader != null)
		{
			return reader.isMutlitSeperator();
		}

		return false;
	}
	

	/*
	 * Enables or disables multi seperator mode for readField(char). If the multi mode 
	 * is switched on, adjacent occurrences of the seperator are skipped instead of giving empty fields. 
	 * 
	 * */
	@Override
	public void setMultiSeperator(boolean multi)
	{
		if (reader != null)
		{
			reader.setMultiSeperator(multi);
		}
	}
	

	/*
	 * Returns if current buffer position is at end of data or not. 
	 * 
	 * @return value of end flag
	 * 
	 * */
	@Override
	public boolean isEndOfData()
	{
		if (reader != null)
		{
			return reader.isEndOfData();
		}

		// No reader counts as end of data.
		return true;
	}
	

}
