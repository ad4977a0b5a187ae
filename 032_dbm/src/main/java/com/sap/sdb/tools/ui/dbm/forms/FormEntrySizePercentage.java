/*
 * Adds a third label to the size entry's row to show a percentage beside the size. The base
 * constructor calls createFields, which creates that label, so it exists before any setValue call.
 * setValue writes the size through the inherited overload and the percentage into the extra label,
 * which stays empty when the percentage is unknown.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntrySizePercentage extends FormEntrySize {

	private Label percentage;

	public FormEntrySizePercentage(Composite parent, FormToolkit toolkit, String labelName) {
		super(parent, toolkit, labelName);
	}

	public FormEntrySizePercentage(
		Composite parent,
		FormToolkit toolkit,
		String labelName,
		IDM_SizePercentageValue sizePercentageValue) {
		super(parent, toolkit, labelName, sizePercentageValue.getSize());
		setValue(sizePercentageValue);
	}

	public void setValue(IDM_SizePercentageValue sizePercentageValue) {
		setValue(sizePercentageValue.getSize());
		if (!sizePercentageValue.getPercentage().isUnknown()) {
			percentage.setText(sizePercentageValue.getPercentage().getText());
		} else {
			percentage.setText("");
		}
	}

	@Override
	public int createFields(Composite parent, FormToolkit toolkit) {
		// Reuses the value label's style so the size and the percentage align the same way.
		percentage = toolkit.createLabel(parent, null, value.getStyle());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		percentage.setLayoutData(gd);
		return 1;
	}
}
