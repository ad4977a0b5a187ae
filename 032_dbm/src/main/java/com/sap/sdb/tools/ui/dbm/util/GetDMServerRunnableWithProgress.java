package com.sap.sdb.tools.ui.dbm.util;

import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.util.GetDMServerRunnable;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_Server;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class GetDMServerRunnableWithProgress extends GetDMServerRunnable implements IRunnableWithProgress {

	/**
	 * Constructs a runnable with progress that gets a IDM_Server for the given UM_Server.
	 * 
	 * @param umServer
	 */
	public GetDMServerRunnableWithProgress(UM_Server umServer) {
		super(umServer);
	}

	/**
	 * Runs this runnable through the workbench progress service with a busy cursor.
	 * Failures are logged and stored in the status.
	 */
	public void busyCursorWhile() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		try {
			// The progress service calls run(IProgressMonitor) with a busy cursor. Its exceptions
			// arrive here wrapped, and are logged and stored in status.
			progressService.busyCursorWhile(this);
		} catch (InvocationTargetException e) {
			Logger.log(e);
			status = StatusValues.getStatus(e);
		} catch (InterruptedException e) {
			Logger.log(e);
			status = StatusValues.getStatus(e);
		}
	}
	
	public void run(IProgressMonitor monitor)
	throws InvocationTargetException, InterruptedException {
		// The monitor is not passed on, so the lookup itself reports no progress.
		super.run();
		// The refresh hook only runs when the lookup left an OK status.
		if (status.isOK())
			refresh(dmServer, monitor); // optional additional work
	}

	/**
	 * Optional additional work. This method is called
	 * when the status is OK
	 * @param dmServer
	 * @param monitor 
	 */
	public void refresh(IDM_Server dmServer, IProgressMonitor monitor) {
	}
}
