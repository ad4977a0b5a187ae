/*
 * Opens the administration editor for the database behind the first selected tree resource.
 * selectionChanged resolves the database and connection key, and enables the action only for the
 * supported database kinds. run then fetches a management handle through a progress runnable and
 * asks for a login once if the key is not valid. It then finds or creates the matching node in the
 * shared administration tree and opens the editor on the page of the part given by setActivePart
 * or init.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IAdministration;
import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.management.ManagementResourcesPlugin;
import com.sap.sdb.tools.resources.management.internal.Administration;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.ui.AssignLogin;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.dbm.util.ResourceUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * OpenAdministrationAction is called whenever user clicks "Administration" in the context menu of a database.
 * The action opens the Database Administration Editor page.
 */

@SuppressWarnings("deprecation")
public class OpenAdministrationAction extends Action implements IObjectActionDelegate, IViewActionDelegate {
	/**
	 * Serves both as the editor id passed to openEditor and as the id stored in the editor input.
	 */
	private static final String EDITOR_ID = "com.sap.sdb.tools.ui.dbm.editors.AdministrationEditor";
	
	/**
	 * Set by setActivePart or init; run reaches the workbench page through this part's site, so
	 * one of them must have been called before run opens an editor.
	 */
	private IWorkbenchPart part;
	private IResource resource = null;
	private IConnectionKey connectionKey = null;
	/**
	 * Filled by selectionChanged from the first selected element; run does nothing while it is
	 * null.
	 */
	private IDatabaseCommon database = null;
	
	/**
	 * Initialize the action we are delegating. Note: This method is called
	 * BEFORE selectionChanged.
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	/**
	 * Initialize the action we are delegating. This method is called on view
	 * initialization.
	 * 
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	@Override
	public void init(IViewPart view) {
		part = view;
	}

	@Override
	public void run(IAction action) {
		if (database == null)
			return;
		
		// selectionChanged admits both IDatabaseMaxDB and IDatabasesDatabase, and in either case
		// the wrapped database must be a UM_DatabaseMaxDB, or this cast throws.
		UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB)database.getDatabase();
		UM_ConnectionKey umConnectionKey = null;
		if (connectionKey != null)
			umConnectionKey = connectionKey.getConnectionKey();

		// umConnectionKey stays null when selectionChanged found no key, and is passed on as null.
		GetDMDatabaseRunnableWithProgress runnable = new GetDMDatabaseRunnableWithProgress(umDatabase, umConnectionKey);
		runnable.busyCursorWhile();
		IStatus status = runnable.getStatus();
		if (!status.isOK()) {
			// Only an invalid or missing connection key leads to the login dialog. The same
			// runnable is then run a single time more and its new status decides the outcome, so a
			// second failure goes to the error dialog.
			if (StatusValues.getDBMStatus(status) == StatusValues.DBM_STATUS.NO_VALID_CONNECTION_KEY) {
				AssignLogin dialog = new AssignLogin(database);
				dialog.run();
				runnable.busyCursorWhile();
				status = runnable.getStatus();
			}
		}

		if (status.isOK()) {
			// This local shadows the field. It holds the key that ResourceUtil returns for the key
			// the runnable ended up using, and that key names the tree node below.
			IConnectionKey connectionKey = ResourceUtil.addConnectionKey(database, runnable.getUMConnectionKey());
			IDM_Database dmDatabase = runnable.getDMDatabase();

			// Nodes are keyed by the full database name, a colon and the key name. A database
			// named MYDB opened with key ADMIN maps to MYDB:ADMIN, so reopening it reuses that
			// node instead of adding a duplicate.
			IAdministration child = (IAdministration)ManagementResourcesPlugin.getTreeAdministration().getRoot().getChild(database.getFullName() + ":" + connectionKey.getName());
			if (child == null) {
				child = new Administration(database, connectionKey, dmDatabase);
				ManagementResourcesPlugin.getTreeAdministration().getRoot().addChild((IResource)child);
			}

			BaseEditorInput input = new BaseEditorInput(EDITOR_ID, database, (IResource)child, dmDatabase);
			try {
				part.getSite().getPage().openEditor(input, EDITOR_ID);
			} catch (PartInitException e) {
				Logger.log(e);
			}
		} else {
			ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Could not open 'Administration'.", status); //$NON-NLS-1$					
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Clearing first makes sure that a selection which does not resolve leaves run no database
		// from an earlier selection.
		resource = null;
		connectionKey = null;
		database = null;

		if (selection instanceof StructuredSelection) {
			Object element = ((StructuredSelection)selection).getFirstElement();
			if (element instanceof IResource) {
				resource = (IResource)element;
				connectionKey = ResourceUtil.findConnectionKey(resource);
				database = ResourceUtil.findDatabase(resource);
				if ((database != null) && ((database instanceof IDatabaseMaxDB) || (database instanceof IDatabasesDatabase))) {
					action.setEnabled(true);
					return;
				}
			}
		}
		action.setEnabled(false);
	}
}
