/*
 * Lets form parts reach the database resource and edited resource of the editor that hosts them.
 * It works with both DatabaseEditor and DatabasePageEditor by checking the editor's type and
 * delegating to it.
 */
package com.sap.sdb.tools.ui.database.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.forms.editors.FormPart;

import org.eclipse.swt.widgets.Composite;

public abstract class DatabasePart extends FormPart {

	public DatabasePart(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	public DatabasePart(FormEditor editor, Composite parent, String title,int style) {
		super(editor, parent, title, style);
	}

	public IDatabaseCommon getDatabaseResource() {
		if (editor instanceof DatabaseEditor) {
			return ((DatabaseEditor)editor).getDatabaseResource();
		} else if (editor instanceof DatabasePageEditor) {
			return ((DatabasePageEditor)editor).getDatabaseResource();
		}
		// Any other editor type, or a null editor, fails both instanceof checks and yields null,
		// so callers must handle a null result.
		return null;
	}

	public IResource getResource() {
		if (editor instanceof DatabaseEditor) {
			return ((DatabaseEditor)editor).getResource();
		} else if (editor instanceof DatabasePageEditor) {
			return ((DatabasePageEditor)editor).getResource();
		}
		// Same fallback as getDatabaseResource: an editor of neither type gives null.
		return null;
	}
}
