/*
 * Builds the Analyzer page in one column. The untitled log table fills the top and takes spare
 * space, and a collapsible general section with a title bar sits below it. Refreshing covers the
 * database's analyzer and its log items, and focus goes to the table.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.AnalyzerLogTableSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.AnalyzerOverviewGeneralSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class AnalyzerPage extends RefreshablePage {

	private AnalyzerLogTableSection table;
	
	public AnalyzerPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Analyzer");
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		createTableSection(parent);
		createGeneralSection(parent);

	}

	public void setFocus() {
		table.setFocus();
	}

	/**
	 * setFocus uses the table, so it must not be called after dispose has cleared it.
	 */
	public void dispose() {
		table = null;
		super.dispose();
	}
	
	/**
	 * Both refreshables come from the database's analyzer, so getDMDatabase must return a database
	 * here.
	 */
	public IDM_Refreshable[] getDMRefreshables(){
		IDM_Database database = getDMDatabase();
		return new IDM_Refreshable[]{
				database.getAnalyzer(),
				database.getAnalyzer().getLogItems(),
		};
	
	}

	private void createTableSection(Composite parent) {
		table = new AnalyzerLogTableSection(editor, parent, Section.NO_TITLE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		table.getSection().setLayoutData(gd);
		addPart(table);
	}

	private void createGeneralSection(Composite parent) {
		// TWISTIE lets the section collapse from its title bar. The vertical grab is off, so the
		// section keeps its natural height below the table.
		AnalyzerOverviewGeneralSection part = new AnalyzerOverviewGeneralSection(editor, parent, Section.TITLE_BAR|Section.TWISTIE);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		gd.horizontalSpan = 2;
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

}
