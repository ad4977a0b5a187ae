/*
 * Common base for the database-state sections, passing the title and, in the second constructor, a
 * style value straight to BaseSection.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class DatabaseStateSection extends BaseSection {

	public DatabaseStateSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}
	
	public DatabaseStateSection(FormEditor editor, Composite parent, String title, int style) {
		super(editor, parent, title, style);
	}
	
}
