/*
 * Shows the database analyzer's status as a one-column form table with seven labelled rows.
 * createContent builds the rows once, and doRefresh refills them from the database's analyzer in
 * the same order. write prints the table one indent below the section's own output. After dispose
 * the table field is null.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Analyzer;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The state of the database analyzer: running or stopped, its interval, files and process.
 */
public class AnalyzerOverviewGeneralSection extends BaseSection {

	private FormTable table;

	public AnalyzerOverviewGeneralSection(FormEditor editor, Composite parent) {
		super(editor, parent, "General", 4096);
	}

	public AnalyzerOverviewGeneralSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "General", style);
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		table = new FormTable(parent, toolkit, new String[]{null}, false);
		// The setRow calls in doRefresh follow this order.
		table.addRow("State");
		table.addRow("Interval (Seconds)");
		table.addRow("Configuration File");
		table.addRow("Log Directory");
		table.addRow("Process ID");
		table.addRow("Session ID");
		table.addRow("Started");
		// The table body fills the width and grabs extra horizontal space, but not extra height.
		table.getBody().setLayoutData(new GridData(GridData.FILL, 0, true, false));
	}

	public void dispose() {
		if (table != null) {
			table.dispose();
			// Nulling the field makes a second dispose skip the table.
			table = null;
		}
		super.dispose();
	}

	public void write(PlainTextWriter writer) {
		super.write(writer);
		// Increase and decrease must stay paired so that text written after the table keeps its
		// indent.
		writer.increaseIndent();
		writer.writeFormTable(table);
		writer.decreaseIndent();
	}

	protected void doRefresh() {
		// A refresh can come after the section widget is gone, and returning here avoids touching
		// disposed widgets.
		if (getSection().isDisposed()) {
			return;
		}
		IDM_Analyzer dmAnalyzer = getDMDatabase().getAnalyzer();
		// The table is reset, then given one value per row, so a value set out of order lands
		// beside the wrong label.
		table.reset();
		// The state's boolean picks the text: true shows Running and false shows Stopped.
		table.setRow(dmAnalyzer.getState().value() ? "Running" : "Stopped");
		table.setRow(dmAnalyzer.getRefreshInterval().getText());
		table.setRow(dmAnalyzer.getConfigurationFile().getText());
		table.setRow(dmAnalyzer.getLogDirectory().getText());
		table.setRow(dmAnalyzer.getProcessID().getText());
		table.setRow(dmAnalyzer.getSessionID().getText());
		table.setRow(dmAnalyzer.getStartDate().getText());
		// Lays out the body and all its descendants again, since the new texts may be wider than
		// the old ones.
		table.getBody().layout(true, true);
		super.doRefresh();
	}
}
