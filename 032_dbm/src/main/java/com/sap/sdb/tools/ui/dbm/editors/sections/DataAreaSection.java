/*
 * Base for the sections about a database's data area; getDMDataArea reaches that data area through
 * the database from BaseSection and returns null when there is no database.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_DataArea;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class DataAreaSection extends BaseSection {
	
	public DataAreaSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}
	
	public IDM_DataArea getDMDataArea() {
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null) {
			return dmDatabase.getDataArea();
		}
		return null;
	}
}
