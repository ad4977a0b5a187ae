/*
 * Base for actions that first turn the first selected element into a database-management database,
 * then open dialogs for it. init resolves and caches that database together with a status.
 * Subclasses read the database through getDMDatabase and report failures through showMessage, so
 * init must run first. openDataAreaFullWizard reuses the cached database to run the data-area-full
 * action.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.dbm.util.ResourceUtil;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class BaseDatabaseAction extends BaseResourceAction {

	/**
	 * Set only by init; stays null until init resolves a database.
	 */
	private IDM_Database dmDatabase = null;
	
	/**
	 * Holds the latest lookup status; showMessage shows it when it is an error.
	 */
	private IStatus status = Status.OK_STATUS;
	
	public BaseDatabaseAction() {
	}
	
	public BaseDatabaseAction(String text) {
		super(text);
	}
	
	public BaseDatabaseAction(String text, ImageDescriptor image) {
		super(text, image);
	}
	
	/**
	 * A MaxDB resource is connected under a busy cursor. A non-MaxDB resource gets an error status
	 * and a null database. Database objects give their own database. For any other element type,
	 * or a null selection, the database and status from the previous init remain.
	 */
	public void init() {
		IStructuredSelection selection = (IStructuredSelection)getSelection();
		if (selection != null) {
			GetDMDatabaseRunnableWithProgress runnable = null;
			Object element = selection.getFirstElement();
			if (element instanceof IDatabaseCommon) {
				IDatabaseCommon database = (IDatabaseCommon)element;
				UM_DatabaseCommon umDatabaseCommon = database.getDatabase();
				if (umDatabaseCommon instanceof UM_DatabaseMaxDB) {
					UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB)umDatabaseCommon;
					runnable = new GetDMDatabaseRunnableWithProgress(umDatabase);
					runnable.busyCursorWhile();
					status = runnable.getStatus();
				} else {
					status = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "No valid input.", null);
				}
				// no runnable exists for databases other than MaxDB
				if (runnable != null && runnable.getUMConnectionKey() != null) {
					ResourceUtil.addConnectionKey(database, runnable.getUMConnectionKey());
				}
				// Taken from the runnable whether or not its status is OK.
				dmDatabase = runnable != null ? runnable.getDMDatabase() : null;
			} else if (element instanceof IDM_Database) {
				dmDatabase = (IDM_Database)element;
			} else if (element instanceof IDM_DatabaseObject) {
				dmDatabase = ((IDM_DatabaseObject)element).getDatabase();
			}
		}
	}

	public IDM_Database getDMDatabase() {
		return dmDatabase;
	}
	
	/**
	 * The selection given to the data-area-full action holds only this database, so that action
	 * works on the same database regardless of the view's selection.
	 */
	public void openDataAreaFullWizard() {
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null) {
			DataAreaFullAction action = new DataAreaFullAction();
			action.selectionChanged(new StructuredSelection(dmDatabase));
			action.init(getShell());
			action.run();
		} else {
			showMessage("Can not open dialog.");
		}
	}

	/**
	 * With an OK status, a generic error status is built so the dialog always shows an error.
	 */
	public void showMessage(String message) {
		if (!status.isOK()) {
			ErrorDialog.openError(getShell(), "Error Open Dialog", message, status);
		} else {
			ErrorDialog.openError(getShell(), "Error Open Dialog", message, new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Can not open dialog", null));
		}
	}
	
	
}
