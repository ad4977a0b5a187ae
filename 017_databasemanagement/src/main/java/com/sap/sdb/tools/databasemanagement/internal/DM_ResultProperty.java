package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;

public class DM_ResultProperty implements IDM_ResultProperty {


	private String name;
	private String value;


	/*
	 * Constructor <br><br>
	 * 
	 * @param line string containing next property line
	 */
	public DM_ResultProperty(String line)
	{
		this(line, '=');	
	}	


	/*
	 * Constructor <br><br>
	 * 
	 * @param line string containing next property line
	 * @param seperator name value seperator
	 */
	public DM_ResultProperty(String line, char seperator)
	{
		// A null line leaves both name and value null.
		if (line != null)
		{
			// split takes a regular expression, so a separator such as '.' or '|' acts as a
			// metacharacter. Only the first two parts are kept, e.g. "a=b=c" gives name "a" and
			// value "b".
			String s[] = line.split(Character.toString(seperator));
			if (s.length > 0) name = s[0].trim();
			if (s.length > 1) value = s[1].trim();
		}
	}


	/* 
	 * Returns the value of name<br><br> 
	 * 
	 * @return value of name
	 */
	public String getName()
	{
		return name;
	}


	/* 
	 * Returns the value of value<br><br> 
	 * 
	 * @return value of value
	 */
	public String getValue()
	{
		return value;
	}


}
