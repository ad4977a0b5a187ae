/*
 * Shows two figures about the database's data area in a two-column form: how many data volumes it
 * has, and the value of the volumes' getMaxVolumes as the limit it can be extended to online.
 * doRefresh reads both from the data area found through DataAreaSection, and write copies them
 * into the plain-text output.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_DataArea;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormEntry;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DataAreaGeneralSection extends DataAreaSection {
	
	private FormEntry volumes;
	private FormEntry extendable;
	
	public DataAreaGeneralSection(FormEditor editor, Composite parent) {
		super(editor, parent, "General");
	}
	
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		FormToolkit toolkit = editor.getToolkit();
		volumes = new FormEntry(parent, toolkit, "No. of Data Volumes");
		extendable = new FormEntry(parent, toolkit, "Extendable Online to");
	}
	
	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeFormEntry(volumes);
		writer.writeFormEntry(extendable);
		writer.decreaseIndent();
	}
	
	protected void doRefresh() {
		if (getSection().isDisposed()) {
			return;
		}
		IDM_DataArea dmDataArea = getDMDataArea();
		// Without a data area the previous values stay; for example three volumes and a maximum of
		// 8 show "3" and "8".
		if (dmDataArea != null) {
			volumes.setValue(new Integer(dmDataArea.getVolumes().size()).toString());
			extendable.setValue(new Integer(dmDataArea.getVolumes().getMaxVolumes()).toString());
		}
		// Lays the section out again so values of a new length fit.
		getSection().layout();
		super.doRefresh();
	}
	
}
