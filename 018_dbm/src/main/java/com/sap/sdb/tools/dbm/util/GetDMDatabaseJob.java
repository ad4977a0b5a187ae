package com.sap.sdb.tools.dbm.util;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that provides {@link IDM_Database} object. DBM connection is established if necessary.
 */

public class GetDMDatabaseJob extends Job {

    private GetDMDatabaseRunnable runnable;

    /**
     * Constructor.
     * @param umDatabase {@link UM_DatabaseMaxDB} object to connect with.
     */
    public GetDMDatabaseJob(final UM_DatabaseMaxDB umDatabase) {
        // A null key means any usable connection key may be tried, assigned keys first.
        this(umDatabase, null);
    }

    /**
     * Constructor.
     * @param umDatabase {@link UM_DatabaseMaxDB} object to connect with.
     * @param onlyAssignConnectionKeys if true only connection keys with existing session are tried,
     *            otherwise all keys at the database are tried.
     * @param umConnectionsKeysDoNotUse {@link UM_ConnectionKey} objects that should not be used.
     */
    public GetDMDatabaseJob(final UM_DatabaseMaxDB umDatabase, final boolean onlyAssignConnectionKeys, final UM_ConnectionKey[] umConnectionsKeysDoNotUse) {
        // The database name is read at once for the job title, so umDatabase must not be null.
        super("Connecting to " + umDatabase.getName());
        this.runnable = new GetDMDatabaseRunnable(umDatabase, onlyAssignConnectionKeys, umConnectionsKeysDoNotUse);

    }

    /**
     * Constructor.
     * @param umDatabase {@link UM_DatabaseMaxDB} object to connect with.
     * @param umConnectionKey {@link UM_ConnectionKey} object to use.
     */
    public GetDMDatabaseJob(final UM_DatabaseMaxDB umDatabase, final UM_ConnectionKey umConnectionKey) {
        super("Connecting to " + umDatabase.getName());
        this.runnable = new GetDMDatabaseRunnable(umDatabase, umConnectionKey);
    }

    /**
     * Delegates to the runnable and returns its status to the job framework. refresh() runs only
     * when that status is OK.
     */
    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        this.runnable.run();
        if (this.runnable.status.isOK()) {
            refresh(this.runnable.dmDatabase, monitor);
        }
        return this.runnable.status;
    }

    /**
     * Override this method to refill database relevant data.
     * Is called if the connection status is OK.
     * @param dmDatabase database object that is in working condition.
     * @param monitor Progress monitor, canceled or not
     */
    public void refresh(final IDM_Database dmDatabase, final IProgressMonitor monitor) {
        //override
    }

    /**
     * @return {@link UM_DatabaseMaxDB} object the job was initialized with
     */
    public UM_DatabaseMaxDB getUMDatabase() {
        // This and the getters below read the runnable's fields. Key, database and status are null
        // before the job has run.
        return this.runnable.umDatabase;
    }

    /**
     * @return {@link UM_ConnectionKey} object of established DBM connection, null if none.
     */
    public UM_ConnectionKey getUMConnectionKey() {
        return this.runnable.umConnectionKey;
    }

    /**
     * @return {@link IDM_Database} object of established DBM connection, null if none.
     */
    public IDM_Database getDMDatabase() {
        return this.runnable.dmDatabase;
    }

    /**
     * @return status of connection.
     */
    public IStatus getStatus() {
        return this.runnable.status;
    }
}
