package com.sap.sdb.tools.ui.database.widgets;

import com.sap.sdb.tools.ui.forms.widgets.FormHeader;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor header with the database icon in its first column. The header style is the icon style;
 * subclasses add their widgets to the second column of the same grid.
 */
public class DatabaseHeader extends FormHeader {

	private DatabaseIcon databaseIcon;

	public DatabaseHeader(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		parent.setLayout(layout);
		databaseIcon = new DatabaseIcon(parent, style);
		databaseIcon.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	}

	public DatabaseIcon getDatabaseIcon() {
		return databaseIcon;
	}
}
