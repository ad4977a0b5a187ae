/*
 * Form section that listens to the form's part selection and rewrites a one-column FormTable from
 * the first selected element. An analyzer log item yields Number, Date and Text rows. A message
 * yields a Message row and one Data row per data string. Any other element leaves the table empty.
 * After each change the table body is laid out again and the section reflowed.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IPartSelectionListener;

/**
 * Details of the analyzer log entry selected in the log table: the item's number, date and text,
 * or the message's text and data.
 */
public class AnalyzerLogDetailsSection extends BaseSection implements IPartSelectionListener {

	private FormTable table;

	public AnalyzerLogDetailsSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Details", 4096);
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		table = new FormTable(parent, toolkit, new String[]{null}, false);
		table.getBody().setLayoutData(new GridData(GridData.FILL, 0, true, false));
	}

	public void dispose() {
		// The guard and the reset to null make a second dispose, or one before createContent,
		// leave the table alone.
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

	public void selectionChanged(IFormPart part, ISelection selection) {
		table.reset();
		table.clearValues();
		// The cast relies on a structured selection, and only the first element is shown even when
		// several are selected.
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof IDM_AnalyzerLogItem) {
			IDM_AnalyzerLogItem dmItem = (IDM_AnalyzerLogItem) element;
			table.setRow("Number", String.valueOf(dmItem.getNumber()));
			table.setRow("Date", dmItem.getDate().getText());
			table.setRow("Text", dmItem.getText());
		} else if (element instanceof IDM_AnalyzerLogMessage) {
			IDM_AnalyzerLogMessage dmMessage = (IDM_AnalyzerLogMessage) element;
			table.setRow("Message", dmMessage.getText());
			String[] data = dmMessage.getData();
			// Null data adds no rows. Otherwise each entry gets its own row labelled Data; for
			// example, three strings give three Data rows.
			for (int i = 0; data != null && i < data.length; i++) {
				table.setRow("Data", data[i]);
			}
		}
		// The body is laid out again because the number of rows may have changed.
		table.getBody().layout(true, true);
		reflow();
	}
}
