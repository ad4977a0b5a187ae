/*
 * Adds a section titled Warnings to the database-state group; createContent adds no controls, so
 * its body stays empty.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public class DatabaseStateWarningsSection extends DatabaseStateSection {

	public DatabaseStateWarningsSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Warnings");
	}

	public void createContent(Composite parent) {
	}

}
