/*
 * Shows the label read from a backup medium as rows of names and values in a tree. setInput clears
 * the tree and refills it. When the medium has no label, the tree stays empty. Which rows appear
 * depends on the medium's backup type: complete and incremental backups show a log page and the
 * last savepoint, and every other type shows a log range and first and last commit stamps.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupLabel;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The BackupTemplateLabelProperties.
 */
public class BackupTemplateLabelProperties extends Composite {
	private SimpleTreeComposite  tree;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public BackupTemplateLabelProperties(Composite parent, int style) {
		super(parent, style);
		createContent();
	}

	/**
	 * Set input
	 * @param dmBackupMedium
	 */
	public void setInput(IDM_BackupMedium dmBackupMedium) {
		fillResult(dmBackupMedium);
	}

	/**
	 * Create the inner controls.
	 */
	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.marginWidth 	= 0;
		layout.marginHeight = 0;
		setLayout(layout);
		
		tree = new SimpleTreeComposite(this, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The small 50-pixel hints keep the tree's preferred size small. Fill and grab still let
		// it expand into whatever space the parent gives.
		gd.widthHint = 50;
		gd.heightHint = 50;
		tree.setLayoutData(gd);
	}

	/**
	 * Fill the tree with the label of the backup medium
	 * @param dmBackupMedium the backup medium
	 */
	private void fillResult(IDM_BackupMedium dmBackupMedium) {
		// Cleared first so that repeated setInput calls replace the rows rather than append to
		// them.
		tree.removeAll();
		
		IDM_BackupLabel dmBackupLabel = dmBackupMedium.getLabel();
		// A medium without a label leaves the tree empty after the removeAll above.
		if (dmBackupLabel != null) {
			
			tree.addRootItem("Label:", dmBackupLabel.getLabel());
			tree.addRootItem("Date:", dmBackupLabel.getDate().getText());
			tree.addRootItem("Server:", dmBackupLabel.getServerName());
			tree.addRootItem("Database:", dmBackupLabel.getDatabaseName());
			tree.addRootItem("Device/File:", dmBackupLabel.getDevice());
			tree.addRootItem("Page Count:", dmBackupLabel.getPageCount().getText());
			tree.addRootItem("Used Devices:", dmBackupLabel.getUsedDevices().getText());
			// Any type other than complete or incremental, such as log, takes the else branch.
			if ((dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE) ||
				(dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)) {
				tree.addRootItem("Log Page:", dmBackupLabel.getFirstLogPage().getText());
				tree.addRootItem("Last SavePoint:", dmBackupLabel.getDBStamp1().getText());
				// The consistency row is shown only when the database version number is below
				// DM_VERSION_74.
				if (dmBackupMedium.getDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
					tree.addRootItem("Is Consistent:", dmBackupLabel.getIsConsistent().getText(1));
				}
			} else {
				// Both log pages are joined into one value, giving the form "first - last".
				tree.addRootItem("Log Range:", dmBackupLabel.getFirstLogPage().getText() + " - " + dmBackupLabel.getLastLogPage().getText());
				tree.addRootItem("First Commit:", dmBackupLabel.getDBStamp1().getText());
				tree.addRootItem("Last Commit:", dmBackupLabel.getDBStamp2().getText());
			}

			tree.addRootItem("Version:", dmBackupLabel.getVersion());
			tree.addRootItem("Identifier:", dmBackupLabel.getDatabaseId());
		}
	}

}
