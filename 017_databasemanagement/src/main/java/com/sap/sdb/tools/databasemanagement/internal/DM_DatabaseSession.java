/*
 * Reference-counted connection to a database. The first connect runs the connect command and the
 * last release runs the release command, while nested uses in between only adjust the count.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseSession;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseConnectCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseExecuteCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseReleaseCommand;

public class
	DM_DatabaseSession
extends
	DM_DatabaseObject
implements
	IDM_DatabaseSession
{
	/**
	 * Example: connect twice gives 2; release gives 1; a further release runs the release command
	 * and resets the count to 0.
	 */
	private long	connected = 0;

	public
		DM_DatabaseSession(
			IDM_Database	Database)
	{
		super(Database);
	}

	public void
	connect()
	throws
		DM_Exception
	{
		if(connected == 0) {
			DM_DatabaseConnectCommand cmd = new DM_DatabaseConnectCommand(database);
			cmd.execute();
		}
		// Incremented only after a successful connect command, so a failed first connect leaves
		// the count at 0.
		connected++;
	}

	public IDM_Result
	execute(
		String	command)
	throws
		DM_Exception
	{
		boolean connect = false;
		try {
			connect();
			// Set only after connect succeeds, so the finally block releases only a connection
			// this call actually counted.
			connect = true;
			DM_DatabaseExecuteCommand cmd = new DM_DatabaseExecuteCommand(database, command);
			return cmd.execute();
		} finally {
			if(connect) {
				release();
			}
		}
	}

	public void
	release()
	throws
		DM_Exception
	{
		if(connected > 1) {
			connected--;
		} else if(connected == 1) {
			try {
				DM_DatabaseReleaseCommand cmd = new DM_DatabaseReleaseCommand(database);
				cmd.execute();
			} finally {
				// Reset even if the release command throws.
				connected = 0;
			}
		}
	}
}
