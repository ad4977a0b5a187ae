/*
 * Sends tagged log text from the database management code to a shared SdbLogger and, when the
 * matching Debug switch is on, to the debug output as well. Each public method puts a
 * ten-character category tag and a space before the text, checks that the category level is not
 * OFF, and passes the text to log(), which gets the logger through getLogger. The logger is looked
 * up once when the class loads. If that lookup throws, the field stays null, getLogger tries again
 * on every later call, and log drops text until a logger exists.
 */
package com.sap.sdb.tools.databasemanagement.internal.logging;

import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.internal.debug.Debug;

import java.util.logging.Level;

/**
* <b>Generic Logging</b>.
*/
public class DM_Logging
{
	/**
	 * Component name and logger id passed together to getSdbLogger in initialize.
	 */
	private final static String loggerComponent = "DM";
	private final static String loggerID ="com.sap.sdb.tools.databasemanagement";
	
	/**
	 * Each prefix is ten characters wide ("properties" exactly, the others padded with spaces), so
	 * the text after the tag lines up in one column.
	 */
	private final static String PRE_DBM   = "dbm       ";
	private final static String PRE_COMMAND   = "command   ";
	private final static String PRE_ACTION   = "action    ";
	private final static String PRE_MONITOR   = "monitor   ";
	private final static String PRE_EXCEPTION = "exception ";
	private final static String PRE_EVENTMANAGER = "eventmngr ";
	private final static String PRE_PROPERTIES = "properties";
	
	/**
	 * Every category is INFO here, so each OFF check below passes; a level equal to Level.OFF
	 * would silence only the logger output of that category, not its Debug output.
	 */
	private static final LogLevel LVL_DBM   = LogLevel.INFO;
	private static final LogLevel LVL_COMMAND   = LogLevel.INFO;
	private static final LogLevel LVL_ACTION    = LogLevel.INFO;
	private static final LogLevel LVL_MONITOR   = LogLevel.INFO;
	private static final LogLevel LVL_EXCEPTION = LogLevel.INFO;
	private static final LogLevel LVL_EVENTMANAGER = LogLevel.INFO;
	private static final LogLevel LVL_PROPERTIES = LogLevel.INFO;
	
	/**
	 * Runs when the class loads; if the lookup fails then, it is retried on later use.
	 */
	private static SdbLogger logger = initialize();
	
	public static SdbLogger getLogger()
	{
		if (logger == null)
			logger = initialize();
		return logger;
	}
	
	private static void log(LogLevel level, String text)
	{
		SdbLogger current = getLogger();
		// Text is discarded rather than queued while no logger could be obtained.
		if (current != null)
			current.log(level, text);
	}
	
	public static void logDBM(String text)
	{
		if (LVL_DBM.intValue() != Level.OFF.intValue())
			log(LVL_DBM, PRE_DBM + " " + text);
		
		if (Debug.DEBUG_DBM)
			Debug.debug(PRE_DBM + " " + text);
	}
	
	public static void logCommand(String text)
	{
		if (LVL_COMMAND.intValue() != Level.OFF.intValue())
			log(LVL_COMMAND, PRE_COMMAND + " " + text);
		
		if (Debug.DEBUG_COMMANDS)
			Debug.debug(PRE_COMMAND + " " + text);
	}	
	
	public static void logAction(String text)
	{
		if (LVL_ACTION.intValue() != Level.OFF.intValue())
			log(LVL_ACTION, PRE_ACTION + " " + text);
		
		if (Debug.DEBUG_ACTIONS)
			Debug.debug(PRE_ACTION + " " + text);
	}
	
	public static void logMonitor(String text)
	{
		if (LVL_MONITOR.intValue() != Level.OFF.intValue())
			log(LVL_MONITOR, PRE_MONITOR + " " + text);
		
		if (Debug.DEBUG_MONITOR)
			Debug.debug(PRE_MONITOR + " " + text);
	}
	
	/**
	 * Only the exception message is logged, with no stack trace; a null message appears as the
	 * word null.
	 */
	public static void logException(Exception ex)
	{
		if (LVL_EXCEPTION.intValue() != Level.OFF.intValue())
		log(LVL_EXCEPTION, PRE_EXCEPTION + " " + ex.getMessage());
		
		// Exceptions use the general DEBUG switch rather than a switch of their own.
		if (Debug.DEBUG)
			Debug.debug(PRE_EXCEPTION + " " + ex.getMessage());
	}
	
	public static void logEventManager(String text)
	{
		if (LVL_EVENTMANAGER.intValue() != Level.OFF.intValue())
			log(LVL_EVENTMANAGER, PRE_EVENTMANAGER + " " + text);
		
		if (Debug.DEBUG_EVENTMANAGER)
			Debug.debug(PRE_EVENTMANAGER + " " + text);
	}	
	
	/**
	 * For example, logProperty("x", "1") logs "properties x = 1".
	 */
	public static void logProperty(String name, String value)
	{
		if (LVL_PROPERTIES.intValue() != Level.OFF.intValue())
			log(LVL_PROPERTIES, PRE_PROPERTIES + " " + name + " = " + value);
		
		if (Debug.DEBUG_PROPERTIES)
			Debug.debug(PRE_PROPERTIES + " " + name + " = " + value);
	}
	
	private static SdbLogger initialize()
	{
		SdbLogger result;
		
		try
		{
			result = DM_DatabaseManagement.getInstance().getSdbLogging().getSdbLogger(loggerComponent, loggerID);
		}
		catch (Exception exc)
		{
			// Falls back to the current field, which is still null during class loading, so
			// getLogger will retry later.
			result = logger;
		}
		
		return result;
	}
}
