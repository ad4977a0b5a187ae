/*
 * Defines the cursor contract for captured change entries: a caller advances with next(con), reads
 * the current entry's action type, IDs, versions and row through the accessors, and calls close
 * when done. Optional features default to no value.
 */
package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.SQLNames;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Superclass for captured result sets from combinations of shadow table entry and data table.
 *
 */
abstract class CaptureResult implements SQLNames {
    abstract int getActionType();

    abstract long getColGroupVersion();

    byte[] getColUpdateFlags() {
        return null;
    }

    abstract CaptureResultRow getCurrRow();

    long getCreatedVersionCount() {
        return 0L;
    }

    // default implementation - overridden by subclasses if needed
    CaptureResultRow getUpdBeforeImageRow() {
        return null;
    }

    abstract long getUpdaterID();

    abstract long getRowCreatorID();

    abstract long getRowVersion();

    /**
     * -1 means no single receiver is set for the entry.
     */
    long getSingleReceiverID() {
        return -1;
    }

    abstract ResultSetMetaData getMetaData() throws SQLException ;

    boolean isDeleteAction() {
        return false;
    }

    boolean isRefreshAction() {
        return false;
    }

    boolean isRefreshDoneAction() {
        return false;
    }

    abstract boolean isInsDelUpdAction();

    boolean isUpdateAction() {
        return false;
    }

    /**
     * Returns false when no entry remains; the accessors refer to the entry reached last.
     */
    abstract boolean next(Connection con) throws SQLException;

    abstract void close() throws SQLException;
}
