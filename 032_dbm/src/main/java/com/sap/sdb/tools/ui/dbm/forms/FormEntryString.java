/*
 * Value entry that shows a string value's text, or an empty value label when the string is marked
 * unknown.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_StringValue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntryString extends FormEntryValue {

	public FormEntryString(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public void setValue(IDM_StringValue sValue) {
		if (!sValue.isUnknown()) {
			setValue(sValue.getText());
		} else {
			setValue("");
		}
	}
}
