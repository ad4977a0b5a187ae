/*
 * Wizard page for editing the first data volume and the first log volume of a new database, each
 * in its own NewVolumeGroup. The first time the page is shown, initPage copies those two volumes
 * from the shared create-database properties into the groups. After that, every edit in either
 * group reruns setPage, which shows the first failing group status as the page error and marks the
 * page complete only when both groups report complete. prepareForNextPage writes nothing back to
 * the properties.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.DM_CreateDatabaseProperties;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.NewVolumeGroup;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Create database easy mode job wizard page.
 */

public class CreateDatabaseEasyVolumesPage extends CreateDatabasePage {
	
	/**
	 * Set only while initPage fills the groups, so any modify events raised during that fill skip
	 * setPage.
	 */
	private boolean noEvents;			// flag tha there is no events
	
	// widgets
	private NewVolumeGroup groupDataVolume;
	private NewVolumeGroup groupLogVolume;
	
	/**
	 * Constructor
	 * @param pageName
	 */
	public CreateDatabaseEasyVolumesPage (final String pageName) {
		super(pageName);
		
		setTitle(DBMUIMessages.getString("CreateDatabase.Easy.Volumes.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("CreateDatabase.Easy.Volumes.Description.text")); //$NON-NLS-1$
	}

	/**
	 * Create UI 
	 */
	@Override
	protected void createPageContent(final Composite parent) {
		
		GridLayout layout = new GridLayout();
		// One column, so each label sits above its volume group, and the group is indented 16
		// pixels.
		layout.numColumns = 1;
		parent.setLayout(layout);

		// label data volume
		Label labelDataVolume = new Label(parent, SWT.NONE);
		labelDataVolume.setText("Data Volume:"); //$NON-NLS-1$
		
		// group
		groupDataVolume = new NewVolumeGroup(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalIndent = 16;
		groupDataVolume.setLayoutData(gd);
		addListener(groupDataVolume);
		
		// label log volume
		Label labelLogVolume = new Label(parent, SWT.NONE);
		labelLogVolume.setText("Log Volume:"); //$NON-NLS-1$
		
		// group
		groupLogVolume = new NewVolumeGroup(parent, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalIndent = 16;
		groupLogVolume.setLayoutData(gd);
		addListener(groupLogVolume);
		
		// The page starts incomplete; setPage computes the real state when the page is first
		// shown.
		setPageComplete(false);
	}
	
	/**
	 * When page became visible
	 */
	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			// initPage runs only once, so coming back to this page with Back keeps the user's
			// edits instead of reloading the properties.
			if (!pageInitialized) {
				initPage();
			}
			// Focus is queued with asyncExec so it is applied after the wizard has finished making
			// the page visible.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					groupDataVolume.setFocus();
				}
			});
			setPage();
		}
		super.setVisible(visible);
	}
	
	/**
	 * Say to wizard that it can activate "Back" button
	 */
	@Override
	public boolean handelBackPressed() {
		return true;
	}

	/**
	 * Handle selection of next (finish) button
	 */
	@Override
	public boolean handelNextPressed() {
		prepareForNextPage();
		return true;
	}
	
	/**
	 * Add standard modify listener to control: volume group
	 * @param group
	 */
	private void addListener(final NewVolumeGroup group) {
		group.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				handleModifyControl();
			}
		});
	}
	
	/**
	 * Common event handler for all controls on page
	 */
	private void handleModifyControl() {
		if (noEvents) {
			return;
		}
		setPage();
	}

	/**
	 * Performs page initialization
	 */
	private void initPage() {
		noEvents = true;
		
		final ArrayList <DM_CreateDatabaseProperties.Volume> volumes = getDMCreateDatabaseProperties().getVolumes();
		
		// Only the first DATA volume is loaded, because the break stops the loop. If there is no
		// data volume, the group keeps whatever input it was created with.
		for (final DM_CreateDatabaseProperties.Volume volume : volumes) {
			if (volume.getType() == IDM_Volumes.DM_VOLUME_TYPE.DATA) {
				groupDataVolume.setInput(volume.getSize(), volume.getDevice(), volume.getDeviceType(),
						getDMCreateDatabaseAction().getServer().isOSTypeWindows());

				break;
			}
		}
		
		// Same lookup for the first LOG volume, on a separate pass over the list.
		for (final DM_CreateDatabaseProperties.Volume volume : volumes) {
			if (volume.getType() == IDM_Volumes.DM_VOLUME_TYPE.LOG) {
				groupLogVolume.setInput(volume.getSize(), volume.getDevice(), volume.getDeviceType(),
						getDMCreateDatabaseAction().getServer().isOSTypeWindows());
				break;
			}
		}
		
		noEvents = false;
		pageInitialized = true;
	}

	/**
	 * Set page state (error, complete)
	 */
	private void setPage() {
		if (noEvents) {
			return;
		}
		
		IStatus status = Status.OK_STATUS;
		
		status = groupDataVolume.getStatus();
		// The data group is checked first, so when both groups fail only the data group's message
		// is shown.
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
			return;
		}
		status = groupLogVolume.getStatus();
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
			return;
		}
		
		setErrorMessage(null);
		boolean pageComplete = false;
		
		// Both statuses are OK here, but the page still needs both groups to report complete
		// before Next is enabled.
		if (groupDataVolume.isComplete() && groupLogVolume.isComplete()) {
			pageComplete = true;
		}

		setPageComplete(pageComplete);
	}
	
	/**
	 * Called before switching to next page; this page stores nothing
	 */
	private void prepareForNextPage() {
	}

}
