/*
 * Brings each selected database online, without confirmation. Every selected IDatabaseCommon with
 * a management handle gets its own background DBMJob, which calls setOnline and is named after the
 * database's current state and the ONLINE text. Other selections, and databases without a handle,
 * are skipped.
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

/**
 * SetStateOnlineAction is called whenever user clicks the Online button in Administration Register Tab in the DAtabase Administration Editor.
 * The action changes the states of the selected database from OFFLINE or ADMIN to ONLINE.
 * 
 */
public class SetStateOnlineAction extends BaseResourceAction {
	public SetStateOnlineAction() {
		super("Online", ResourceImages.getToolImageDescriptor("online", true));  //$NON-NLS-1$//$NON-NLS-2$

		setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("online", false));  //$NON-NLS-1$
		setToolTipText("Online"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		Iterator<?> iterator = getSelectedResources().iterator();
		while (iterator.hasNext()) {
			IResource resource = (IResource)iterator.next();

			if (resource instanceof IDatabaseCommon) {
				IDatabaseCommon database = (IDatabaseCommon)resource;

				// The wrapped database must be a UM_DatabaseMaxDB, or the cast throws; a null
				// handle means no job is created.
				IDM_Database dmDatabase = DBMPlugin.getDMDatabase((UM_DatabaseMaxDB)database.getDatabase());
				if (dmDatabase != null) {
					String name = dmDatabase.getState().getValue().getText() + " to " + IDM_StateValue.ONLINE.getText();

					DBMJob job = new DBMJob(dmDatabase, name) {
						@Override
						protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
							dmDatabase.getState().setOnline();
						}
					};
					// schedule returns at once. The state change happens when the job runs, so the
					// loop does not wait for one database before moving to the next.
					job.schedule();
				}
			}
		}
	}
}
