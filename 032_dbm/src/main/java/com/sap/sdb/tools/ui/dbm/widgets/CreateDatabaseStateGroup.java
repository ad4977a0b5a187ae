/*
 * Builds a read-only summary tree of the settings gathered for a new database and adds its rows to
 * the inherited treeSummary. setInput keeps the action in dmAction. addInfos reads dmAction, so
 * setInput must run before it. addInfos appends the rows in a fixed order: identity rows, then
 * parameters, then volumes with data volumes before log volumes, then only those optional settings
 * that are switched on.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.DM_CreateDatabaseProperties;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class CreateDatabaseStateGroup extends WizardStateGroup {
	
	private IDM_CreateDatabaseAction dmAction;

	public CreateDatabaseStateGroup(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void setInput(IDM_Action dmAction) {
		// The cast throws ClassCastException for any action that is not a create-database action.
		this.dmAction = (IDM_CreateDatabaseAction)dmAction;
		super.setInput(dmAction);
	}

	@Override
	public void addInfos() {
		
		// The order of these calls fixes the order of the root rows in the tree.
		addDatabaseInfos();
		addParamInfos();
		addVolumeInfos();
		addSettingsInfos();
	}
	
	private void addDatabaseInfos() {
		
		IDM_CreateDatabaseProperties p = dmAction.getProperties();
		
		// A local server shows the fixed text "<Local>" instead of its name.
		if (CorePlugin.isLocalHost(p.getServerName())) {
			treeSummary.addRootItem("Server:", "<Local>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			treeSummary.addRootItem("Server:", p.getServerName()); //$NON-NLS-1$
		}
		treeSummary.addRootItem("Database:", p.getDatabaseName());		 //$NON-NLS-1$
		treeSummary.addRootItem("Version:", p.getVersion().getText());		 //$NON-NLS-1$
		treeSummary.addRootItem("Installation Path:", p.getInstPath());		 //$NON-NLS-1$
		treeSummary.addRootItem("Database System Administrator:", p.getDBAUserName());		 //$NON-NLS-1$
		treeSummary.addRootItem("Database Manager Operator:", p.getDBMUserName());		 //$NON-NLS-1$
	}
	
	private void addParamInfos() {
		
		// The parent row has an empty value; each parameter becomes a child row in list order, and
		// the parent is expanded so they are visible at once.
		TreeItem itemParameters = treeSummary.addRootItem("Parameters:",""); //$NON-NLS-1$ //$NON-NLS-2$
		
		IDM_CreateDatabaseProperties props = dmAction.getProperties();
		ArrayList<DM_CreateDatabaseProperties.Parameter> params = props.getParameters();
		for (DM_CreateDatabaseProperties.Parameter parameter : params) {
			treeSummary.addItem(itemParameters, parameter.getName(), parameter.getValue());
		}
		itemParameters.setExpanded(true);
	}

	private void addVolumeInfos() {
		
		TreeItem itemVolumes = treeSummary.addRootItem("Volumes:",""); //$NON-NLS-1$ //$NON-NLS-2$
		
		IDM_CreateDatabaseProperties props = dmAction.getProperties();
		ArrayList<DM_CreateDatabaseProperties.Volume> volumes = props.getVolumes();
		// n counts only the volumes of the matching type, so numbering is 1-based per type: for
		// volumes DATA, LOG, DATA the rows read Data volume #1, Data volume #2, then Log volume
		// #1.
		int n = 0;
		for (DM_CreateDatabaseProperties.Volume volume : volumes) {
			if (volume.getType() == IDM_Volumes.DM_VOLUME_TYPE.DATA) {
				n++;
				TreeItem item = treeSummary.addItem(itemVolumes, "Data volume #" + Integer.toString(n) + ":", volume.getDevice()); //$NON-NLS-1$ //$NON-NLS-2$
				// The size is shown in the unit chosen in DBMUIConfiguration, not in a fixed unit.
				treeSummary.addItem(item, "Size:", volume.getSize().getText(DBMUIConfiguration.getPreferredUnit())); //$NON-NLS-1$
				treeSummary.addItem(item, "Type:", volume.getDeviceType().getName()); //$NON-NLS-1$
				item.setExpanded(true);
			}
		}
		// Resetting the counter makes log volumes number from 1 again, apart from the data
		// volumes.
		n = 0;
		for (DM_CreateDatabaseProperties.Volume volume : volumes) {
			if (volume.getType() == IDM_Volumes.DM_VOLUME_TYPE.LOG) {
				n++;
				TreeItem item = treeSummary.addItem(itemVolumes, "Log volume #" + Integer.toString(n) + ":", volume.getDevice()); //$NON-NLS-1$ //$NON-NLS-2$
				treeSummary.addItem(item, "Size:", volume.getSize().getText(DBMUIConfiguration.getPreferredUnit())); //$NON-NLS-1$
				treeSummary.addItem(item, "Type:", volume.getDeviceType().getName()); //$NON-NLS-1$
				item.setExpanded(true);
			}
		}
		itemVolumes.setExpanded(true);
	}

	/**
	 * Settings that are off get no row at all rather than a "NO" row.
	 */
	private void addSettingsInfos() {
		
		IDM_CreateDatabaseProperties props = dmAction.getProperties();
		if (props.isLoadTutorial()) {
			treeSummary.addRootItem("Load Tutoral Data:","YES"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only the OVERWRITE mode adds a row; any other mode leaves the summary silent.
		if (props.getLogOverwriteMode() == IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE) {
			treeSummary.addRootItem("Overwrite mode for the log area:", "ACTIVATE"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (props.isAutoLogBackup()) {
			// The two backup devices appear as children only when automatic log backup is on.
			TreeItem item = treeSummary.addRootItem("Automatic log backup:", "ACTIVATE"); //$NON-NLS-1$ //$NON-NLS-2$
			treeSummary.addItem(item, "Initial complete data backup:", props.getDataBackupDevice()); //$NON-NLS-1$
			treeSummary.addItem(item, "Log backup:", props.getLogBackupDevice()); //$NON-NLS-1$
			item.setExpanded(true);
		}
	}

}
