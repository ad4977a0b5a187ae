/*
 * Workbench wizard base that, during init, finds the database behind the first selected element
 * and runs the subclass's refreshContents on it through a GetDMDatabaseRunnableWithProgress. A
 * MaxDB user-management database is opened by the runnable, which also supplies the connection key
 * and the database. A selected database or database object is used directly. A DM_Exception from
 * refreshContents is logged and turned into an ERROR status, which is copied into the wizard's
 * inherited status.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.dbm.util.ResourceUtil;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public abstract class BaseDatabaseWizard extends BaseWizard {

	/**
	 * Null until init resolves a database or setDMDatabase is called.
	 */
	protected IDM_Database dmDatabase = null;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		GetDMDatabaseRunnableWithProgress runnable = null;

		// Only the first element counts; an empty selection gives null, which fails every
		// instanceof test, so dmDatabase stays null and status keeps its value.
		Object element = selection.getFirstElement();
		if (element instanceof IDatabaseCommon) {
			IDatabaseCommon database = (IDatabaseCommon) element;
			UM_DatabaseCommon umDatabaseCommon = database.getDatabase();
			if (umDatabaseCommon instanceof UM_DatabaseMaxDB) {
				UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB) umDatabaseCommon;
				runnable = new GetDMDatabaseRunnableWithProgress(umDatabase) {
					@Override
					public void refresh(IDM_Database dmDatabase, IProgressMonitor monitor) {
						try {
							BaseDatabaseWizard.this.refreshContents(element, dmDatabase, monitor);
						} catch (DM_Exception e) {
							Logger.log(e);
							status = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, e.getMessage(), e);
						}
					}
				};
				runnable.busyCursorWhile();
				// The runnable's status replaces the wizard's, so a refresh error shows up through
				// getStatus.
				status = runnable.getStatus();
			} else {
				// Any other user-management database type is rejected, and dmDatabase stays null.
				status = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "No valid input.", null);
			}

			if (runnable != null) {
				// Stores the connection key on the selected resource only when the runnable
				// produced one.
				if (runnable.getUMConnectionKey() != null)
					ResourceUtil.addConnectionKey(database, runnable.getUMConnectionKey());

				dmDatabase = runnable.getDMDatabase();
			}
		} else {
			if (element instanceof IDM_Database)
				dmDatabase = (IDM_Database) element;
			else if (element instanceof IDM_DatabaseObject)
				dmDatabase = ((IDM_DatabaseObject) element).getDatabase();

			// If neither type matched, nothing runs and status is left unchanged.
			if (dmDatabase != null) {
				runnable = new GetDMDatabaseRunnableWithProgress(dmDatabase) {
					@Override
					public void refresh(IDM_Database dmDatabase, IProgressMonitor monitor) {
						try {
							BaseDatabaseWizard.this.refreshContents(element, dmDatabase, monitor);
						} catch (DM_Exception e) {
							Logger.log(e);
							status = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, e.getMessage(), e);
						}
					}
				};
				runnable.busyCursorWhile();
				status = runnable.getStatus();
			}
		}
	}

	/**
	 * Gets the originally selected element and the resolved database.
	 */
	protected abstract void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor)
			throws DM_Exception;

	/**
	 * The cast requires the container to be a BaseDatabaseWizardDialog.
	 */
	public BaseDatabaseWizardDialog getDialog() {
		return (BaseDatabaseWizardDialog) getContainer();
	}

	public IDM_Database getDMDatabase() {
		return dmDatabase;
	}

	public void setDMDatabase(IDM_Database dmDatabase) {
		this.dmDatabase = dmDatabase;
	}

}
