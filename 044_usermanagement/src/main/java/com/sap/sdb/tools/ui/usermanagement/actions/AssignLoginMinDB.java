/*
 * Creates a login (connection key) on a selected MinDB database from an alias, user name, password
 * and database folder entered in a wizard. run shows the wizard and checks whether a key with that
 * alias is already assigned. If one is, it asks before replacing it, then calls addConnectionKey.
 * addConnectionKey creates the key in user management, stores the parameters and adds a
 * ConnectionKey resource under the database resource. The database object is refreshed after the
 * add.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMinDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AdministerLoginMinDBWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Assigns a database login to a MinDB
 */
public class AssignLoginMinDB extends BaseResourceAction {

    /**
     * Run the action
     */
    public void run() {
        Log.getLogger().trace();

        try {
            IResource resource = this.getFirstSelectedResource();
            if (resource instanceof DatabaseMinDB) {
                UM_DatabaseMinDB umDB = null;
                // A database of another type throws ClassCastException, caught and logged below.
                umDB = (UM_DatabaseMinDB) ((DatabaseMinDB) resource).getDatabase();

                if (umDB != null) {
                    AdministerLoginMinDBWizard wizard = new AdministerLoginMinDBWizard();
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    if (wizardDialog.open() != WizardDialog.CANCEL) {
                        String alias = wizard.getAlias();
                        String userName = wizard.getUserName();
                        String password = wizard.getPassword();
                        String databaseFolder = wizard.getDatabaseFolder();
                        boolean replace = true;
                        // Only the first key assigned to the alias is checked. When none exists,
                        // replace stays true and the new key is added without asking.
                        UM_ConnectionKey conKey = umDB.getConnectionKeysAssigned(alias).getFirstConnectionKey();
                        if (conKey != null) {
                            // Answering no leaves the existing login untouched and skips the add.
                            replace = MessageDialog.openQuestion(null, "New login...", "Replace existing login?");
                            // The old key is removed through the resource before the new one with
                            // the same alias is added.
                            if (replace)
                                ((DatabaseMinDB) resource).removeConnectionKey(alias);
                        }
                        if (replace) {
                            addConnectionKey(umDB, ((DatabaseMinDB) resource), alias, userName, password, databaseFolder);
                            // Refresh runs even if addConnectionKey failed, because that method
                            // catches and logs UM_Exception itself.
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
     * Add connection key to database and user management resource tree
     *
     * @param umDb          the database
     * @param resDB         the database resource
     * @param alias         the login's alias
     * @param userName      the user's name
     * @param password      User's password
     * @param databaseFolder A user's database folder
     */
    private void addConnectionKey(UM_DatabaseMinDB umDb, DatabaseMinDB resDB, String alias, String userName, String password, String databaseFolder) {
        Log.getLogger().trace();

        try {
            // Key creation, parameter storage and adding the resource child run in this order. If
            // one throws, the later steps are skipped, so a key created in user management may
            // lack its parameters or its tree entry.
            UM_ConnectionKey newConnectionKey = umDb.addConnectionKey(alias);
            newConnectionKey.setConnectionParameter(userName, password);
            // The database folder is stored as a property under a fixed key name, separate from
            // the user name and password connection parameters.
            newConnectionKey.setProperty("UM_MINDB_DATABASE_FOLDER", databaseFolder);
            resDB.addChild(new ConnectionKey(newConnectionKey));
        } catch (UM_Exception e) {
            Log.getLogger().error("Add loging failed", e);
        }
    }

}
