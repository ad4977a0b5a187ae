/*
 * Shows the database's monitoring and automation settings, several as hyperlinked rows, and keeps
 * them current by listening for database events. createContent picks the rows by kernel version
 * and registers for six refresh events. doRefresh fills the rows in the same order under the same
 * version tests, and handleDMEvent schedules a refresh on the display thread. dispose unregisters
 * the listener and releases the table.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DatabaseStateSettingsSection extends DatabaseStateSection implements IDM_EventListener {

	private FormTable table;
	
	public DatabaseStateSettingsSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Settings");
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		parent.setLayout(layout);
		table = new FormTable(parent, toolkit, new String[]{null}, false);
		GC gc = new GC(parent);
		table.setLabelWidthHint(gc.getFontMetrics().getAverageCharWidth()*30);
		gc.dispose();
		table.addRowHyperlink("Automatic Log Backup", "AUTO_LOG", editor.getHyperlinkListener(), "com.sap.sdb.tools.ui.dbm.hyperlink.overview.autolog");
		table.addRow("Command Monitor");
		table.addRow("Resource Monitor");
		table.addRowHyperlink("Database Trace", "DATABASE_TRACE", editor.getHyperlinkListener(), "com.sap.sdb.tools.ui.dbm.hyperlink.overview.databasetrace");
		// Optional rows depend on the version number: DM_VERSION_74 adds Database Analyzer,
		// DM_VERSION_76 adds the two automation rows, DM_VERSION_75 adds Snapshot last; a database
		// that meets the 74 and 75 tests but not 76 gets six rows, the four fixed ones plus
		// Analyzer and Snapshot.
		if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_74) {
			table.addRowHyperlink("Database Analyzer", "DATABASE_ANALYZER", editor.getHyperlinkListener(), "com.sap.sdb.tools.ui.dbm.hyperlink.overview.databaseanalyzer");
		}
		if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
			table.addRowHyperlink("Data Area Extension", "DATAAREA_EXTENSION", editor.getHyperlinkListener(), "com.sap.sdb.tools.ui.dbm.hyperlink.overview.dataareaextension");
			table.addRowHyperlink("Automatic Statistics Update", "STATISTICS_UPDATE", editor.getHyperlinkListener(), "com.sap.sdb.tools.ui.dbm.hyperlink.overview.autoupdstats");
		}
		if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_75) {
			table.addRow("Snapshot");
		}
		// Registered only after the rows exist, so events arrive once the table is built; the
		// database must be available when createContent runs.
		getDMDatabase().getEventManager().addListener(this, new int[]{IDM_Event.DM_EVENT_AUTOLOG_REFRESHED, IDM_Event.DM_EVENT_ANALYZER_REFRESHED, IDM_Event.DM_EVENT_DATABASETRACE_REFRESHED, IDM_Event.DM_EVENT_AUTOEXTEND_REFRESHED, IDM_Event.DM_EVENT_AUTOUPDATESTATISTICS_REFRESHED, IDM_Event.DM_EVENT_SNAPSHOTS_REFRESHED});
	}
	
	public void dispose() {
		IDM_Database dmDatabase = getDMDatabase();
		// Unregistering is skipped when the database is gone or already disposed; the table is
		// released afterwards and the base class last.
		if (dmDatabase != null && !dmDatabase.isDisposed()) {
			dmDatabase.getEventManager().removeListener(this);
		}
		if (table != null) {
			table.dispose();
			table = null;
		}
		super.dispose();
	}
	
	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeFormTable(table);
		writer.decreaseIndent();
	}


	protected void doRefresh() {
		if (getSection().isDisposed()) {
			return;
		}
		IDM_Database dmDatabase = getDMDatabase();
		table.reset();
		// The calls below repeat the row order and version tests of createContent, one value per
		// added row, so both places must change together.
		table.setRow(dmDatabase.getLogArea().getLogAreaAutolog().getValue(), 2);
		table.setRow(dmDatabase.getCommandMonitor().getValue(), 2);
		table.setRow(dmDatabase.getResourceMonitor().getValue(), 2);
		table.setRow(dmDatabase.getDatabaseTrace().getState(), 2);
		if (dmDatabase.getVersion().getNumber() >= IDM_Version.DM_VERSION_74) {
			table.setRow(dmDatabase.getAnalyzer().getState(), 2);
		}
		if (dmDatabase.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
			table.setRow(dmDatabase.getAutoExtend().getValue(), 2);
			table.setRow(dmDatabase.getAutoUpdateStatistics().getValue(), 2);
			
		}
		if (dmDatabase.getVersion().getNumber() >= IDM_Version.DM_VERSION_75) {
			table.setRow(dmDatabase.getSnapshots().getValue(), 3);
		}
		getSection().layout(true, true);
		super.doRefresh();
	}
	
	/**
	 * asyncExec runs the refresh later on the display's UI thread, whichever thread delivered the
	 * event; an event for an already disposed section is dropped.
	 */
	public void handleDMEvent(IDM_Event event) {
		if (getSection().isDisposed()) {
			return;
		}
		getSection().getDisplay().asyncExec(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

}
