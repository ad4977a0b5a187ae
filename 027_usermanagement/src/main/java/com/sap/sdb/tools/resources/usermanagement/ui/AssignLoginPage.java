/*
 * Provides the wizard page that shows every connection key of a MaxDB database in a checkbox
 * table. A row is pre-checked when some assigned key shares its basic name. Buttons check or
 * uncheck all rows, reload the table from the database, or open AddLoginWizard to create a login
 * that then appears checked. The table is the page's working state. getSelection turns its rows
 * into Selection objects (row text, basic name, checked flag), which the owning wizard reads on
 * finish. Errors from the user-management layer are logged, not shown to the user.
 */
package com.sap.sdb.tools.resources.usermanagement.ui;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.helper.Selection;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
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

public class AssignLoginPage extends WizardPage {

	/**
	 * Created in createControl, so every method that reads it, getSelection included, needs the
	 * control to exist first.
	 */
	private Table list;
	private DatabaseMaxDB m_ResDatabase = null;
	private UM_DatabaseMaxDB m_Database = null;
	
	public AssignLoginPage(String pageName, String title, DatabaseMaxDB resDatabase, UM_DatabaseMaxDB database) {
		super(pageName, title, null);
        Log.getLogger().trace();
		// The database path becomes the page's message line.
		setMessage(resDatabase.getPath());
		m_ResDatabase = resDatabase;
		m_Database = database;
	}

