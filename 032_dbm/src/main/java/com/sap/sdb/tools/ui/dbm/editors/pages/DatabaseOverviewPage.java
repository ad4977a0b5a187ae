/*
 * Builds the database overview page as three stacked sections (general state, settings, data
 * cache) and tells the refresh machinery which database objects to reload for it. createContent
 * creates the sections and registers them as parts. getDMRefreshables supplies the objects that
 * RefreshablePage.refreshDM reloads in a background job before the parts are redrawn.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.DatabaseStateDataCacheSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.DatabaseStateGeneralSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.DatabaseStateSettingsSection;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DatabaseOverviewPage extends RefreshablePage {
	public DatabaseOverviewPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Overview");
	}

	@Override
	public void createContent(Composite parent) {
		// One column with zero margins, so the three sections stack top to bottom in creation
		// order and reach the page edges.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		this.createGeneralSection(parent);
		this.createSettingsSection(parent);
		this.createDataCacheSection(parent);
	}

	@Override
	public boolean shouldRefreshWhenStateChanged() {
		// Overrides the base default of false, so this page is reloaded when the database state
		// changes.
		return true;
	}

	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		// refreshDM merges this list with the editor-level objects and drops duplicates, so
		// overlap with that list is harmless.
		final ArrayList<IDM_DatabaseObject> list = new ArrayList<IDM_DatabaseObject>();
		final IDM_Database dmDatabase = getDMDatabase();
		list.add(dmDatabase.getState());
		list.add(dmDatabase.getLogArea().getLogAreaAutolog());
		// auto extend and auto update statistics exist from 7.6 on
		if (dmDatabase.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
			list.add(dmDatabase.getAutoExtend());
			list.add(dmDatabase.getAutoUpdateStatistics());
		}
		list.add(dmDatabase.getCommandMonitor());
		list.add(dmDatabase.getResourceMonitor());
		list.add(dmDatabase.getAnalyzer());
		list.add(dmDatabase.getDatabaseTrace());
		list.add(dmDatabase.getSnapshots());
		list.add(dmDatabase.getCaches().getDataCache());
		// The order here is the order in which the background job refreshes the objects.
		return list.toArray(new IDM_Refreshable[list.size()]);
	}

	private void createGeneralSection(Composite parent) {
		final DatabaseStateGeneralSection part = new DatabaseStateGeneralSection(editor, parent);
		// Fills and grabs the width but keeps its natural height, so the section does not stretch
		// vertically; the other two sections use the same layout data.
		final GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createSettingsSection(Composite parent) {
		final DatabaseStateSettingsSection part = new DatabaseStateSettingsSection(editor, parent);
		final GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createDataCacheSection(Composite parent) {
		final DatabaseStateDataCacheSection part = new DatabaseStateDataCacheSection(editor, parent);
		final GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
}
