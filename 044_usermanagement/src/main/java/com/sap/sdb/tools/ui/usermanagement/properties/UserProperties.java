/*
 * Builds a read-only property page for one user: its name, then one table of the roles and one of
 * the permissions granted to that user. Everything is created once in createContents from the page
 * element, and nothing is written back, so OK just closes the page. Each list is read through its
 * own iterator in its own try block, so a failure in one list is logged and leaves the other list
 * and the rest of the page in place.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_User;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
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

public class UserProperties extends PropertyPage implements IWorkbenchPropertyPage {
		
	public UserProperties() {
		Log.getLogger().trace();
	}
	
    protected Control createContents(Composite parent) {
        Log.getLogger().trace();

        // Removes the Restore Defaults and Apply buttons, since the page only shows data.
        noDefaultAndApplyButton();
                
        Composite composite = new Composite(parent, SWT.NONE);
        // A default GridLayout has one column, so every child added to composite stacks vertically
        // in creation order.
        GridLayout layout = new GridLayout(); 
				composite.setLayout(layout);
        GridData data = new GridData(SWT.FILL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);     
        // The page must be registered for IUser elements; any other element makes this cast throw
        // ClassCastException before anything is drawn.
        IUser element = (IUser) this.getElement();
        UM_User user = element.getUser();
                 
        // Name row: the FillLayout puts caption and value side by side, and the row keeps its
        // preferred size instead of stretching.
        Composite userComposite = new Composite(composite, SWT.NONE);      
        FillLayout fillLayout = new FillLayout();
        userComposite.setLayout(fillLayout);
        GridData userGridData = new GridData(SWT.BEGINNING,GridData.END,false,false);
        userComposite.setLayoutData(userGridData);
        Label newLabel = new Label(userComposite, SWT.NONE);
        newLabel.setText("Name: ");
        Label userNameLabel = new Label(userComposite, SWT.NONE);
        // SWT's setText rejects null, so the user name must not be null.
        userNameLabel.setText(user.getName());
        
        // A one-space label serves as an empty row between sections.
        addLabel(composite, " ");
        
        Label rolesLabel = new Label(composite, SWT.NONE);
        rolesLabel.setText("Granted roles");
        Table tableRoles = new Table(composite, SWT.BORDER | SWT.HIDE_SELECTION);
        tableRoles.setLinesVisible(true);
        tableRoles.setHeaderVisible(true);
        GridData tableRolesGridData = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
        // Fixed height of 140 pixels while the width fills the page.
        tableRolesGridData.heightHint = 140;
        tableRoles.setLayoutData(tableRolesGridData);
        
   	    // Column 0 holds the name and column 1 the description; the widths add up to 490 pixels.
   	    TableColumn newColumnTableColumn = new TableColumn(tableRoles, SWT.NONE);
    	newColumnTableColumn.setWidth(100);
    	newColumnTableColumn.setText("Name");
   	    TableColumn newColumnTableColumn_1 = new TableColumn(tableRoles, SWT.NONE);
    	newColumnTableColumn_1.setWidth(390);
    	newColumnTableColumn_1.setText("Description");
        try{
    	    // One row per granted role, in iterator order. A UM_Exception stops the loop, keeps
    	    // the rows already added and is logged, and the page is still built.
    	    UM_RolesIterator rIter = user.getRoles().iterator();
            while (rIter.hasNext()) {
           	  UM_Role role = rIter.next();
          	  TableItem tableRolesItem = new TableItem(tableRoles, SWT.BORDER);
              tableRolesItem.setText(0, role.getName());
              tableRolesItem.setText(1, role.getDescription());
            }    
        }catch(UM_Exception e){
          Log.getLogger().error(e.getMessage(),e);
        }
        
        addLabel(composite, " ");
        
        Label permissionsLabel = new Label(composite, SWT.NONE);
        permissionsLabel.setText("Granted permissions");
        Table tablePermissions = new Table(composite, SWT.BORDER | SWT.HIDE_SELECTION);
        tablePermissions.setLinesVisible(true);
        tablePermissions.setHeaderVisible(true);
        GridData tablePermissionsGridData = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
        tablePermissionsGridData.heightHint = 140;
        tablePermissions.setLayoutData(tablePermissionsGridData);
        
   	    TableColumn newColumnTableColumn_2 = new TableColumn(tablePermissions, SWT.NONE);
   	    newColumnTableColumn_2.setWidth(100);
   	    newColumnTableColumn_2.setText("Name");
   	    TableColumn newColumnTableColumn_3 = new TableColumn(tablePermissions, SWT.NONE);
   	    newColumnTableColumn_3.setWidth(390);
   	    newColumnTableColumn_3.setText("Description");
        try{
    	    // Same scheme as the roles table, fed by the user's permissions.
    	    UM_PermissionsIterator rIter = user.getPermissions().iterator();
            while (rIter.hasNext()) {
           	  UM_Permission permission = rIter.next();
          	  TableItem tablePermissionItem = new TableItem(tablePermissions, SWT.BORDER);
              tablePermissionItem.setText(0, permission.getName());
              tablePermissionItem.setText(1, permission.getDescription());
            }    
        }catch(UM_Exception e){
          Log.getLogger().error(e.getMessage(),e);
        }
 
        return composite;
    }
    
    /**
     * Adds a plain label as the next row of parent; called with a single space, it serves as a
     * vertical spacer.
     */
    private void addLabel(Composite parent, String text) {
        Label newLabel = new Label(parent, SWT.NONE);
        newLabel.setText(text);
    }
    
    /**
     * Always true: nothing on the page is editable, so OK closes it without saving.
     */
    public boolean performOk() {
    	return true;
    }
	
}
