/*
 * Deletes the selected backup templates after a confirmation dialog, running the deletions as a
 * background database job. The database of the first selected medium is used both for the
 * automatic-log check and for the job. Deletion is refused when automatic log backup is active and
 * the selection contains the automatic log medium. The action is enabled whenever the selection
 * provider reports a non-empty selection.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.ResourceImages;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;

public class BackupTemplateDeleteAction extends SelectionProviderAction {

	private IShellProvider shellProvider;
	
	public BackupTemplateDeleteAction(IShellProvider shellProvider, ISelectionProvider selectionProvider) {
		super(selectionProvider, "Delete");
		// Uses the workbench's standard delete id.
		setId(ActionFactory.DELETE.getId());
		setImageDescriptor(ResourceImages.getToolImageDescriptor("delete_edit", true));
		setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("delete_edit", false));
		this.shellProvider = shellProvider;
	}

	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		IDM_Database dmDatabase = ((IDM_BackupMedium)selection.getFirstElement()).getDatabase();           
		
		// Stops before any confirmation if the selection contains the active automatic log medium.
		if (!checkAutoLog(dmDatabase)) { 
			return; 
		}       

		String message;
		String jobName;
		// Chooses singular or plural wording; for example, three selected templates give "these 3
		// backup templates".
		if (selection.size() == 1) {
			String name = ((IDM_BackupMedium)getStructuredSelection().getFirstElement()).getName();
			message = "Are you sure you want to delete the backup template '" + name + "'?";
			jobName = "Deleting backup template '" + name + "'";
		} else {
			String number = Integer.toString(selection.size());
			message = "Are you sure you want to delete these " + number + " backup templates?";
			jobName = "Deleting " + number + " backup templates";
		}	                              
		
		if (MessageDialog.openConfirm(shellProvider.getShell(), "Confirm Backup Template Delete", message)) {
			DBMJob job = new DBMJob(dmDatabase, jobName) {
				@Override
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					// Deletes the templates one after another in selection order, inside the job's
					// run.
					Iterator i = selection.iterator();
					while (i.hasNext()) {
						IDM_BackupMedium dmBackupMedium = (IDM_BackupMedium)i.next();
						dmBackupMedium.delete();
					}
				}
			};
			job.schedule();
		}
	}
	
	/**
	 * Overrides the selection-provider hook so enablement follows every selection change.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		this.setEnabled(! selection.isEmpty());
	}         
	
	private boolean checkAutoLog(IDM_Database dmDatabase) {
		// A null autolog value counts as inactive, so the check passes.
		if (dmDatabase.getLogArea().getLogAreaAutolog().getValue().getValue() != null && dmDatabase.getLogArea().getLogAreaAutolog().getValue().getValue()) {  
			IDM_BackupMedium dmAutoLogMedium = dmDatabase.getBackup().getMedia().getAutoLogMedium();
			if(dmAutoLogMedium != null) {
				Iterator i = getStructuredSelection().iterator();
				while (i.hasNext()) {
					IDM_BackupMedium dmMedium = (IDM_BackupMedium)i.next();
					// The warning names the automatic log medium and aborts on the first match.
					if(dmMedium.equals(dmAutoLogMedium)) {
						MessageDialog.openWarning(shellProvider.getShell(), "Error Backup Template Delete", "Delete of backup template '" + dmAutoLogMedium.getName() + "' not possible because automatic log backup is activated.\n\nDeactivate automatic log backup before delete medium.");
						return false;
				}
			  }
			}
		}	
		return true;
	}
	
}
