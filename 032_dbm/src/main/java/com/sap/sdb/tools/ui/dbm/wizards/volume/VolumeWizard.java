/*
 * Drives a single-page dialog that views, creates or edits one volume of a given type in a
 * database. Mode and volume type are fixed at construction, and refreshContents reloads that
 * type's volume list and records the input volume for the page to read. On finish the widget's
 * performOK runs first, and then the volume is saved in a background job.
 */
package com.sap.sdb.tools.ui.dbm.wizards.volume;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.VolumeProperties;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class VolumeWizard extends BaseDatabaseWizard {
	public static final String PAGE_PROPERTIES = "PROPERTIES";  //$NON-NLS-1$
	
	private IDM_Volume dmVolume;
	private IDM_Volumes.DM_VOLUME_TYPE dmVolumeType;
	private VolumeProperties.MODE mode;
	
	public VolumeWizard(VolumeProperties.MODE mode, IDM_Volumes.DM_VOLUME_TYPE dmVolumeType) {
		this.mode = mode;
		this.dmVolumeType = dmVolumeType;
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		setWindowTitle(DBMUIMessages.getString("Volume.Window.text", dmVolumeType.getName(), dmDatabase.getLabel())); //$NON-NLS-1$
	}
	
	@Override
	protected void refreshContents(Object input, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		// Reloads this type's volume list so the page's limit check and widget see current
		// entries.
		dmDatabase.getVolumes(dmVolumeType).refresh(false);
		// Any other input leaves dmVolume unchanged, which is null on a first call.
		if (input instanceof IDM_Volume)
			dmVolume = (IDM_Volume)input;
	}
	
	@Override
	public boolean needsProgressMonitor() {
		return true;
	}
	
	@Override
	public void addPages() {
		addPage(new VolumePropertiesPage(PAGE_PROPERTIES));
	}

	@Override
	public IWizardPage getStartingPage() {
		return getPage(PAGE_PROPERTIES);
	}

	@Override
	public boolean performFinish() {
		final VolumePropertiesPage page = (VolumePropertiesPage)getPage(PAGE_PROPERTIES);
		
		page.getProperties().performOK();
		
		// Only the save runs in the job; performFinish returns true without waiting, so the dialog
		// can close before saving ends.
		DBMJob job = new DBMJob(getDMDatabase(), DBMUIMessages.getString("Volume.Saving.message",  dmVolumeType.getName(), page.getProperties().getDMVolume().getName())) { //$NON-NLS-1$
			@Override
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				page.getProperties().getDMVolume().save();
			}
		};
		job.schedule();
		
		return true;
	}
	
	public VolumeProperties.MODE getMode() {
		return mode;
	}
		
	public IDM_Volumes.DM_VOLUME_TYPE getDMVolumeType() {
		return dmVolumeType;
	}
	
	public IDM_Volumes getDMVolumes() {
		// Looked up on each call rather than cached.
		return dmDatabase.getVolumes(dmVolumeType);
	}
	
	public IDM_Volume getDMVolume() {
		return dmVolume;
	}
	
	public String getMessage(String id) {
		// Every message is formatted with the volume type's name as its argument.
		return DBMUIMessages.getString(id, dmVolumeType.getName());
	}
}
