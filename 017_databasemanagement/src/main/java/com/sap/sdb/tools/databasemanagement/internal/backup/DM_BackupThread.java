/*
 * Runs a given Runnable in a named thread of a thread group, keeps the backup action that thread
 * belongs to, and holds a stop flag that callers can set.
 */
package com.sap.sdb.tools.databasemanagement.internal.backup;

import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;

public class DM_BackupThread extends Thread
{
	private IDM_BackupAction backupAction;
	private boolean stopExecution = false;
	
	public DM_BackupThread(ThreadGroup group, String name, IDM_BackupAction backupAction, Runnable runnable)
	{
		super(group, runnable, name);
		this.backupAction = backupAction;
	}
	
	public void stopExecution()
	{
		this.stopExecution = true;
	}

	public IDM_BackupAction getBackupAction()
	{
		return backupAction;
	}
}
