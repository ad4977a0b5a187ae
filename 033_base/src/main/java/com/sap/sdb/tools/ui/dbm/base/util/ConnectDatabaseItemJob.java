/*
 * Connects one DatabaseItem in an Eclipse background job and writes the outcome into that item
 * rather than into the job result. It first tries the DBM server through GetDMDatabaseRunnable.
 * Only when that fails with NO_VALID_CONNECTION_KEY does it try a SQL session through
 * TestSQLSessionRunnable. The resulting state, connection key and dm database are then set on the
 * item, which shows them in markers and change events.
 */
package com.sap.sdb.tools.ui.dbm.base.util;

import com.sap.sdb.tools.dbm.util.GetDMDatabaseRunnable;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.dbm.util.TestSQLSessionRunnable;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.dbm.base.debug.Debug;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * JobClass for connecting a database item
 * 
 */
public class ConnectDatabaseItemJob extends Job {
	private DatabaseItem databaseItem;
	private IConnectionKey connectionKeyDoNotUse;
	/**
	 * Holds the status of the runnable that ran last; only run writes it.
	 */
	private IStatus status;

	public ConnectDatabaseItemJob(DatabaseItem databaseItem, IConnectionKey connectionKeyDoNotUse)
{
	// The job name is built from the item name, so databaseItem must not be null.
	super("Connecting to database " + databaseItem.getName());
	this.databaseItem = databaseItem;
	this.connectionKeyDoNotUse = connectionKeyDoNotUse;
}
/* (non-Javadoc)
 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
 */
protected IStatus run(IProgressMonitor monitor)
{
	// Stays null when no key was given; otherwise it is a one-element array holding the UM key of
	// the given connection key, and both runnables receive it.
	UM_ConnectionKey umConnectionsKeysDoNotUse[] = null;
	if (connectionKeyDoNotUse != null)
	{
		umConnectionsKeysDoNotUse = new UM_ConnectionKey[1];
		umConnectionsKeysDoNotUse[0] = connectionKeyDoNotUse.getConnectionKey();
	}
		
	// try to connect with dbm server
	GetDMDatabaseRunnable getDMDatabaseRunnable = new GetDMDatabaseRunnable(databaseItem.getUMDatabase(), true, umConnectionsKeysDoNotUse);

	if (Debug.DEBUG)
		Debug.debug("ConnectDatabaseItemJob.run(): " + databaseItem.getName());
	
	// Clearing first drops the old key and dm database and sets UNKNOWN, so a failure code the
	// switch below does not handle leaves the item UNKNOWN.
	databaseItem.clear();
	getDMDatabaseRunnable.run();
	status = getDMDatabaseRunnable.getStatus();
	if (!status.isOK())
	{
		// Any DBM error other than a missing valid key marks the item ERROR with that status and
		// leaves it unconnected.
		if (StatusValues.getDBMStatus(status) != StatusValues.DBM_STATUS.NO_VALID_CONNECTION_KEY)
		{
			databaseItem.setState(DatabaseState.DBSTATE.ERROR, status);
			databaseItem.setUMConnectionKey(null);
			databaseItem.setDMDatabase(null);
		}
		else
		{
			// try to connect with sql
			TestSQLSessionRunnable getSQLSessionRunnable = new TestSQLSessionRunnable(databaseItem.getUMDatabase(), true, umConnectionsKeysDoNotUse);
			getSQLSessionRunnable.run();
			status = getSQLSessionRunnable.getStatus();
			if (status.isOK())
				databaseItem.setState(DatabaseState.DBSTATE.ONLINE, Status.OK_STATUS);
			else
			{
				// Maps the SQL failure to a state: XSERVER_INACTIVE and SERVER_NOT_FOUND give
				// ERROR with problem markers, RESTART_REQUIRED gives OFFLINE, DB_IN_ADMIN gives
				// ADMIN, and UNKNOWN_USER_PASSWORD gives ONLINE.
				switch (StatusValues.getDBMStatus(status))
				{
					case XSERVER_INACTIVE:
					case SERVER_NOT_FOUND:
						databaseItem.setState(DatabaseState.DBSTATE.ERROR, status);
						break;
					case RESTART_REQUIRED:
						databaseItem.setState(DatabaseState.DBSTATE.OFFLINE, Status.OK_STATUS);
						break;
					case DB_IN_ADMIN:
						databaseItem.setState(DatabaseState.DBSTATE.ADMIN, Status.OK_STATUS);
						break;
					case UNKNOWN_USER_PASSWORD:
						databaseItem.setState(DatabaseState.DBSTATE.ONLINE, Status.OK_STATUS);
						break;
					default:
				}
			}
			// The SQL key is stored even when the test failed, and with no dm database the item
			// counts as a SQL connection whenever this key is non-null.
			databaseItem.setUMConnectionKey(getSQLSessionRunnable.getUMConnectionKey());
			databaseItem.setDMDatabase(null);
		}
	}
	else
	{
		databaseItem.setUMConnectionKey(getDMDatabaseRunnable.getUMConnectionKey());
		// setDMDatabase also copies the DBM state into the item and subscribes it to state and
		// message events.
		databaseItem.setDMDatabase(getDMDatabaseRunnable.getDMDatabase());
	}
	// Failures are reported only through the item's state and markers, so the job itself always
	// ends OK.
	return Status.OK_STATUS;
}
}
