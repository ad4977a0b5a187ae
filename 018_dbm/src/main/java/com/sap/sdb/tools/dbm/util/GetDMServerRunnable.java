package com.sap.sdb.tools.dbm.util;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runnable that provides {@link IDM_Server} object. DBM connection is established if necessary.
 */
public class GetDMServerRunnable implements Runnable {

    protected UM_Server umServer;

    protected IDM_Server dmServer;

    protected IStatus status;

    /**
     * Constructor.
     * @param umServer {@link UM_Server} object to connect with.
     */
    public GetDMServerRunnable(final UM_Server umServer) {
        this.umServer = umServer;
        this.dmServer = null;
    }

    /**
     * Status is reset on every call. The server is fetched only while none is held, so later runs
     * keep the first server obtained.
     */
    @Override
    public void run() {
        this.status = Status.OK_STATUS;
        if (this.dmServer == null) {
            try {
                this.dmServer = DBMPlugin.getDMServerWithException(this.umServer);
            } catch (final UM_Exception e) {
                Logger.log(e);
                // On failure dmServer stays null, so a later run() tries again.
                this.status = StatusValues.getStatus(e);
            } catch (final DM_Exception e) {
                Logger.log(e);
                this.status = StatusValues.getStatus(e);
            }
        }
    }

    /**
     * @return {@link UM_Server} object the runnable was initialized with.
     */
    public UM_Server getUMServer() {
        return this.umServer;
    }

    /**
     * @return {@link IDM_Server} object of established DBM connection, null if none.
     */
    public IDM_Server getDMServer() {
        return this.dmServer;
    }

    /**
     * @return status of connection.
     */
    public IStatus getStatus() {
        return this.status;
    }

}
