/*
 * Value entry that shows a long value in the number format from DBMUIConfiguration, looked up on
 * each setValue call, and clears the label when the value is unknown.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntryLong extends FormEntryValue {
	
	public FormEntryLong(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public void setValue(IDM_LongValue longValue) {
		if (!longValue.isUnknown()) {
			setValue(longValue.getText(DBMUIConfiguration.getNumberFormat()));
		} else {
			setValue("");
		}
	}
}
