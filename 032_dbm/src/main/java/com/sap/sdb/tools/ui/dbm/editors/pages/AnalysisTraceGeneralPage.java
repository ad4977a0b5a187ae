/*
 * Shows a General page holding one trace table section, which fills the page and grows in both
 * directions. The page lists no refreshables. It fills the table lazily: the first time the page
 * becomes active, the table's input is set to the editor's resource.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.AnalysisTraceTableSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AnalysisTraceGeneralPage extends RefreshablePage {

	private AnalysisTraceTableSection table;
	
	public AnalysisTraceGeneralPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "General");
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		parent.setLayout(layout);
		createTableSection(parent);
	}

	public IDM_Refreshable[] getDMRefreshables(){
		return null;
	}

	/**
	 * Because of the null check, the input is set only once, and later activations keep it. The
	 * editor has to be a DatabasePageEditor for the cast to work.
	 */
	public void setActive(boolean active) {
		if (active) {
			Object input = table.getViewer().getInput();
			if (input == null) {
				table.getViewer().setInput(((DatabasePageEditor)editor).getResource());
			}
		}
		super.setActive(active);
	}

	private void createTableSection(Composite parent) {
		table = new AnalysisTraceTableSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		table.getSection().setLayoutData(gd);
		addPart(table);
	}

}
