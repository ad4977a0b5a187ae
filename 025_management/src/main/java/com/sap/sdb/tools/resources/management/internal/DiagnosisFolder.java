/*
 * Represents a diagnosis file of folder type and lists the files inside it, in the same way
 * DiagnosisFiles does for the top level. refresh reloads the folder's DM file list in a background
 * job, with a pending item shown while the job runs. fillFolder then adds a child for each new
 * entry and raises a folder-refreshed event with this folder as its source. Nested folders and
 * files receive this folder's management extension rather than the folder itself, so every level
 * reaches the same connection key and DM database.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFolder;
import com.sap.sdb.tools.resources.management.IManagementEvent;
import com.sap.sdb.tools.resources.management.IManagementExtension;
import com.sap.sdb.tools.resources.management.IPendingItem;
import com.sap.sdb.tools.resources.management.ManagementResourcesPlugin;
import com.sap.sdb.tools.resources.management.internal.events.ManagementEvent;

import java.text.DateFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class DiagnosisFolder extends ManagementResource implements IDiagnosisFolder {
	/**
	 * The DM entry this folder stands for; its getDiagnosisFiles supplies the folder's contents.
	 */
	private IDM_DiagnosisFile dmDiagnosisFileParent;
	private IPendingItem pendingItem = null;
	/**
	 * One formatter per instance, using the default locale's date-time style.
	 */
	private DateFormat dateFormat =  DateFormat.getDateTimeInstance();
	
	public DiagnosisFolder(IDM_DiagnosisFile dmDiagnosisFileParent, IManagementExtension managementExtension) {
		super(dmDiagnosisFileParent.getName(), managementExtension);
		this.dmDiagnosisFileParent = dmDiagnosisFileParent;
	}

	public IDM_DiagnosisFiles getDMDiagnosisFiles() {
		if (dmDiagnosisFileParent != null)
			return dmDiagnosisFileParent.getDiagnosisFiles();
		else
			return null;
	}

	/**
	 * Same pairing rule as in DiagnosisFiles: only the latest placeholder is remembered, so each
	 * add must be followed by a remove.
	 */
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
		// Nothing happens when the parent entry is null. Otherwise the DM refresh runs as a job on
		// the database, and done fills the folder and clears the placeholder however the job ends.
		final IDM_DiagnosisFiles dmDiagnosisFiles = getDMDiagnosisFiles();
		final IDiagnosisFolder diagnosisFolder = this;

		if (dmDiagnosisFiles != null) {
			DBMJob job = new DBMJob(dmDiagnosisFiles.getDatabase(), "Refresh Diagnosis Files") {
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					dmDiagnosisFiles.refresh(false);
				}
			};
			job.addJobChangeListener(new JobChangeAdapter() {
				public void aboutToRun(IJobChangeEvent event) {
					diagnosisFolder.addPendingItem(null);
				}
				public void done(IJobChangeEvent event) {
					fillFolder();
					diagnosisFolder.removePendingItem();
				}
			});
			job.schedule();
		}
	}

	public String getIcon() {
		return "res://obj16/folder";
	}

	public int getCategory() {
		return 1100;
	}

	public String[] getDetailsHeaders() {
		return new String[]{">Size", "Type", "Modified"};
	}

	public String getDetailsValue(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return getName();
		case 1:
			// Folders show no size.
			return "";
		case 2:
			return getDetailValueType();
		case 3:
			// Formatted by this instance's default-locale formatter, not by the shared DM date
			// format.
			return dateFormat.format(this.dmDiagnosisFileParent.getDate());
		default:
			return "";
		}
	}

	private String getDetailValueType() {
		// Maps the raw type code to a label; any other code yields an empty string.
		switch (this.dmDiagnosisFileParent.getType()) {
		case 3:
			return "FOLDER";

		case 2:
			return "BINARY";

		case 0:
			return "ASCII";
	
		default:
			return "";
		}
	}

	private void fillFolder() {
		IDiagnosisFile file;
		IDM_DiagnosisFiles dmDiagnosisFiles = getDMDiagnosisFiles();
		if (dmDiagnosisFiles != null) {
			Iterator i = dmDiagnosisFiles.values().iterator();
			while(i.hasNext()) {
				IDM_DiagnosisFile dmDiagnosisFile = (IDM_DiagnosisFile)i.next();
				// Same rule as at the top level: only entries whose name has no child yet are
				// added, and nothing is removed.
				IResource resource = getChild(dmDiagnosisFile.getName());
				if (resource == null) {
					// type 3 is a folder
					if (dmDiagnosisFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD) {
						// Passes on the extension rather than this folder, so nested levels share
						// the top-level connection context.
						IDiagnosisFolder folder = new DiagnosisFolder(dmDiagnosisFile, getManagementExtension());
						folder.setDeferredChildren(true);
						addChild(folder);
					}
					else {
							file = new DiagnosisFile(dmDiagnosisFile, getManagementExtension());
							addChild(file);
					}
				}
			}
		}
		// Raised even when there is no file list.
		ManagementResourcesPlugin.raiseEvent(new ManagementEvent(this, IManagementEvent.MANAGEMENT_EVENT_FOLDER_REFRESHED));
	}
}
