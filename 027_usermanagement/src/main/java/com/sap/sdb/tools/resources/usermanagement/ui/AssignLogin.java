/*
 * Runs a wizard that lets the user choose which logins (connection keys) are assigned to a MaxDB
 * database resource, then applies those choices. run opens AssignLoginWizard in a modal dialog and
 * reads back the list of rows and check states that the wizard captured on finish. It compares
 * each row with the keys currently assigned. A checked row that is not yet assigned gets the first
 * key of its basic name assigned, and an unchecked row that is assigned is deleted by name.
 * Afterwards the resource is refreshed, and any exception is logged instead of thrown.
 */
package com.sap.sdb.tools.resources.usermanagement.ui;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.helper.Selection;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AssignLogin {
    /**
     * Set by the constructor. run acts only when this is a DatabaseMaxDB and otherwise logs a
     * warning.
     */
    private IResource m_Resource = null;

    public AssignLogin(IResource resource) {
        m_Resource = resource;
    }

    public void run() {
        Log.getLogger().trace();
        try {
            if (m_Resource instanceof DatabaseMaxDB) {
                UM_DatabaseMaxDB umDB = null;
                // The resource's database must be the MaxDB user-management type. A null result
                // skips the dialog without any message.
                umDB = (UM_DatabaseMaxDB) ((DatabaseMaxDB) m_Resource).getDatabase();
                if (umDB != null) {
                    AssignLoginWizard wizard = new AssignLoginWizard();
                    wizard.setDatabase((DatabaseMaxDB) m_Resource, umDB);
                    // init is called directly because the wizard is opened here rather than
                    // through the workbench. The shown init only sets the window title.
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    // Cancel leaves all assignments untouched. The wizard's selection is set only
                    // in performFinish, so it would still be null after a cancel.
                    if (wizardDialog.open() == Window.CANCEL) {
                        return;
                    }
                    Selection selection[] = wizard.getSelection();
                    // Fetched once before the loop. Every row, whether checked or unchecked, is
                    // tested against this collection.
                    UM_ConnectionKeys conKeysAssigned = umDB.getConnectionKeysAssigned();
                    for (int i = 0; i < selection.length; ++i) {
                        Selection selectionItem = selection[i];
                        if (selectionItem.m_Selected) {
                            // create new connection key (if not yet existing)
                            if (!isAssigned(conKeysAssigned, selectionItem.m_Text)) {
                                // Assignment goes through the row's basic name, and the first key
                                // stored under that basic name is the one assigned.
                                UM_ConnectionKey conKey = umDB.getConnectionKeys(selectionItem.m_BasicName).getFirstConnectionKey();
                                umDB.assignConnectionKey(conKey);
                            }
                        } else {
                            // delete connection key (if existing)
                            if (isAssigned(conKeysAssigned, selectionItem.m_Text)) {
                                // Removal uses the full displayed key name, not the basic name.
                                umDB.deleteConnectionKeys(selectionItem.m_Text);
                            }
                        }
                    }
                    m_Resource.refresh();
                }
            } else {
                Log.getLogger().warning("Unexpected resource type");
            }
        } catch (Exception ex) {
            Log.getLogger().error("Add login failed", ex);
        }
    }
    
    /**
     * Linear scan using exact, case-sensitive String.equals on full key names. For example, with
     * assigned keys A and B, searching for B returns true at the second element, while searching
     * for C walks the whole collection and returns false.
     */
    private boolean isAssigned(UM_ConnectionKeys conKeys, String searchedConKey) {
        Log.getLogger().trace();
        UM_Iterator iter = conKeys.iterator();
        while(iter.hasNext()) {
            UM_ConnectionKey conKey = (UM_ConnectionKey)iter.next();
            if (conKey.getName().equals(searchedConKey)) {
                return true;
            }
        }
        return false;
    }
}
