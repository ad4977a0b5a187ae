/*
 * Shows the Activities page as five sections stacked top to bottom in a one-column grid without
 * margins: commands, I/O, locks, log, and scan/sort. Its only refresh source is the database's
 * activities object. It asks to be refreshed whenever the database state changes.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.ActivitiesCommandsSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ActivitiesIOSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ActivitiesLockSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ActivitiesLogSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ActivitiesScanSortSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ActivitiesPage extends RefreshablePage {

	public ActivitiesPage(DatabasePageEditor editor, Composite parent){
		super(editor, parent, "Activities");
	}

	/**
	 * Always true, so this page is refreshed on every state change.
	 */
	public boolean shouldRefreshWhenStateChanged(){
		return true;
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		createCommandsSection(parent);
		createIOSection(parent);
		createLockSection(parent);
		createLogSection(parent);
		createScanSortSection(parent);
	}

	/**
	 * Returns one refreshable. getDMDatabase has to return a database here, because the result is
	 * used without a null check.
	 */
	public IDM_Refreshable[] getDMRefreshables(){
		IDM_Database DM_Database = getDMDatabase();
		return new IDM_Refreshable[]{
			DM_Database.getActivities()
		};
	}
	
	/**
	 * Each section spans the full width and takes extra horizontal space but no extra height, so
	 * sections keep their natural heights. The order of the calls in createContent sets their
	 * order on screen.
	 */
	private void createCommandsSection(Composite parent) {
		ActivitiesCommandsSection part = new ActivitiesCommandsSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
	private void createIOSection(Composite parent) {
		ActivitiesIOSection part = new ActivitiesIOSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
	private void createLockSection(Composite parent) {
		ActivitiesLockSection part = new ActivitiesLockSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
	private void createLogSection(Composite parent) {
		ActivitiesLogSection part = new ActivitiesLogSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
	private void createScanSortSection(Composite parent) {
		ActivitiesScanSortSection part = new ActivitiesScanSortSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
}
