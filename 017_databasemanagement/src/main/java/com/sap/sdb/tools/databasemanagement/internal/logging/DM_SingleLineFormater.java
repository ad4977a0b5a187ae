/*
 * Formats each log record as one line that starts with the thread id in brackets. A record with an
 * exception shows only the exception's message, ENTRY and RETURN trace records show
 * Class.method(), and other records go through formatMessage so their parameters are filled in.
 */
package com.sap.sdb.tools.databasemanagement.internal.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class DM_SingleLineFormater extends Formatter  
{
	
	public String format(LogRecord rec)  
	{
		String erg;
		if (rec.getThrown() != null)
		{
			erg = "["+rec.getThreadID()+"] " + "Thrown: " + rec.getThrown().getMessage() + "\n";
		}
		else
		{
			if (rec.getMessage().equals("ENTRY"))
				erg = "["+rec.getThreadID()+"] " + ">entry: " + rec.getSourceClassName() + "." + rec.getSourceMethodName() + "()\n";
			else if (rec.getMessage().equals("RETURN"))
				erg = "["+rec.getThreadID()+"] " + ">return: " + rec.getSourceClassName() + "." + rec.getSourceMethodName() + "()\n";
			else
				erg = "["+rec.getThreadID()+"] " + formatMessage(rec)+ "\n";
		}
		
		return erg; 
	} 
}
