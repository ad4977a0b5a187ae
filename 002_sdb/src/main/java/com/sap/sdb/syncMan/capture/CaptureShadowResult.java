/*
 * Walks the entries of a shadow table result, and each call to next decodes the current entry's
 * bookkeeping columns into fields so that the accessors need no database access. The REP_TYPE
 * value decides how REP_CHANGE is read: as column update flags for type 1, as a receiver ID for
 * types 4 and 5, and not at all otherwise. resetRow sets every field to -1 or null, both at
 * construction and on close.
 */
package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.SQLBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Captured result set read from a shadow table.
 * Action types: 0 insert, 1 update, 2 delete, 4 and 5 refresh, 6 refresh done.
 *
 */
class CaptureShadowResult extends CaptureResult {

    private ResultSet m_result;
    private CaptureResultRow m_currRow;

    private int m_actionType;
    private long m_entrySequence;
    private long m_rowCreatorID;
    private long m_rowVersion;
    private long m_updaterID;
    private long m_colGroupVersion;
    private long m_singleReceiverID;
    private byte[] m_colUpdateFlags;

    CaptureShadowResult(ResultSet result) {
        // resetRow runs before m_currRow is assigned because it nulls m_currRow; in the other
        // order the row wrapper would be lost.
        resetRow();

        // open and set own result
        m_result = result;
        m_currRow = new CaptureResultRow(result);
    }

    void close() throws SQLException {
        // m_result is null after a first close, so repeated calls do nothing.
        if (m_result == null) {
            return; //closed
        }

        // reset row data
        resetRow();

        // close result
        m_result.close();
        m_result = null;
    }

    int getActionType() {
        return m_actionType;
    }

    long getColGroupVersion() {
        return m_colGroupVersion;
    }

    byte[] getColUpdateFlags() {
        return m_colUpdateFlags;
    }

    CaptureResultRow getCurrRow() {
        return m_currRow;
    }

    long getEntrySequence() {
        return m_entrySequence;
    }

    ResultSetMetaData getMetaData() throws SQLException {
        return m_result.getMetaData();
    }

    long getRowCreatorID() {
        return m_rowCreatorID;
    }

    long getRowVersion() {
        return m_rowVersion;
    }

    long getSingleReceiverID() {
        return m_singleReceiverID;
    }

    long getUpdaterID() {
        return m_updaterID;
    }

    boolean isDeleteAction() {
        return m_actionType == 2;
    }

    /**
     * True for types 0, 1 and 2; the refresh types 4, 5 and 6 are excluded.
     */
    boolean isInsDelUpdAction() {
        return ((m_actionType == 0) ||
                (m_actionType == 2) ||
                (m_actionType == 1));
    }

    boolean isRefreshAction() {
        return ((m_actionType == 4) ||
                (m_actionType == 5));
    }

    boolean isRefreshDoneAction() {
        return m_actionType == 6;
    }

    boolean isUpdateAction() {
        return m_actionType == 1;
    }

    boolean next(Connection con) throws SQLException {
        if (m_result.next() == false) {
            return false;
        }

        // Columns are read by label, so the shadow select must return these columns under exactly
        // these names.
        m_actionType = m_currRow.getInt("REP_TYPE");
        m_entrySequence = m_currRow.getLong("REP_COUNTER");
        m_rowCreatorID = m_currRow.getLong("ROW_CREATOR");
        m_rowVersion = m_currRow.getLong("ROW_VERSION");
        m_updaterID = m_currRow.getLong("UPDATER_ID");
        m_colGroupVersion = m_currRow.getLong("COL_GROUP_VERSION");

        // Cleared for every entry so that flags or a receiver ID from the previous entry never
        // carry over to an entry of another type.
        m_singleReceiverID = -1;
        m_colUpdateFlags = null;

        // column update flags for updates, receiver ID for refreshes
        if (m_actionType == 1) {
            m_colUpdateFlags = m_currRow.getBytes("REP_CHANGE");
        }
        else if ((m_actionType == 4) ||
                 (m_actionType == 5)) {
            // SQLBuilder turns the bytes into a long ID; for every other type this field stays -1.
            m_singleReceiverID = SQLBuilder.getIDFromByteArray(m_currRow.getBytes("REP_CHANGE"));
        }

        return true;
    }

    private void resetRow() {
        // reset all internal data for new or finished result
        m_currRow = null;
        m_actionType = -1;
        m_entrySequence = -1;
        m_rowCreatorID = -1;
        m_rowVersion = -1;
        m_updaterID = -1;
        m_colGroupVersion = -1;
        m_singleReceiverID = -1;
        m_colUpdateFlags = null;
    }
}
