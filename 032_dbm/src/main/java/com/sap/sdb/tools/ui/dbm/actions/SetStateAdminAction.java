/*
 * Moves each selected database to the ADMIN state. For every selected IDatabaseCommon that has a
 * management handle, an online database is shut down only after the user confirms, while any other
 * state goes ahead without asking. The change itself runs in a background DBMJob. Databases
 * without a handle, and selections that are not databases, are skipped silently.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * SetStateAdminAction is called whenever user clicks the Admin button in Administration Register Tab in the Database Administration Editor.
 * The action changes the states of the selected database from ONLINE or OFFLINE to ADMIN.
 * 
 */
public class SetStateAdminAction extends BaseResourceAction {
	public SetStateAdminAction() {
		super("Admin", ResourceImages.getToolImageDescriptor("admin", true)); //$NON-NLS-1$ //$NON-NLS-2$

		setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("admin", false)); //$NON-NLS-1$
		setToolTipText("Admin"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		Iterator<?> iterator = getSelectedResources().iterator();
		while (iterator.hasNext()) {
			IResource resource = (IResource)iterator.next();

			if (resource instanceof IDatabaseCommon) {
				IDatabaseCommon database = (IDatabaseCommon)resource;

				// The wrapped database must be a UM_DatabaseMaxDB for this cast to succeed.
				IDM_Database dmDatabase = DBMPlugin.getDMDatabase((UM_DatabaseMaxDB)database.getDatabase());
				if (dmDatabase != null) {
					boolean admin = false;

					// Only an online database asks first, because going to ADMIN shuts it down. A
					// cancelled dialog leaves admin false, and no job is scheduled.
					if (dmDatabase.getState().isOnline()) {
						if (MessageDialog.openConfirm(getWorkbenchWindow().getShell(), "Confirm Database Shut Down",
								"Are you sure you want to shut down the database '" + dmDatabase.getLabel() + "'?")) //$NON-NLS-1$ //$NON-NLS-2$
							admin = true;
					} else {
						admin = true;
					}

					if (admin) {
						// The job name records the state at scheduling time: the current state
						// text, then "to", then the ADMIN text.
						String name = dmDatabase.getState().getValue().getText() + " to " + IDM_StateValue.ADMIN.getText();

						DBMJob job = new DBMJob(dmDatabase, name) {
							@Override
							protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
								dmDatabase.getState().setAdmin();
							}
						};
						job.schedule();
					}
				}
			}
		}
	}
}
