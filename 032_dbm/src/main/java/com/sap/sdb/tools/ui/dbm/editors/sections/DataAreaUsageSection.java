/*
 * Shows the data area's total, used and free size in a three-row table, with values converted to
 * the unit from DBMUIConfiguration.getPreferredUnit(). createContent builds the labelled rows,
 * doRefresh refills them from the data area usage, dispose releases the table and write copies it
 * into the plain-text output.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_DataAreaUsage;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DataAreaUsageSection extends DataAreaSection {
	
	private FormTable table;
	
	public DataAreaUsageSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Usage");
	}
	
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		FormToolkit toolkit = editor.getToolkit();
		table = new FormTable(parent, toolkit, new String[]{">", ">"}, false);
		table.addRow("Total Size");
		table.addRow("Used Area");
		table.addRow("Free Area");
		// The table body stretches horizontally but keeps its natural height.
		table.getBody().setLayoutData(new GridData(GridData.FILL, 0, true, false));
	}
	
	public void dispose() {
		if (table != null) {
			table.dispose();
			table = null;
		}
		super.dispose();
	}

	protected void doRefresh() {
		if (getSection().isDisposed()) {
			return;
		}
		// The data area itself must exist here; only a missing usage object is tolerated, in which
		// case no row is set after the reset.
		IDM_DataAreaUsage dmDataAreaUsage = getDMDataArea().getDataAreaUsage();
		table.reset();
		if (dmDataAreaUsage != null) {
			// Values are set in the order the rows were added: usable size under Total Size, then
			// used size, then free size.
			table.setRow(dmDataAreaUsage.getUsableSize().getValues(DBMUIConfiguration.getPreferredUnit()));
			table.setRow(dmDataAreaUsage.getUsedSize().getValues(DBMUIConfiguration.getPreferredUnit()));
			table.setRow(dmDataAreaUsage.getFreeSize().getValues(DBMUIConfiguration.getPreferredUnit()));
		}
		table.getBody().layout();
		super.doRefresh();
	}

	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeFormTable(table);
		writer.decreaseIndent();
	}
	
}
