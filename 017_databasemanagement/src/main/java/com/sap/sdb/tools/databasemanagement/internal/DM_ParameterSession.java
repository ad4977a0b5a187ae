/*
 * Wraps a parameter-editing session with the database as counted, nested connects. connect starts
 * the session only on the first call and counts every call. release counts down, and the call that
 * takes the count from one to zero commits, or aborts when asked. It then resets the count even if
 * that command throws. put, check, init and commit each run one command without checking the
 * count.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSession;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamAbortSessionCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamCheckAllCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamCommitSessionCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamInitCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamPutCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamStartSessionCommand;

public class DM_ParameterSession extends DM_DatabaseObject implements IDM_ParameterSession
{
	/**
	 * Number of connects not yet matched by a release; zero means no session is open.
	 */
	private long connected = 0;
	
	public DM_ParameterSession(IDM_Database database)
	{
		super(database);
	}
	
	public void connect() throws DM_Exception
	{
		if (connected == 0)
		{
			DM_ParamStartSessionCommand command = new DM_ParamStartSessionCommand(database);
			
			command.execute();
		}
		connected++;
	}

	public void init(IDM_Database.DM_INSTANCE_TYPE instanceType) throws DM_Exception
	{
		DM_ParamInitCommand command = new DM_ParamInitCommand(database, instanceType);
		
		command.execute();
	}

	public void put(String name, String value) throws DM_Exception
	{
		DM_ParamPutCommand commandPut = new DM_ParamPutCommand(database, name, value);
		
		commandPut.execute();
	}

	public void put(String name, String value, String comment, int changeTypeMask) throws DM_Exception
	{
		DM_ParamPutCommand commandPut = new DM_ParamPutCommand(database, name, value, comment, changeTypeMask);
		
		commandPut.execute();
	}
	
	public void check() throws DM_Exception
	{
		// Without an argument, the GENERAL group is checked.
		check("GENERAL");
	}

	public void check(String group) throws DM_Exception
	{
		DM_ParamCheckAllCommand command = new DM_ParamCheckAllCommand(database, group);
		
		command.execute();
	}

	public void commit() throws DM_Exception
	{
		// Passes true, whereas the final release passes false to the same command; commit leaves
		// the connect count unchanged.
		DM_ParamCommitSessionCommand command = new DM_ParamCommitSessionCommand(database, true);

		command.execute();
	}
	
	public void release() throws DM_Exception
	{
		release(false);
	}
	
	public void release(boolean abort) throws DM_Exception
	{
		// Inner releases only decrement the count, and with the count at 0 nothing happens; for
		// example, after two connects, the first release drops the count to 1 and the second
		// commits.
		if (connected > 1)
			connected--;
		else if (connected == 1)
		{
			try
			{
				if (!abort)
				{
					DM_ParamCommitSessionCommand command = new DM_ParamCommitSessionCommand(database, false);
					
					command.execute();
				}
				else
				{
					DM_ParamAbortSessionCommand command = new DM_ParamAbortSessionCommand(database);
					
					command.execute();
				}
			}
			finally
			{
				// Reset in finally, so a failed commit or abort still leaves the object ready for
				// a fresh connect.
				connected = 0;
			}
		}
	}
}
