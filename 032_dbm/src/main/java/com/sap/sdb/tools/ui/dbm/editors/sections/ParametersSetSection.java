/*
 * Lists the parameters of one parameter set as name/value rows in a single FormTable, and writes
 * that table as indented plain text. Only the constructor that takes an IDM_ParameterSet stores a
 * set; the other two leave it null, and a refresh then leaves the table empty. doRefresh clears
 * the table and refills it from the set, and dispose drops the set reference and disposes the
 * table.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSet;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametersSetSection extends BaseSection {
	private IDM_ParameterSet dmParameterSet;
	private FormTable table;
	
	public ParametersSetSection(FormEditor editor, Composite parent) {
		this(editor, parent, "Parameters");
	}

	public ParametersSetSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	public ParametersSetSection(FormEditor editor, Composite parent, String title, IDM_ParameterSet dmParameterSet) {
		super(editor, parent, title);
		this.dmParameterSet = dmParameterSet;
	}

	public void createContent(Composite parent) {
		GridLayout gl = new GridLayout();
		parent.setLayout(gl);
		
		FormToolkit toolkit = editor.getToolkit();
		table = new FormTable(parent, toolkit, new String[] {null}, false);
		table.getBody().setLayoutData(new GridData(SWT.FILL, 0, true, false));
	}

	public void dispose() {
		dmParameterSet = null;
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
		// Returns early on a disposed section, before touching the table.
		if (getSection().isDisposed()) {
			return;
		}
		// reset clears the old rows first, so a refresh replaces the rows instead of appending to
		// them. Rows are added in the order the set's parameter collection iterates.
		table.reset();
		if (getDMParameterSet() != null) {
			Iterator i = getDMParameterSet().getParameters().iterator();
			while (i.hasNext()) {
				IDM_Parameter dmParameter = (IDM_Parameter)i.next();
				table.setRow(dmParameter.getName(), dmParameter.getValue());
			}
		}
		
		reflow();
		super.doRefresh();
	}
	
	private IDM_ParameterSet getDMParameterSet() {
		return dmParameterSet;
	}
}
