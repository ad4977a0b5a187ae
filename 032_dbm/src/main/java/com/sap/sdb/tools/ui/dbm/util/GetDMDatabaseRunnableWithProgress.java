package com.sap.sdb.tools.ui.dbm.util;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.util.GetDMDatabaseRunnable;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class GetDMDatabaseRunnableWithProgress extends GetDMDatabaseRunnable implements IRunnableWithProgress {

	
	/**
	 * Constructs a runnable with progress that gets an IDM_Database for the given UM_Database.
	 * 
	 * @param umDatabase
	 */
	public GetDMDatabaseRunnableWithProgress(UM_DatabaseMaxDB umDatabase) {
		// The cast makes this call use the superclass constructor that takes a single connection
		// key, with no key given.
		super(umDatabase, (UM_ConnectionKey) null);
	}

	/**
	 * Constructs a runnable with progress that gets an IDM_Database for the given UM_Database and connection keys.
	 * 
	 * @param umDatabase
	 * @param onlyAssignConnectionKeys
	 * @param umConnectionsKeysDoNotUse
	 */
	public GetDMDatabaseRunnableWithProgress(UM_DatabaseMaxDB umDatabase, boolean onlyAssignConnectionKeys, UM_ConnectionKey[] umConnectionsKeysDoNotUse) {
		super(umDatabase, onlyAssignConnectionKeys, umConnectionsKeysDoNotUse);
	}

	/**
	 * Constructs a runnable with progress that gets an IDM_Database for the given UM_Database and connection key.
	 * 
	 * @param umDatabase
	 * @param umConnectionKey
	 */
	public GetDMDatabaseRunnableWithProgress(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectionKey) {
		super(umDatabase, umConnectionKey);
	}

	/**
	 * Constructs a runnable with progress that uses an IDM_Database.
	 * 
	 * @param dmDatabase
	 */
	public GetDMDatabaseRunnableWithProgress(IDM_Database dmDatabase) {
		super(dmDatabase);
	}

	/**
	 * Runs this runnable through the workbench progress service with a busy cursor.
	 * Failures are logged and stored in the status.
	 */
	public void busyCursorWhile() {
		// The workbench must be running, because the progress service comes from it.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		try {
			// The progress service calls run(IProgressMonitor) with a busy cursor. Any exception
			// from run reaches the catch blocks below as InvocationTargetException or
			// InterruptedException.
			progressService.busyCursorWhile(this);
		} catch (InvocationTargetException e) {
			Logger.log(e);
			// On failure the stored status is replaced, so callers read the outcome from status
			// and not from an exception.
			status = StatusValues.getStatus(e);
		} catch (InterruptedException e) {
			Logger.log(e);
			status = StatusValues.getStatus(e);
		}
	}
	
	public void run(IProgressMonitor monitor)
	throws InvocationTargetException, InterruptedException {
		// The monitor is not passed to super.run(), so the base step shows no progress and cannot
		// be cancelled through the monitor.
		super.run();
		// refresh is only called when super.run() leaves an OK status. Subclasses get dmDatabase
		// as that run left it.
		if (status.isOK())
			refresh(dmDatabase, monitor); // optional additional work
	}

	/**
	 * Optional additional work. This method is called
	 * when the status is OK
	 * @param dmDatabase
	 * @param monitor 
	 */
	public void refresh(IDM_Database dmDatabase, IProgressMonitor monitor) {
	}
}
