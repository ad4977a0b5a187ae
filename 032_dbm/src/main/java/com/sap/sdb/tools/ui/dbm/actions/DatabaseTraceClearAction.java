/*
 * Clears the database trace of the first selected resource through a scheduled job. run maps the
 * selected database to its management handle and, only when one is found, schedules a job whose
 * hook calls the trace's clear.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.core.runtime.IProgressMonitor;

public class DatabaseTraceClearAction extends BaseResourceAction {

    public DatabaseTraceClearAction() {
        super("Clear");
        setToolTipText("Clear database trace");
    }

    public void run() {
        IResource resource = getFirstSelectedResource();
        // Any other selected resource type, or no selection at all, makes the action do nothing.
        if (resource instanceof IDatabaseCommon) {
            IDatabaseCommon database = (IDatabaseCommon) resource;
            // The cast to UM_DatabaseMaxDB throws ClassCastException for any other database type.
            final IDM_Database dmDatabase = DBMPlugin.getDMDatabase((UM_DatabaseMaxDB) database.getDatabase());
            if (dmDatabase != null) {
                DBMJob job = new DBMJob(dmDatabase, DBMUIMessages.getString("DatabaseTrace.Clearing.message")) {
                    protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
                        dmDatabase.getDatabaseTrace().clear();
                    }
                };
                // schedule returns at once; the clear happens later inside the overridden run
                // hook, not in this method.
                job.schedule();
            }
        }
    }
}
