/*
 * Lays out the analyzer overview page in two columns: a general section across the top, the log
 * table in the left column and a details section in the right column. The table gets its input
 * lazily, from the analyzer's log items, the first time the page becomes active. The page itself
 * lists no refreshables. The editor must be an AnalyzerEditor for the cast in getAnalyzer to work.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.management.IAnalyzer;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.AnalyzerEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.AnalyzerLogDetailsSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.AnalyzerLogTableSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.AnalyzerOverviewGeneralSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AnalyzerOverviewPage extends RefreshablePage {

	private AnalyzerOverviewGeneralSection general;
	private AnalyzerLogTableSection table;
	private AnalyzerLogDetailsSection details;
	
	public AnalyzerOverviewPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Overview");
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		parent.setLayout(layout);
		createGeneralSection(parent);
		
		// A wrapper composite gives each column its own single-column grid. It copies the parent's
		// background so the column matches the rest of the form.
		Composite left = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		left.setLayout(layout);
		left.setBackground(parent.getBackground());
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		// The left column prefers only 50 pixels but takes all spare width and is kept at least
		// 250 wide, so it is the column that grows.
		gd.widthHint = 50;
		gd.minimumWidth = 250;
		left.setLayoutData(gd);
		createTableSection(left);

		Composite right = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		right.setLayout(layout);
		right.setBackground(parent.getBackground());
		// The right column keeps a preferred width of 350 and takes no spare width, while filling
		// the full height.
		gd = new GridData(SWT.NONE, GridData.FILL, false, true);
		gd.widthHint = 350;
		right.setLayoutData(gd);
		createDetailsSection(right);
	
	}

	public IDM_Refreshable[] getDMRefreshables(){
		return null;
	
	}

	public void setActive(boolean active) {
		if (active) {
			Object input = table.getViewer().getInput();
			if (input == null) {
				table.getViewer().setInput(getAnalyzer().getDMAnalyzerLogItems());
			}
		}
		super.setActive(active);
	}

	private void createGeneralSection(Composite parent) {
		general = new AnalyzerOverviewGeneralSection(editor, parent);
		
		GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		// Spanning both columns puts the general section above the table and the details section.
		gd.horizontalSpan = 2;
		general.getSection().setLayoutData(gd);
		
		addPart(general);
	}

	private void createTableSection(Composite parent) {
		table = new AnalyzerLogTableSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		table.getSection().setLayoutData(gd);
		addPart(table);
	}

	private void createDetailsSection(Composite parent) {
		details = new AnalyzerLogDetailsSection(editor, parent);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		details.getSection().setLayoutData(gd);
		addPart(details);
	}

	private IAnalyzer getAnalyzer(){
		return ((AnalyzerEditor)editor).getAnalyzer();
	}
	
	
}
