/*
 * Shows the log area as a four-column grid of summary sections (general, usage, activity,
 * parameters) above a full-width volumes table, and keeps it current. Besides the normal refresh
 * path through getDMRefreshables, the page subscribes to the database event manager and reloads
 * itself when a log volume changes; dispose unsubscribes again. The parameter set it shows is
 * created once per database under this class's name, with version-dependent parameter names. The
 * same lookup serves both the parameters section and the refresh list.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSet;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.LogAreaActivitySection;
import com.sap.sdb.tools.ui.dbm.editors.sections.LogAreaGeneralSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.LogAreaUsageSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.LogAreaVolumesSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ParametersSetSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LogAreaPage extends RefreshablePage implements IDM_EventListener {
	/**
	 * Kept so setFocus can forward to the volumes table; cleared in dispose.
	 */
	private LogAreaVolumesSection partVolumes;

	public LogAreaPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Log Area");
	}

	@Override
	public void createContent(Composite parent) {
		GridLayout layout = null;

		// //////////////////////////////////////////
		// Page Layout
		// ////////////////////////////////////////
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Four columns hold the four summary sections in one row; the volumes container below
		// spans all of them.
		layout.numColumns = 4;
		parent.setLayout(layout);

		// /////////////////////////////////////////
		// General Section
		// ////////////////////////////////////////
		this.createGeneralSection(parent);

		// //////////////////////////////////////////
		// Usage Section
		// //////////////////////////////////////////
		this.createUsageSection(parent);

		// //////////////////////////////////////////
		// Log Activity Section
		// /////////////////////////////////////////
		this.createActivitySection(parent);

		// /////////////////////////////////////////
		// Parameter Section
		// /////////////////////////////////////////
		this.createParameterSection(parent);

		// /////////////////////////////////////////
		final Composite table = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		table.setLayout(layout);
		// A widthHint of 50 stops the table's preferred width from widening the grid, while
		// minimumWidth still keeps the table at least 250 wide.
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 4;
		gd.widthHint = 50;
		gd.minimumWidth = 250;
		table.setLayoutData(gd);
		// Volumes Section
		// /////////////////////////////////////////
		this.createVolumesSection(table);
		// /////////////////////////////////////////

		final IDM_Database dmDatabase = getDMDatabase();
		// Registered last, after all sections exist, and subscribed only to volume-change events.
		dmDatabase.getEventManager().addListener(this, new int[] { IDM_Event.DM_EVENT_VOLUME_CHANGED });
	}

	@Override
	public void setFocus() {
		partVolumes.setFocus();
	}

	@Override
	public void dispose() {
		final IDM_Database dmDatabase = this.getDMDatabase();
		// Unsubscribing is skipped when the database is missing or already disposed; partVolumes
		// is cleared before the base class disposes the parts.
		if ((dmDatabase != null) && (!dmDatabase.isDisposed())) {
			dmDatabase.getEventManager().removeListener(this);
		}
		partVolumes = null;
		super.dispose();
	}

	@Override
	public boolean shouldRefreshWhenStateChanged() {
		return true;
	}

	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		final IDM_Database dmDatabase = this.getDMDatabase();
		// The log area plus this page's parameter set; refreshDM adds the editor-level objects
		// unless asked to reload only the page.
		return new IDM_Refreshable[] { dmDatabase.getLogArea(), this.getDMParameterSet() };
	}

	@Override
	public void handleDMEvent(IDM_Event event) {
		// Events can still arrive after the page has been closed; they are ignored then.
		if (isDisposed()) {
			return;
		}

		if (event.getType() == IDM_Event.DM_EVENT_VOLUME_CHANGED) {
			// The source of a volume-change event is taken to be the volume itself. A change to a
			// log volume triggers refreshDM(false), and other volume types are ignored.
			final IDM_Volume dmVolume = (IDM_Volume) event.getSource();
			if (dmVolume.getType() == IDM_Volumes.DM_VOLUME_TYPE.LOG) {
				this.refreshDM();
			}
		}
	}

	private IDM_ParameterSet getDMParameterSet() {
		IDM_ParameterSet dmParameterSet = null;
		final IDM_Database dmDatabase = this.getDMDatabase();
		if (dmDatabase != null) {
			// Keyed by the class name, so the set is created only on the first call and every
			// later call, including each refresh, reuses it.
			dmParameterSet = dmDatabase.getParameters().getParameterSet(this.getClass().getName());
			if (dmParameterSet == null) {
				// parameter names depend on the database version
				String[] parameters = null;
				// Example: a database numbered below DM_VERSION_7403 gets MAXARCHIVELOGS and
				// LOG_SEGMENT_SIZE. From there up to below DM_VERSION_770306 it gets MAXLOGVOLUMES
				// and LOG_SEGMENT_SIZE, and anything newer gets the mixed-case names.
				if (dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
					parameters = new String[] { "MAXARCHIVELOGS", "LOG_SEGMENT_SIZE" };
				} else if (dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_770306) {
					parameters = new String[] { "MAXLOGVOLUMES", "LOG_SEGMENT_SIZE" };
				} else {
					parameters = new String[] { "MaxLogVolumes", "AutoLogBackupSize" };
				}
				dmParameterSet = dmDatabase.getParameters().addParameterSet(this.getClass().getName(), parameters);
			}
		}
		// Null when the page has no database; createParameterSection passes that value on
		// unchanged.
		return dmParameterSet;

	}

	private void createGeneralSection(Composite parent) {
		final LogAreaGeneralSection part = new LogAreaGeneralSection(editor, parent);
		// Natural size without grabbing: the three summary sections take only the width they need,
		// which leaves the rest of the row to the parameters section.
		final GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createUsageSection(Composite parent) {
		final LogAreaUsageSection part = new LogAreaUsageSection(editor, parent);
		final GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createActivitySection(Composite parent) {
		final LogAreaActivitySection part = new LogAreaActivitySection(editor, parent);
		final GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createParameterSection(Composite parent) {
		final ParametersSetSection part = new ParametersSetSection(editor, parent, "Parameters",
				this.getDMParameterSet());
		// The only section in the row that grabs spare width.
		final GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createVolumesSection(Composite parent) {
		partVolumes = new LogAreaVolumesSection(editor, parent);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partVolumes.getSection().setLayoutData(gd);
		addPart(partVolumes);
	}
}
