/*
 * Value entry that shows a date value's text in its value label, and clears that label to empty
 * when the date is unknown.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntryDate extends FormEntryValue {
	
	public FormEntryDate(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public void setValue(IDM_DateValue dateValue) {
		if (!dateValue.isUnknown()) {
			setValue(dateValue.getText());
		} else {
			setValue("");
		}
	}
}
