/*
 * Entry that shows a size value in the preferred unit from DBMUIConfiguration, both at
 * construction and on each setValue call. It clears the value label when the size is unknown.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntrySize extends FormEntry {

	public FormEntrySize(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public FormEntrySize(
		Composite parent,
		FormToolkit toolkit,
		String labelName,
		IDM_SizeValue sizeValue) {
		super(
			parent,
			toolkit,
			labelName,
			SWT.NONE,
			sizeValue.getText(DBMUIConfiguration.getPreferredUnit()));
	}

	/**
	 * The unit is looked up on every call, so a changed preference applies from the next update.
	 */
	public void setValue(IDM_SizeValue sizeValue) {
		if (!sizeValue.isUnknown()) {
			setValue(sizeValue.getText(DBMUIConfiguration.getPreferredUnit()));
		} else {
			setValue("");
		}
	}
}
