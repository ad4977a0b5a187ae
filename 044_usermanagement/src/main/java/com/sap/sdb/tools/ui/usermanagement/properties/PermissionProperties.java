/*
 * Shows a read-only property page with the name and description of the selected permission as
 * caption and value label pairs. Nothing on it is editable, and performOk saves nothing.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Permission;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class PermissionProperties extends PropertyPage implements IWorkbenchPropertyPage {

	public PermissionProperties() {
		super();
		Log.getLogger().trace();
	}

	/**
	 *  @see org.eclipse.jface.preference.IPreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
	    noDefaultAndApplyButton();

	    Log.getLogger().trace();
	    
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The outer grid has two columns but only one child; the label pairs live in the inner
		// grid.
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
	    
		// The element must implement IPermission; any other type causes a ClassCastException here.
		IPermission element = (IPermission)getElement();
		UM_Permission role = element.getPermission();
		
		Composite compositeTextFields = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		// Two columns place each caption to the left of its value.
		gridLayout.numColumns = 2;
		compositeTextFields.setLayout(gridLayout);
		
		Label nameLabel = new Label(compositeTextFields, SWT.NONE);
		nameLabel.setText("Name: ");
		
		Label nameTxt = new Label(compositeTextFields, SWT.NONE);
		nameTxt.setText(role.getName());
		
		Label descriptionLabel = new Label(compositeTextFields, SWT.NONE);
		descriptionLabel.setText("Description: ");
		
		Label descriptionTxt = new Label(compositeTextFields, SWT.NONE);
		descriptionTxt.setText(role.getDescription());
		
		return composite;
	}
	
	/**
	 * There is nothing to save, so OK always succeeds.
	 */
	public boolean performOk() {
		return true;
	}
}
