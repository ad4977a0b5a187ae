/*
 * Entry that shows a percentage value's text, and setValue clears the value label when the value
 * is unknown. The four-argument constructor fills the label from the given value's text at
 * creation, so that value must not be null.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntryPercentage extends FormEntry {

	public FormEntryPercentage(
		Composite parent,
		FormToolkit toolkit,
		String labelName) {
		super(parent, toolkit, labelName);
	}

	public FormEntryPercentage(
		Composite parent,
		FormToolkit toolkit,
		String labelName,
		IDM_PercentageValue percentageValue) {
		super(parent, toolkit, labelName, SWT.NONE, percentageValue.getText());
	}

	public void setValue(IDM_PercentageValue percentageValue) {
		if (!percentageValue.isUnknown()) {
			setValue(percentageValue.getText());
		} else {
			setValue("");
		}
	}
}
