/*
 * Gives form pages of a DatabasePageEditor access to the database and resource that editor reads
 * from its DatabaseEditorInput, by casting the inherited editor field and delegating each call.
 */
package com.sap.sdb.tools.ui.database.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.forms.editors.FormPage;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.swt.widgets.Composite;

public abstract class DatabasePage extends FormPage {

	public DatabasePage(DatabasePageEditor editor, Composite parent, String title)
	{
		super(editor, parent, title);
	}
	
	public UM_DatabaseCommon getDatabase() {
		// The cast requires the editor field to hold a DatabasePageEditor; getDatabase goes one
		// step past getDatabaseResource, to the UM object behind the input's IDatabaseCommon.
		return ((DatabasePageEditor)editor).getDatabase();
	}
	
	public IDatabaseCommon getDatabaseResource() {
		return((DatabasePageEditor)editor).getDatabaseResource();
	}
	
	public IResource getResource() {
		return ((DatabasePageEditor)editor).getResource();
	}
}