	/**
	 * Create contents of the wizard.
	 */
	public void createControl(Composite parent) {
        // Builds a grid with the table filling the space above a row of buttons, then fills the
        // table from the database as the last step.
        Log.getLogger().trace();
        
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		setControl(composite);
		
		// SWT.CHECK gives each row a checkbox, and that checked state is what getSelection reports
		// as selected.
		list = new Table(composite, SWT.CHECK | SWT.BORDER);
		list.setLinesVisible(true);
		list.setHeaderVisible(true);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableColumn loginName = new TableColumn(list, SWT.NONE);
		loginName.setWidth(471);
		loginName.setText("Login Name");
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		GridData gridData_2 = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		gridData_2.widthHint = 81;
		composite_1.setLayoutData(gridData_2);
		GridLayout gridLayout_1 = new GridLayout();
		// Four columns, so the four buttons sit side by side in one row.
		gridLayout_1.numColumns = 4;
		composite_1.setLayout(gridLayout_1);
		
		Button selectAll = new Button(composite_1, SWT.NONE);
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAll();
			}
		});
		selectAll.setLayoutData(new GridData(78, SWT.DEFAULT));
		selectAll.setText("Select &All");
		
		Button deselectAll = new Button(composite_1, SWT.NONE);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deselectAll();
			}
		});
		GridData gridData_1 = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData_1.widthHint = 78;
		deselectAll.setLayoutData(gridData_1);
		deselectAll.setText("&Deselect All");
		
		Button newButton = new Button(composite_1, SWT.NONE);
		GridData gridData = new GridData(78, SWT.DEFAULT);
		newButton.setLayoutData(gridData);
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newLogin();
			}
		});
		newButton.setText("&New");
		
		Button refresh = new Button(composite_1, SWT.NONE);
		refresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		GridData gridData_3 = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData_3.widthHint = 78;
		refresh.setLayoutData(gridData_3);
		refresh.setText("&Refresh");
		fillConnectionKeys();
	}
    
    /**
     * Only changes check marks. Nothing in the database changes until the wizard finishes and
     * AssignLogin applies the selection.
     */
    private void selectAll() {
        Log.getLogger().trace();
        for (int i = 0; i < list.getItemCount(); ++i) {
            list.getItems()[i].setChecked(true);
        }
    }
    private void deselectAll() {
        Log.getLogger().trace();
        for (int i = 0; i < list.getItemCount(); ++i) {
            list.getItems()[i].setChecked(false);
        }
    }
    
    /**
     * Clearing first is required because fillConnectionKeys skips any name already in the table.
     * Without removeAll, a reload would keep the old rows and check marks instead of reading the
     * current assignments.
     */
    private void refresh() {
        Log.getLogger().trace();
        list.removeAll();
        fillConnectionKeys();
    }
    
    private void fillConnectionKeys() {
        Log.getLogger().trace();
        try {
            if (m_Database != null) {
                // Every key of the database becomes a row, and the assigned keys decide only which
                // rows are checked.
                UM_ConnectionKeys conKeys = m_Database.getConnectionKeys();
                UM_ConnectionKeys conKeysAssigned = m_Database.getConnectionKeysAssigned();
                UM_Iterator iterConKeys = conKeys.iterator();
                while(iterConKeys.hasNext()) {
                    UM_ConnectionKey conKey = (UM_ConnectionKey)iterConKeys.next();

                    boolean found = false;
                    UM_Iterator iterConKeysAssigned = conKeysAssigned.iterator();
                    // Stops at the first assigned key whose basic name matches. A row is therefore
                    // checked when any assigned key has the same basic name, even if its full name
                    // differs.
                    while(iterConKeysAssigned.hasNext() && (!found) ) {
                        UM_ConnectionKey conKeyAssigned = (UM_ConnectionKey)iterConKeysAssigned.next();
                        if (conKeyAssigned.getBasicName().equals(conKey.getBasicName())) {
                            found = true;
                        }
                    }

                    // A name already in the table is skipped, so duplicate names yield a single
                    // row that keeps the first key's check state and icon.
                    if(!findInList(list, conKey.getName())) {
                        TableItem newItemTableItem = new TableItem(list, SWT.BORDER);
                        if (found) {
                            newItemTableItem.setChecked(true);
                        } else {
                            newItemTableItem.setChecked(false);
                        }
                        // Link keys get their own icon.
                        if (conKey.isLink()) {
                            newItemTableItem.setImage(ResourceImages.getImage("obj16/key_link"));
                        } else {
                            newItemTableItem.setImage(ResourceImages.getImage("obj16/key"));
                        }
                        newItemTableItem.setText(conKey.getName());
                        // Stored on the row so that getSelection can return it. AssignLogin uses
                        // it to look up which key to assign.
                        newItemTableItem.setData("BasicName", conKey.getBasicName());
                    }
                }
            }
        } catch (UM_Exception e) {
            Log.getLogger().error("Get logins failed", e);
            Log.getLogger().error("Database: ", m_Database.getName());
        }
    }
    
    private void newLogin() {
        // Opens AddLoginWizard over this page's shell, then creates a login from the alias, user
        // name and password it returns.
        Log.getLogger().trace();
        try {
            UM_DatabaseMaxDB umDB = m_Database;
            if (umDB != null) {
                AddLoginWizard wizard = new AddLoginWizard();
                wizard.setDatabase(umDB);
                wizard.init(PlatformUI.getWorkbench(), null);
                WizardDialog wizardDialog = new WizardDialog(this.getShell(), wizard);
                wizardDialog.create();
                if (wizardDialog.open() == Window.CANCEL) {
                    return;
                }
                String alias =wizard.getAlias();
                String userName = wizard.getUserName();
                String password = wizard.getPassword();
                boolean conKeyAdded = true;
                boolean replace = true;
                // An assigned key with the same alias triggers a yes/no prompt. Answering no keeps
                // the old key and skips creation, and answering yes deletes it before the new key
                // is added.
                UM_ConnectionKey conKey = umDB.getConnectionKeysAssigned(alias).getFirstConnectionKey();
                if (conKey != null) {
                    replace = MessageDialog.openQuestion(null, "New login...", "Replace existing login?");
                    if (replace) {
                        umDB.deleteConnectionKeys(alias);
                    }
                }
                
                if (replace) {
                    UM_ConnectionKey newConnectionKey = umDB.addConnectionKey(alias);
                    newConnectionKey.setConnectionParameter(userName, password);

                    TableItem newItemTableItem = null;
                    // Searches the rows for text equal to the alias. If several rows match, the
                    // last one is used.
                    for (int i = 0; i < list.getItemCount(); i++) {
                        if (list.getItem(i).getText().equals(alias)) {
                            newItemTableItem = list.getItem(i);
                        }
                    }

                    // A matching row is checked and reset to the plain key icon, and otherwise a
                    // new checked row is appended. Rows appended here get no BasicName data, so
                    // getSelection reports null as their basic name.
                    if (newItemTableItem != null) {
                        newItemTableItem.setChecked(true);
                        newItemTableItem.setImage(ResourceImages.getImage("obj16/key"));
                    } else {
                        newItemTableItem = new TableItem(list, SWT.BORDER);
                        newItemTableItem.setChecked(true);
                        newItemTableItem.setImage(ResourceImages.getImage("obj16/key"));
                        newItemTableItem.setText(newConnectionKey.getName());
                    }
                }
                
                // The flag is never changed, so both refreshes run after every completed dialog,
                // including when the user declined to replace.
                if (conKeyAdded) {
                    umDB.refresh();
                    m_ResDatabase.refresh();
                }
            } else {
                Log.getLogger().warning("No database given to create new login");
            }
        } catch (Exception ex) {
            Log.getLogger().error("New login failed", ex);
        }
    }

    /**
     * Builds one Selection per row, in table order, from the row text, the stored basic name and
     * the check state. An empty table gives an empty array.
     */
    public Selection[] getSelection() {
        Selection[] selection = new Selection[list.getItems().length];
        for (int i = 0; i < list.getItems().length; ++i) {
            selection[i] = new Selection(list.getItems()[i].getText(), (String)list.getItems()[i].getData("BasicName"), list.getItems()[i].getChecked());
        }
        return selection;
    }
       
    private boolean findInList(Table list, String itemToFind) {
        // Compares each row's text with the given name using exact, case-sensitive equality.
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItem(i).getText().equals(itemToFind)) {
                return true;
            }
        }
        return false;
    }
}
