/*
 * Shows a checkable table of a database's connection keys, in which a ticked row marks a key that
 * is also assigned. The page lets the user tick rows, add a key through a nested wizard and reload
 * the list. fillConnectionKeys reads all keys and the assigned keys from the UM_DatabaseMaxDB,
 * ticks the rows whose name is also assigned, and attaches the matching child resource of the
 * DatabaseMaxDB resource. getSelection turns the rows back into Selection objects, so it needs the
 * table that createControl builds.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.Selection;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * In this page a table with the assignment of the connection keys is shown.
 * 
 */
public class AssignConnectionKeyPage extends WizardPage {

	/**
	 * One row per key name; rows from fillConnectionKeys carry "BasicName" and "Resource" data for
	 * getSelection.
	 */
	private Table							list;

	/**
	 * Its children supply the resource attached to assigned rows.
	 */
	private DatabaseMaxDB					m_ResDatabase;

	/**
	 * Source of all key data; when null the table stays empty and New only logs a warning.
	 */
	private UM_DatabaseMaxDB				m_Database;

	public AssignConnectionKeyPage(String pageName, String description, DatabaseMaxDB resDB, UM_DatabaseMaxDB database) {
		super(pageName, description, null);
		Log.getLogger().trace();
		this.m_ResDatabase = resDB;
		this.m_Database    = database;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		composite.setLayout(layout);
		setControl(composite);

		// SWT.CHECK gives each row the checkbox whose state getSelection reports.
		list = new Table(composite, SWT.CHECK | SWT.BORDER);
		list.setLinesVisible(true);
		list.setHeaderVisible(true);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// add the columns to the list
		TableColumn loginName = new TableColumn(list, SWT.NONE);
		loginName.setWidth(471);
		loginName.setText("Login Name");

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridData gdButtonComposite = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		gdButtonComposite.widthHint = 81;
		buttonComposite.setLayoutData(gdButtonComposite);
		GridLayout gdLayoutButtonComposite = new GridLayout();
		// Four columns put the four buttons in one row.
		gdLayoutButtonComposite.numColumns = 4;
		buttonComposite.setLayout(gdLayoutButtonComposite);

		Button selectAll = new Button(buttonComposite, SWT.NONE);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				selectAll();
			}
		});
		// Width 78 and default height.
		selectAll.setLayoutData(new GridData(78, SWT.DEFAULT));
		selectAll.setText("Select &All");

		Button deselectAll = new Button(buttonComposite, SWT.NONE);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deselectAll();
			}
		});
		GridData gdDeselectAll = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gdDeselectAll.widthHint = 78;
		deselectAll.setLayoutData(gdDeselectAll);
		deselectAll.setText("&Deselect All");

		Button newButton = new Button(buttonComposite, SWT.NONE);
		GridData gdAddLogin = new GridData(78, SWT.DEFAULT);
		newButton.setLayoutData(gdAddLogin);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				newLogin();
			}
		});
		newButton.setText("&New");

		Button refresh = new Button(buttonComposite, SWT.NONE);
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				refresh();
			}
		});
		GridData gdRefresh = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gdRefresh.widthHint = 78;
		refresh.setLayoutData(gdRefresh);
		refresh.setText("&Refresh");

		fillConnectionKeys();
	}

	/**
	 * Select all elements
	 */
	private void selectAll() {
		Log.getLogger().trace();
		// Covers every current row, including rows added through New.
		for (int i = 0; i < list.getItemCount(); i++)
			list.getItems()[i].setChecked(true);
	}

	/**
	 * Deselect all elements
	 */
	private void deselectAll() {
		Log.getLogger().trace();
		for (int i = 0; i < list.getItemCount(); i++)
			list.getItems()[i].setChecked(false);
	}

	/**
	 * Refresh
	 */
	private void refresh() {
		Log.getLogger().trace();
		// Clearing first matters: findInList skips names already shown, so without it changed
		// assignments would never be re-read.
		list.removeAll();
		fillConnectionKeys();
	}

	/**
	 * Fill the connection table
	 */
	private void fillConnectionKeys() {
		Log.getLogger().trace();

		try {
			// Return, if there is no database given
			if (m_Database == null) return;
			
			UM_ConnectionKeys conKeys = m_Database.getConnectionKeys();
			UM_ConnectionKeys conKeysAssigned = m_Database.getConnectionKeysAssigned();
			UM_ConnectionKey conKey;
			UM_ConnectionKey conKeyAssigned;
			
			UM_Iterator iterConKeys = conKeys.iterator();
			UM_Iterator iterConKeysAssigned;

			// Read once and searched for each assigned key.
			IResource[] resource = m_ResDatabase.getChildren();

			while (iterConKeys.hasNext()) {

				conKey = (UM_ConnectionKey) iterConKeys.next();
				boolean bFound = false;

				// A fresh iterator per key; the scan stops at the first assigned key with the same
				// name.
				iterConKeysAssigned = conKeysAssigned.iterator();

				while (iterConKeysAssigned.hasNext() && !bFound) {

					conKeyAssigned = (UM_ConnectionKey) iterConKeysAssigned.next();

					if (conKeyAssigned.getName().equals(conKey.getName())) {
						bFound = true;
					}
				}

				// If the database returns a name twice, only its first occurrence gets a row.
				if (!findInList(list, conKey.getName())) {
					TableItem newItemTableItem = new TableItem(list, SWT.BORDER);
					
					IResource the_resource = null;

					if (bFound) {
						// The loop does not stop early, so the last child with that name wins;
						// unassigned keys keep a null resource.
						for (int i = 0; i < resource.length; i++) {
							if (resource[i].getName().equals(conKey.getName())) {
								the_resource = resource[i]; 
							}
						}
					}
					
					if (bFound) {
						newItemTableItem.setChecked(true);
					} else {
						newItemTableItem.setChecked(false);
					}

					if(conKey.isLink()) {
						newItemTableItem.setImage(ResourceImages.getImage("obj16/key_link"));
					}else {
						newItemTableItem.setImage(ResourceImages.getImage("obj16/key"));
					}
					newItemTableItem.setText(conKey.getName());
					// Stored so that getSelection can rebuild Selection objects from the rows.
					newItemTableItem.setData("BasicName", conKey.getBasicName());
					newItemTableItem.setData("Resource", the_resource);
				}
			}
		} catch (UM_Exception ex) {
			// Rows added before the exception stay in the table.
			Log.getLogger().error("Get logins failed", ex);
			Log.getLogger().error("Database: ", m_Database.getName());
		}
	}

	private void newLogin() {
		Log.getLogger().trace();
		
		try {
			// The nested AddConnectionKeyWizard supplies alias, user name and password; cancelling
			// leaves the database and the table untouched.
			UM_DatabaseMaxDB umDB = m_Database;
			
			if (umDB != null) {
				// Start wizard
				AddConnectionKeyWizard wizard = new AddConnectionKeyWizard();
				wizard.setDatabase(umDB);

				wizard.init(PlatformUI.getWorkbench(), null);

				// Shows Wizard
				WizardDialog wizardDialog = new WizardDialog(getShell(), wizard);
				wizardDialog.create();
	
				int ret = wizardDialog.open();
	
				if (ret == Window.CANCEL) {
					return;
				}
	
				// Retrieve values from the wizard
				String alias = wizard.getAlias();
				String userName = wizard.getUserName();
				String password = wizard.getPassword();
	
				boolean conKeyAdded = true;
				boolean replace = true;
				UM_ConnectionKey conKey;
	
				// check, if there is a connection key with same name
				conKey = umDB.getConnectionKeysAssigned(alias).getFirstConnectionKey();
	
				if (conKey != null) {
					// replace connection key
					replace = MessageDialog.openQuestion(null, "New login...", "Replace existing login?");
					if (replace) {
						umDB.deleteConnectionKeys(alias);
					}
				}
	
				if (replace) {
					UM_ConnectionKey newConnectionKey = umDB.addConnectionKey(alias);
					newConnectionKey.setConnectionParameter(userName, password);
	
					// add to table
					TableItem newItemTableItem = null;
	
					// The last row whose text equals the alias is the one re-ticked.
					for (int i = 0; i < list.getItemCount(); i++) {
						if (list.getItem(i).getText().equals(alias)) {
							newItemTableItem = list.getItem(i);
						}
					}
	
					if (newItemTableItem != null) {
						// Change existing
						newItemTableItem.setChecked(true);
						newItemTableItem.setImage(ResourceImages.getImage("obj16/key"));
					} else {
						// New Item in table
						newItemTableItem = new TableItem(list, SWT.BORDER);
						newItemTableItem.setChecked(true);
						newItemTableItem.setImage(ResourceImages.getImage("obj16/key"));
						newItemTableItem.setText(newConnectionKey.getName());
					}
				}
	
				// conKeyAdded is never set false, so the database is refreshed after every dialog
				// that was not cancelled.
				if (conKeyAdded) {
					umDB.refresh();
				}
			} else {
				Log.getLogger().warning("No database given to create new login");
			}
			
		} catch (Exception ex) {
			// Any exception, runtime ones included, is only logged; changes made before it remain.
			Log.getLogger().error("New login failed", ex);
		}
	}

	/**
	 * One entry per row in table order, whether ticked or not.
	 */
	public Selection[] getSelection() {
		Selection[] selection = new Selection[list.getItems().length];
		TableItem item;
		for (int i = 0; i < list.getItems().length; i++) {
			item = list.getItems()[i];
			selection[i] = new Selection(item.getText(), (String) item.getData("BasicName"), item.getChecked(), (IResource) item.getData("Resource"));
		}
		return selection;
	}

	/**
	 * Method tests if an item exists already in the given table.
	 * 
	 * @param list Table, the table in which the search is performed
	 * @param itemToFind String, the item which shall be found
	 * @return boolean, if true is returned, the item is already in the table or false if not
	 */
	private boolean findInList(Table list, String itemToFind) {
		// Exact, case-sensitive text comparison.
		for (int i = 0; i < list.getItemCount(); i++) {
			if (list.getItem(i).getText().equals(itemToFind)) {
				return true;
			}
		}
		return false;
	}
}
