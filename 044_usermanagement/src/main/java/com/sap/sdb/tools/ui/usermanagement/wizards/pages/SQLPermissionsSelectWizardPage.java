/*
 * Builds a "Privileges" group of ten labelled checkboxes with tooltips, with a "select all" button
 * below it. The class keeps no fields and offers no getters, and createControl only lays out
 * widgets. The page never calls setPageComplete, so it keeps the WizardPage default state.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SQLPermissionsSelectWizardPage extends WizardPage {
	
	/**
	 * Create the wizard page.
	 */
	public SQLPermissionsSelectWizardPage(String pageName, String title) {
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite container = new Composite(parent, SWT.NULL);
		// numColumns is left at the default of one, so the group and the "select all" button stack
		// vertically.
		GridLayout gl_container = new GridLayout();
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		container.setLayout(gl_container);

		setControl(container);

		Group groupPrivileges = new Group(container, SWT.NONE);
		groupPrivileges.setText("Privileges");
		// The group is centered horizontally with a width hint of 178 and fills vertically.
		GridData gd_groupPrivileges = new GridData(GridData.CENTER, SWT.FILL, false, false);
		gd_groupPrivileges.widthHint = 178;
		groupPrivileges.setLayoutData(gd_groupPrivileges);
		GridLayout gl_groupPrivileges = new GridLayout();
		// Buttons are created alternately into two columns, so the left column reads ALTER,
		// CREATEIN, DELETE, DROPIN, EXECUTE and the right reads INDEX, INSERT, REFERENCES, SELECT,
		// UPDATE, both alphabetical.
		gl_groupPrivileges.numColumns = 2;
		groupPrivileges.setLayout(gl_groupPrivileges);
		
		// SWT.CHECK makes each privilege a checkbox that starts unchecked.
		Button buttonAlter = new Button(groupPrivileges, SWT.CHECK);
		buttonAlter.setToolTipText("This privilege allows the user to use the ALTER TABLE statement.");
		buttonAlter.setText("ALTER");
		
		Button buttonIndex = new Button(groupPrivileges, SWT.CHECK);
		buttonIndex.setLayoutData(new GridData());
		buttonIndex.setToolTipText("This privilege allows the user to use the CREATE INDEX and DROP INDEX statements.");
		buttonIndex.setText("INDEX");
		
		Button buttonCreatein = new Button(groupPrivileges, SWT.CHECK);
		buttonCreatein.setToolTipText("This privilege allows the user to create database objects in the specified schema.");
		buttonCreatein.setText("CREATEIN");
		
		Button buttonInsert = new Button(groupPrivileges, SWT.CHECK);
		buttonInsert.setLayoutData(new GridData());
		buttonInsert.setToolTipText("This privilege allows the user to insert rows in all tables.");
		buttonInsert.setText("INSERT");
		
		Button buttonDelete = new Button(groupPrivileges, SWT.CHECK);
		buttonDelete.setToolTipText("This privilege allows the user to delete rows in all tables.");
		buttonDelete.setText("DELETE");
		
		Button buttonReferences = new Button(groupPrivileges, SWT.CHECK);
		buttonReferences.setLayoutData(new GridData());
		buttonReferences.setToolTipText("This privilege allows the user to specify the specified table as a referenced table in a column definition or referential CONSTRAINT definition.");
		buttonReferences.setText("REFERENCES");
		
		Button buttonDropin = new Button(groupPrivileges, SWT.CHECK);
		buttonDropin.setToolTipText("This privilege allows the user to delete database objects in the specified schema.");
		buttonDropin.setText("DROPIN");
		
		Button buttonSelect = new Button(groupPrivileges, SWT.CHECK);
		buttonSelect.setLayoutData(new GridData());
		buttonSelect.setToolTipText("This privilege allows the user to select entire rows or parts of rows in all tables.");
		buttonSelect.setText("SELECT");
		
		Button buttonExecute = new Button(groupPrivileges, SWT.CHECK);
		buttonExecute.setToolTipText("This privilege allows the user to execute the database procedure or function.");
		buttonExecute.setText("EXECUTE");
		
		Button buttonUpdate = new Button(groupPrivileges, SWT.CHECK);
		buttonUpdate.setLayoutData(new GridData());
		buttonUpdate.setToolTipText("This privilege allows the user to change entire rows or parts of rows in the specified tables.");
		buttonUpdate.setText("UPDATE");
		
		// Its parent is the container, not the group, so it sits in the row below the group.
		Button btnSelectAll = new Button(container, SWT.NONE);
		btnSelectAll.setToolTipText("Select all privileges.");
		btnSelectAll.setText("select all");
		
	}
}
