/*
 * Creates a login (connection key) from AddConnectionKeyWizard input under the selected Landscape
 * or DatabaseMaxDB node. In both cases it first looks up an existing key with the same alias. If
 * one exists, the user must agree to replace it, and the old key is removed before the new one is
 * added. For a landscape, the key also stores the wizard's replace-with-database-name flag and
 * appears in the tree as a ConnectionKeyTemplate. For a database, it appears as a ConnectionKey
 * child. The private addConnectionKey overloads do the model and tree work, and run handles
 * questions, deletion and refresh.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKeyTemplate;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class OpenConnectionKeyAction extends BaseResourceAction {

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        Log.getLogger().trace();

        try {
            IResource resource = getFirstSelectedResource();
            if (resource instanceof Landscape) {
            	UM_Landscape umLandscape = null;
            	umLandscape = ((Landscape) resource).getLandscape();
                if (umLandscape != null) {
                    AddConnectionKeyWizard wizard = new AddConnectionKeyWizard();
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    if (wizardDialog.open() != Window.CANCEL) {
                        //get the new value
                        String alias = wizard.getAlias();
                        String userName = wizard.getUserName();
                        String password = wizard.getPassword();
                        boolean replaceWithDatabaseName = wizard.replaceWithDatbaseName();
                        boolean replace = true;
                        //Check if connection key already exists
                        UM_ConnectionKey conKey = umLandscape.getConnectionKeys(alias).getFirstConnectionKey();
                        if (conKey != null) {
                        	// Declining leaves replace false, so the existing key stays and
                        	// nothing is added.
                        	replace = MessageDialog.openQuestion(null, "Add login...",
                                    "Replace existing login?");
                        	if ( replace ) {
                        		// The old key is deleted from the landscape model before the new
                        		// one is added, so both never exist at once.
                        		umLandscape.deleteConnectionKeys(alias);
                        	}
                        }
                        // With no existing key, replace stays true, so a new alias goes straight
                        // to the add.
                        if ( replace ) {
                            addConnectionKey(umLandscape, (Landscape)resource, alias, userName, password, replaceWithDatabaseName);
                        	// Refresh follows only when an add was attempted.
                        	umLandscape.refresh();
                        }
                    }
                }
            } else if (resource instanceof DatabaseMaxDB) {
                UM_DatabaseMaxDB umDB = null;
            	// A wrong runtime type throws ClassCastException, which the outer catch logs.
            	umDB = (UM_DatabaseMaxDB) ((DatabaseMaxDB) resource).getDatabase();
                if (umDB != null) {
                    AddConnectionKeyWizard wizard = new AddConnectionKeyWizard();
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    if (wizardDialog.open() != Window.CANCEL) {
                        //get the new value
                        String alias = wizard.getAlias();
                        String userName = wizard.getUserName();
                        String password = wizard.getPassword();
                        boolean conKeyAdded = true;
                        boolean testConnection = true;
                        boolean replace = true;
                        //Check if connection key already exists
                        UM_ConnectionKey conKey = umDB.getConnectionKeysAssigned(alias).getFirstConnectionKey();
                        if (conKey != null) {
                        	replace = MessageDialog.openQuestion(null, "New login...",
                                    "Replace existing login?");
                        	// Here the old key is removed through the tree node, unlike the
                        	// landscape branch, which deletes through the model.
                        	if ( replace ) {
                        		((DatabaseMaxDB) resource).removeConnectionKey(alias);
                        	}
                        }
                        if ( replace ) {
                            addConnectionKey(umDB, (DatabaseMaxDB)resource, alias, userName, password);
                            conKey = umDB.getConnectionKeys(alias).getFirstConnectionKey();
                            if (testConnection) {
                                //TODO check connection
                            } else {
                                ((DatabaseMaxDB)resource).removeConnectionKey(alias);
                            	conKeyAdded = false;
                            }
                        }
                        // The database is refreshed after a finished wizard even when the user
                        // declined to replace the existing key.
                        if ( conKeyAdded ) {
                            umDB.refresh();
                        }
                    }
                }
            } else {
                Log.getLogger().warning("Unexpected resource type");
            }
        } catch (Exception ex) {
            Log.getLogger().error("New login failed", ex);
        }
    }

    /**
     * Creates the key in the model and sets its user and password, then adds a matching
     * ConnectionKey node under the database. If a model call throws, the node is not added and the
     * error is logged and shown to the user.
     */
    private void addConnectionKey(UM_DatabaseMaxDB umDB, DatabaseMaxDB resDB, String alias, String userName, String password) {
        Log.getLogger().trace();
        try {
            UM_ConnectionKey newConnectionKey = umDB.addConnectionKey(alias);
            newConnectionKey.setConnectionParameter(userName, password);
            resDB.addChild(new ConnectionKey(newConnectionKey));
        } catch (UM_Exception e) {
            Log.getLogger().error("Add loging failed", e);
            MessageDialog.openError(null, "New login...", "The login could not be added.");
        }
    }
    
    /**
     * Follows the same steps as the database overload, but also stores the
     * replace-with-database-name flag. The new tree node is a ConnectionKeyTemplate under the
     * landscape. On a model error, nothing is added, and the error is logged and shown.
     */
    private void addConnectionKey(UM_Landscape umLandscape, Landscape resLandscape, String alias, String userName, String password, boolean replaceWithDatabaseName) {
        Log.getLogger().trace();
        try {
            UM_ConnectionKey newConnectionKey = umLandscape.addConnectionKey(alias);
        	newConnectionKey.setConnectionParameter(userName, password);
        	newConnectionKey.setReplaceWithDatabaseName(replaceWithDatabaseName);
        	resLandscape.addChild(new ConnectionKeyTemplate(newConnectionKey));
        } catch (UM_Exception e) {
            Log.getLogger().error("Add login failed", e);
            MessageDialog.openError(null, "Add login...", "The login could not be added.");
        }
    }
}
