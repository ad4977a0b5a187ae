/*
 * Forms the top diagnosis-files folder under a connection key and keeps its child resources in
 * step with the database-management file list. refresh updates that list in a background job and
 * shows a pending item while the job runs. fillFolder then adds a DiagnosisFile or DiagnosisFolder
 * for each entry not yet present and raises a folder-refreshed event. fetchDeferredChildren does
 * the same synchronously before the base class hands the children to the tree. Every path starts
 * from getDMDatabase, and when that is null nothing is fetched.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFiles;
import com.sap.sdb.tools.resources.management.IDiagnosisFolder;
import com.sap.sdb.tools.resources.management.IManagementEvent;
import com.sap.sdb.tools.resources.management.IPendingItem;
import com.sap.sdb.tools.resources.management.Logger;
import com.sap.sdb.tools.resources.management.ManagementResourcesPlugin;
import com.sap.sdb.tools.resources.management.internal.events.ManagementEvent;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class DiagnosisFiles extends ManagementExtension implements IDiagnosisFiles {
	/**
	 * Holds only the most recent placeholder. A second addPendingItem before removePendingItem
	 * replaces the reference, so the earlier placeholder stays as a child.
	 */
	private IPendingItem pendingItem = null;

	public IDM_DiagnosisFiles getDMDiagnosisFiles() {
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null)
			return dmDatabase.getDiagnosisFiles();
		else
			return null;
	}

	public void addPendingItem(String label) {
		pendingItem = new PendingItem(label);
		addChild(pendingItem);
	}

	public void removePendingItem() {
		if (pendingItem != null) {
			pendingItem.delete();
			pendingItem = null;
		}
	}

	public boolean isDeferredChildren() {
		return true;
	}
	
	public boolean canRefresh() {
		return true;
	}

	public void refresh() {
		// Captured as final locals so that the job and its listener, which run later, use the same
		// objects.
		final IDM_DiagnosisFiles dmDiagnosisFiles = getDMDiagnosisFiles();
		final IDiagnosisFiles diagnosisFiles = this;

		if (dmDiagnosisFiles != null) {
			DBMJob job = new DBMJob(dmDiagnosisFiles.getDatabase(), "Refresh Diagnosis Files") {
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					dmDiagnosisFiles.refresh(false);
				}
			};
			job.addJobChangeListener(new JobChangeAdapter() {
				public void aboutToRun(IJobChangeEvent event) {
					// A null label makes the placeholder show its default text.
					diagnosisFiles.addPendingItem(null);
				}
				public void done(IJobChangeEvent event) {
					// done is called however the job ends, including failure or cancellation. The
					// folder is therefore filled from whatever list the DM object holds, and the
					// placeholder is always removed.
					fillFolder();
					diagnosisFiles.removePendingItem();
				}
			});
			job.schedule();
		}
	}

	public String getIcon() {
		return "res://obj16/admin_folder";
	}

	/**
	 * Blocks the caller. getDMDiagnosisFiles must not return null here, which is why
	 * fetchDeferredChildren checks first. A DM_Exception skips fillFolder.
	 */
	public void refreshSync() throws DM_Exception {
		IDM_DiagnosisFiles dmDiagnosisFiles = getDMDiagnosisFiles();
		dmDiagnosisFiles.refresh(false);
		fillFolder();
	}

	public String[] getDetailsHeaders() {
		return IDiagnosisFile.DETAIL_HEADER;
	}

	/**
	 * The files are listed while the tree still shows its pending item; an expanded folder left
	 * empty collapses, and the tree then keeps a blank row in it. The refresh the
	 * expand action starts fills the folder at the same time, so filling is synchronized.
	 */
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		if (getDMDiagnosisFiles() != null) {
			try {
				refreshSync();
			} catch (DM_Exception e) {
				// A failed refresh is only logged, so the base class still collects the children
				// already present.
				Logger.log(e);
			}
		}
		super.fetchDeferredChildren(collector, monitor);
	}

	protected void doRefresh() {
		// Called for its side effect: getDMDatabase creates and caches the DM database on first
		// use.
		getDMDiagnosisFiles();
	}

	private synchronized void fillFolder() {
		IDiagnosisFile file;
		IDM_DiagnosisFiles dmDiagnosisFiles = getDMDiagnosisFiles();
		
		if (dmDiagnosisFiles != null) {
			Iterator i = dmDiagnosisFiles.values().iterator();
			while(i.hasNext()) {
				IDM_DiagnosisFile dmDiagnosisFile = (IDM_DiagnosisFile)i.next();
				// Children are matched by DM file name. This method never removes or updates
				// existing children, so an entry that drops out of the list stays in the tree, and
				// a later entry with a name already present is skipped.
				IResource resource = getChild(dmDiagnosisFile.getName());
				if (resource == null) {
					// type 3 is a folder
					if (dmDiagnosisFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD) {
						// Folders are marked as having deferred children and take this extension
						// as their context.
						IDiagnosisFolder folder = new DiagnosisFolder(dmDiagnosisFile, this);
						folder.setDeferredChildren(true);
						addChild(folder);
					}
					else {
						file = new DiagnosisFile(dmDiagnosisFile, this);
						addChild(file);
					}
				}
			}
		}
		// The event is raised even when no DM file list is available.
		ManagementResourcesPlugin.raiseEvent(new ManagementEvent(this, IManagementEvent.MANAGEMENT_EVENT_FOLDER_REFRESHED));
	}
}
