/*
 * Deletes a selected MinDB database by name through the server object of its parent Server
 * resource, and logs and shows an error if that fails.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMinDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;

/**
 * Deletes MinDB database
 */
public class DeleteDatabaseMinDB implements IResourceActionDelegate {
    /**
     * Delete the database
     */
    public boolean run(IResource resource) {
        if (resource instanceof DatabaseMinDB) {
            DatabaseMinDB database = (DatabaseMinDB) resource;
            // The parent is cast to Server without a check, so the MinDB resource must sit
            // directly under a Server.
            Server server = (Server) database.getParent();
            UM_Server umServer = server.getServer();
            // Without a server object, nothing is deleted and nothing is reported.
            if (umServer != null) {
                try {
                    umServer.deleteDatabasesMinDB(database.getName());
                } catch (UM_Exception e) {
                    Log.getLogger().error(
                            "Delete MinDB failed",
                            e,
                            "Name of MinDB: "
                                    + (database != null ? database.getName()
                                            : "???"));
                    UM_UIPlugin.showException("Delete of MinDB failed");
                }
            }
        }
        // Returns true for every input, including other resource types, a missing server object
        // and a failed delete.
        return true;
    }
}
