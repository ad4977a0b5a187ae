/*
 * Builds a read-only property page for a role: a two-column block of name and description labels,
 * then a table with one row for each permission granted to the role. The rows are filled once,
 * while the page is built, by iterating the UM_Role's permission collection. performOk writes
 * nothing.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class RoleProperties extends PropertyPage implements IWorkbenchPropertyPage {

	public RoleProperties() {
		super();
		
		Log.getLogger().trace();
	}

	/**
	 *  @see org.eclipse.jface.preference.IPreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
	    Log.getLogger().trace();
	    
	    noDefaultAndApplyButton();
	    
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// A single column, so the label block, the caption and the table stack vertically.
		composite.setLayout(layout);
		
		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
	    
		// The element must implement IRole; any other type causes a ClassCastException here.
		IRole element = (IRole)getElement();
		UM_Role role = element.getRole();
		
		Composite compositeTextFields = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		compositeTextFields.setLayout(gridLayout);
		
		Label nameLabel = new Label(compositeTextFields, SWT.NONE);
		nameLabel.setText("Name: ");
		
		Label nameTxt = new Label(compositeTextFields, SWT.NONE);
		nameTxt.setText("blla");
		
		Label descriptionLabel = new Label(compositeTextFields, SWT.NONE);
		descriptionLabel.setText("Description: ");
		
		Label descriptionTxt = new Label(compositeTextFields, SWT.NONE);
		descriptionTxt.setText("blla");
		
		Label permissionsLabel = new Label(composite, SWT.NONE);
		permissionsLabel.setLayoutData(new GridData());
		permissionsLabel.setText("Granted permissions");
		
		Table tablePermissions = new Table(composite, SWT.BORDER | SWT.HIDE_SELECTION);
		tablePermissions.setLinesVisible(true);
		tablePermissions.setHeaderVisible(true);
		// The table fills the width and takes spare horizontal space but not vertical space, and
		// heightHint gives it 140 pixels.
		GridData gridData_2 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData_2.heightHint = 140;
		tablePermissions.setLayoutData(gridData_2);
		
		TableColumn permissionColumn1 = new TableColumn(tablePermissions, SWT.NONE);
		permissionColumn1.setWidth(100);
		permissionColumn1.setText("Name");
		
		TableColumn permissionColumn2 = new TableColumn(tablePermissions, SWT.NONE);
		// Column widths add up to 100 + 390 = 490 pixels.
		permissionColumn2.setWidth(390);
		permissionColumn2.setText("Description");
		
		try {
			// Each permission becomes one row, in iterator order, with the name in column 0 and
			// the description in column 1.
			UM_PermissionsIterator pIter = role.getPermissions().iterator();
			while (pIter.hasNext()) {
				UM_Permission permission = pIter.next();
				TableItem tableItem = new TableItem(tablePermissions, SWT.BORDER);
				tableItem.setText(0, permission.getName());
				tableItem.setText(1, permission.getDescription());
			}
		} catch (UM_Exception e) {
		    // A failure only goes to the log. Rows added before the failure stay, and the page
		    // still opens.
		    Log.getLogger().error(e.getMessage(), e);
		}
		
		return composite;
	}
	
	/**
	 * The page makes no changes, so OK always succeeds.
	 */
	@Override
	public boolean performOk() {
		return true;
	}
}
