/*
 * A wizard page for a user's session timeout, cost warning, cost limit and default code attribute.
 * getSQLStatement joins these values into a clause fragment. Two modify listeners keep the cost
 * limit above the cost warning by moving the limit to the warning plus one. Every control starts
 * with a value, so the page is complete as soon as it is built.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class SQLUserWizardPage2 extends WizardPage {
	private Spinner sessionTimeout = null;
	private Spinner costWarning = null;
	private Spinner costLimit = null;
	private Button codeAttributeASCII = null;

	public SQLUserWizardPage2(boolean updateable, String pageName, String title) {
		super(pageName, title, null);
		Log.getLogger().trace();

		setDescription("");

	}

	@Override
	public void createControl(Composite parent) {
		Log.getLogger().trace();

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);

		setControl(container);

		// Timeout
		Label lbTimeout = new Label(container, SWT.NONE);
		lbTimeout.setLayoutData(new GridData());
		lbTimeout.setText("Session timeout");

		sessionTimeout = new Spinner(container, SWT.BORDER);
		sessionTimeout.setLayoutData(new GridData());
		// The session timeout spinner accepts 30 to 32400.
		sessionTimeout.setMaximum(32400);
		sessionTimeout.setMinimum(30);

		// Costwarning
		Label lbCostwarning = new Label(container, SWT.NONE);
		lbCostwarning.setText("Cost warning");

		costWarning = new Spinner(container, SWT.BORDER);
		costWarning.setMinimum(0);
		costWarning.setMaximum(9999);
		// The selection is set before the listener is attached, because at this point costLimit is
		// still null and the listener reads it.
		costWarning.setSelection(0);
		costWarning.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// When the warning reaches or passes the limit, the limit moves to the warning
				// plus one: warning 5 with limit 3 gives limit 6. The warning maximum of 9999
				// keeps this within the limit's maximum of 10000.
				if (costLimit.getSelection() <= costWarning.getSelection()) {
					costLimit.setSelection((costWarning.getSelection() + 1));
				}
			}
		});

		// Costlimit
		Label lbCostlimit = new Label(container, SWT.NONE);
		lbCostlimit.setText("Cost limit");

		costLimit = new Spinner(container, SWT.BORDER);
		costLimit.setMinimum(0);
		costLimit.setMaximum(10000);
		// With the warning at 0, the limit starts at 1.
		costLimit.setSelection(costWarning.getSelection() + 1);
		costLimit.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (costLimit.getSelection() <= costWarning.getSelection()) {
					// This resets the limit when it is lowered to the warning or below. The reset
					// fires the listener again, but by then the condition is false, so the
					// recursion stops.
					costLimit.setSelection((costWarning.getSelection() + 1));
				}
			}
		});

		Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData_4 = new GridData(SWT.FILL, GridData.CENTER, false, false, 2, 1);
		gridData_4.widthHint = 411;
		label.setLayoutData(gridData_4);
		label.setText("label");

		// Code Attribute
		Label lbCodeattribute = new Label(container, SWT.NONE);
		lbCodeattribute.setText("Default Code Attribute");

		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout();
		gl_composite.numColumns = 2;
		composite.setLayout(gl_composite);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 134;
		composite.setLayoutData(gridData);

		codeAttributeASCII = new Button(composite, SWT.RADIO);
		codeAttributeASCII.setLayoutData(new GridData(71, SWT.DEFAULT));
		// ASCII is the default; both radio buttons share one composite, so selecting UNICODE
		// deselects it.
		codeAttributeASCII.setSelection(true);
		codeAttributeASCII.setText("ASCII");

		Button unicodeButton = new Button(composite, SWT.RADIO);
		unicodeButton.setLayoutData(new GridData(107, SWT.DEFAULT));
		unicodeButton.setText("UNICODE");

		setPageComplete(true);
	}

	public String getSessionTimeout() {
		return Integer.toString(sessionTimeout.getSelection());
	}

	public String getCostWarning() {
		return Integer.toString(costWarning.getSelection());
	}

	public String getCostLimit() {
		return Integer.toString(costLimit.getSelection());
	}

	public String getCodeAttribute() {
		if (codeAttributeASCII.getSelection()) {
			return "DEFAULTCODE ASCII";
		}

		return "DEFAULTCODE UNICODE";
	}

	public String getSQLStatement() {
		// The leading space lets the fragment be appended to a statement. With the defaults,
		// timeout 30, warning 0 and limit 1, the result is " TIMEOUT 30 DEFAULTCODE ASCII".
		String stmt = " TIMEOUT " + getSessionTimeout();
		if (costWarning.getSelection() > 0) {
			stmt += " COSTWARNING " + getCostWarning();
		}
		// The initial limit of 1 with no warning is left out. Warning 5 with limit 8 adds "
		// COSTWARNING 5 COSTLIMIT 8".
		if ((costLimit.getSelection() > 1) || (costWarning.getSelection() > 0)) {
			// If the limit is not above the warning, the warning plus one is written instead.
			if (costLimit.getSelection() <= costWarning.getSelection()) {
				stmt += " COSTLIMIT " + Integer.toString(costWarning.getSelection() + 1);
			} else {
				stmt += " COSTLIMIT " + getCostLimit();
			}
		}

		stmt += " " + getCodeAttribute();
		return stmt;
	}
}
