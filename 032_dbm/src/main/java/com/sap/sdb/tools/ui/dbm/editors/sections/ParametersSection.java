/*
 * Abstract base for parameter sections that adds one lookup. getDMParameters returns the parameter
 * collection of the section's database, or null when getDMDatabase yields none, so callers must
 * handle null.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Parameters;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class ParametersSection extends BaseSection {
	public ParametersSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	public ParametersSection(FormEditor editor, Composite parent, String title, int style) {
		super(editor, parent, title, style);
	}
	
	public IDM_Parameters getDMParameters() {
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null) {
			return dmDatabase.getParameters();
		}
		return null;
	}
}
