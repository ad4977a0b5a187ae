/*
 * Value entry that shows a boolean value's text, rendered with the caller's flags, or an empty
 * value label when the value is unknown.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntryBoolean extends FormEntryValue {
	
	public FormEntryBoolean(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public void setValue(IDM_BooleanValue bValue, int flags) {
		if (!bValue.isUnknown()) {
			setValue(bValue.getText(flags));
		} else {
			setValue("");
		}
	}
}
