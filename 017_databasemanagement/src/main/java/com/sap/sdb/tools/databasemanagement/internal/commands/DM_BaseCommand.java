package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BaseCommand;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.internal.DM_Object;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

/**
 * Runs one or more command lines in the session; result holds only the last one's reply.
 */
public abstract class DM_BaseCommand extends DM_Object implements IDM_BaseCommand
{
	protected String[] commands;
	protected int stateMask;
	protected IDM_Result result;
	
	public DM_BaseCommand(String command)
	{
		this.commands = new String[]{command};
	}

	public DM_BaseCommand(String[] commands)
	{
		this.commands = commands;
	}

	/**
	 * Replaces the stored commands for good, so getCommand afterwards returns the new text.
	 */
	public IDM_Result execute(String command) throws DM_Exception
	{
		this.commands = new String[]{command};

		return execute();
	}

	public IDM_Result execute(String[] commands) throws DM_Exception
	{
		this.commands = commands;
		
		return execute();
	}

	/**
	 * Each command raises event 1, runs, then raises event 2; an empty array returns the current
	 * result without events.
	 */
	public IDM_Result execute() throws DM_Exception
	{
		for (int i=0; i<commands.length; i++)
		{
			fireEventPost();
			
			doExecute(commands[i]);
			
			fireEventResult();
		}
		
		return result;
	}
	
	/**
	 * Runs the explain line directly in the session and keeps its reply as result; the stored
	 * commands stay as they are and analyzeResult does not run.
	 */
	public IDM_Result explain() throws DM_Exception
	{
		return executeInfo("explain " + commands[0]);
	}
	
	public IDM_Result explain(String args) throws DM_Exception
	{
		return executeInfo("explain " + commands[0] + " " + args);
	}
	
	public IDM_Result help() throws DM_Exception
	{
		return executeInfo("help " + commands[0]);
	}

	private IDM_Result executeInfo(String command) throws DM_Exception
	{
		send(command);
		return result;
	}
	
	public abstract IDM_Session getSession();
	
	public String getCommand()
	{
		return commands[0];
	}

	public String[] getCommands()
	{
		return commands;
	}

	public IDM_Result getResult()
	{
		return result;
	}

	/**
	 * Without a session nothing runs and result keeps its previous value, yet analyzeResult still
	 * runs.
	 */
	protected void doExecute(String command) throws DM_Exception
	{
		send(command);
		analyzeResult();
	}

	/**
	 * Runs the command in the session and keeps its reply as result; without a session result
	 * keeps its previous value.
	 */
	private void send(String command) throws DM_Exception
	{
		DM_Logging.logCommand(command);

		try
		{		
			if (getSession() != null)
			{
				result = getSession().execute(command);
			}
			else
			{
				DM_Logging.logCommand("no session! " + command);
			}
		}
		catch (DM_Exception e)
		{
			// The exception is logged and rethrown, so analyzeResult and event 2 are skipped for
			// this command.
			DM_Logging.logException(e);
			throw e;
		}
	}

	protected void analyzeResult()
	{
	}

	// event 1: before a command is executed
	protected void fireEventPost()
	{
		DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_COMMAND_POST);
	}

	// event 2: after a command has delivered its result
	protected void fireEventResult()
	{
		DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_COMMAND_RESULT);
	}
}
