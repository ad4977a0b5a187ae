/*
 * Prepares the default user management database under a progress monitor: it starts the server,
 * creates the database if it is missing, brings it online, and migrates its schema. If a restart
 * fails, the database is dropped and created again. Any UM_Exception is logged and shown in an
 * error dialog, and the run then returns early without calling monitor.done().
 */
package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_DBManagement;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RunnableWithProgressCreateUMDB implements IRunnableWithProgress {

	private UM_Configuration m_UMConfig = null;
	private UM_DBManagement m_UMDBManagement;

	/**
	 * Both arguments are dereferenced in run, so neither may be null.
	 */
	RunnableWithProgressCreateUMDB(UM_DBManagement umdbManagement,
			UM_Configuration umConfig) {
		m_UMConfig = umConfig;
		m_UMDBManagement = umdbManagement;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		monitor.setTaskName("Use default user management");
		monitor.beginTask("Check default user management...", IProgressMonitor.UNKNOWN);
		try {
			monitor.subTask("Check access to user management...");
			// A UM_Exception from here, from the existence and online checks, or from migration
			// lands in the outer catch.
			m_UMDBManagement.umdbStartXServer();

			monitor.subTask("Check existence of user management...");
			if (!m_UMDBManagement.umdbExists(m_UMConfig)) {
				monitor.subTask("Creating default user management...");
				try {
					m_UMDBManagement.createUMDB(m_UMConfig);
					monitor.subTask("Creating default user management finished.");
				} catch (UM_Exception e) {
					monitor.subTask("Creating default user management failed.");
					Logger.getLogger()
					.error("Creating default user management failed",
							e);
					CoreUIPlugin
					.showErrorMessage("Creating default user management failed");
					return;
				}
			}

			monitor.subTask("Check default user management is online...");
			// Reached both for an existing database and for one just created, so a fresh database
			// is also checked and started if needed.
			if (!m_UMDBManagement.umdbIsOnline(m_UMConfig)) {
				monitor.subTask("Starting default user management...");
				try {
					m_UMDBManagement.restartUMDB(m_UMConfig);
				} catch (UM_Exception e) {
					monitor.subTask("Recreate default user management...");
					// Dropping first lets createUMDB start from scratch; a failure in either call
					// ends the run before migration.
					try {
						m_UMDBManagement.dropUMDB(m_UMConfig);
						m_UMDBManagement.createUMDB(m_UMConfig);
						monitor.subTask("Recreation of default user management finished.");
					} catch (UM_Exception ex) {
						monitor.subTask("Recreation default user management failed.");
						Logger.getLogger()
						.error("Recreation default user management failed",
								ex);
						CoreUIPlugin
						.showErrorMessage("Recreation default user management failed");
						return;
					}
				}

				monitor.subTask("Starting default user management finished.");
			}

			monitor.subTask("Check default user management version...");
			// Runs on every path that got this far, including right after creation.
			m_UMDBManagement.migrateSchema(m_UMConfig); // migrate existing instances
			monitor.subTask("Check default user management version finished.");
		} catch (UM_Exception e) {
			Logger.getLogger().error("Access to user management failed", e);
			CoreUIPlugin.showErrorMessage("Access to user management failed");
			return;
		}
		monitor.done();
	}

}
