/*
 * Entry for a generic value: setValue shows the value's text, and an unknown value clears the
 * label instead.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_Value;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntryValue extends FormEntry {

	public FormEntryValue(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public void setValue(IDM_Value vValue) {
		if (!vValue.isUnknown()) {
			setValue(vValue.getText());
		} else {
			setValue("");
		}
	}
}
