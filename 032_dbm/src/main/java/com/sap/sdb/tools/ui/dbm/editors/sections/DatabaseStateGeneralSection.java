/*
 * Lists the database's name, state, version, kernel variant, operating system and installation and
 * data paths in one labelled table. createContent adds the rows with the Kernel Variant row
 * hidden. doRefresh fills every row in the order they were added and then shows that row only when
 * the kernel type is not FAST, while write and dispose handle the table.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DatabaseStateGeneralSection extends DatabaseStateSection {

	private FormTable table;
	private FormTable.FormTableRow rowKernelVariant;
	
	public DatabaseStateGeneralSection(FormEditor editor, Composite parent) {
		super(editor, parent, "General", 4096);
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		table = new FormTable(parent, toolkit, new String[]{null}, false);
		GC gc = new GC(parent);
		// Label column of 30 average characters less one pixel; with a 7-pixel average width the
		// hint is 209.
		table.setLabelWidthHint(gc.getFontMetrics().getAverageCharWidth()*30-1);
		gc.dispose();
		table.addRow("Name");
		table.addRow("State");
		table.addRow("Version");
		// Kept so doRefresh can toggle its visibility; it stays hidden until the first refresh
		// decides.
		rowKernelVariant = table.addRow("Kernel Variant");
		rowKernelVariant.setVisible(false);
		table.addRow("Operating System");
		table.addRow("Installation Path");
		table.addRow("Independent Program Path");
		table.addRow("Independent Data Path");
		table.addRow("Run Directory Path");
		table.getBody().setLayoutData(new GridData(GridData.FILL, 0, true, false));
	}
	
	public void dispose() {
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
		table.setRow(dmDatabase.getLabel());
		// When the database is online, the start date's text is appended after a space, so the
		// State row holds both in one string.
		String stateText = dmDatabase.getState().getValue().getText(); 
		if (dmDatabase.getState().isOnline()) {
			stateText += " " + dmDatabase.getState().getStartDate().getText();
		}
		table.setRow(stateText);
		table.setRow(dmDatabase.getVersion().getText());
		// Set even while that row is hidden, so the values that follow keep the same order as the
		// rows added in createContent.
		table.setRow(dmDatabase.getState().getKernelType().name());
		
		table.setRow(dmDatabase.getOSName());
		table.setRow(dmDatabase.getInstallationPath());
		table.setRow(dmDatabase.getIndependetProgramPath());
		table.setRow(dmDatabase.getIndependetDataPath());
		table.setRow(dmDatabase.getRundirectory());

		// Visibility is decided after the values are set: kernel type FAST keeps the row hidden
		// and any other type shows it, and the following full layout accounts for a row that
		// appeared or vanished.
		rowKernelVariant.setVisible(dmDatabase.getState().getKernelType() != IDM_Database.DM_KERNEL_TYPE.FAST);
		getSection().layout(true, true);
		super.doRefresh();
	}
	
}
