/*
 * Provides a page titled Details that builds no content and returns null for its refreshables, so
 * nothing on it is refreshed.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;

import org.eclipse.swt.widgets.Composite;

public class AnalyzerDetailsPage extends RefreshablePage {


	public AnalyzerDetailsPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Details");
	}

	public void createContent(Composite parent) {
	}

	public IDM_Refreshable[] getDMRefreshables(){
		return null;
	
	}

}
