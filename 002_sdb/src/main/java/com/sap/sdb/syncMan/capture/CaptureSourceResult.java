package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// entry results taking joined select of source table and version table
// hold as ResultSet
class CaptureSourceResult extends CaptureResult {
    private ResultSet m_result;
    private CaptureResultRow m_currRow;
    private long m_rowCreatorID;
    private long m_rowVersion;
    private long m_updaterID;
    private long m_colGroupVersion;

    // constants for version column aliases (in join select with base table)
    static private final String ALIAS_PREFIX = "__V_";
    static private final String ALIAS_ROW_CREATOR = ALIAS_PREFIX + "ROW_CREATOR";
    static private final String ALIAS_ROW_VERSION = ALIAS_PREFIX + "ROW_VERSION";
    static private final String ALIAS_UPDATER = ALIAS_PREFIX + "LAST_UPDATER";
    static private final String ALIAS_COL_GROUP_VERSION = ALIAS_PREFIX + "COL_GROUP_VERSION";
    
    // constructor
    CaptureSourceResult(ResultSet result) {
        // reset row information
        resetRow();
        // initialize ResultSet of capture result
        m_result = result;
        // initialize result row
        m_currRow = new CaptureResultRow(result);
    }
    
    // close result resources
    void close() throws SQLException {
        // check if ResultSet is allocated
        if (m_result == null) {
            // A second close() returns here, so closing twice is harmless.
            return;
        }
        // reset row information
        resetRow();
        // clean up result resources
        m_result.close();
        // reset ResultSet pointer
        m_result = null;
    }
    
    // retrieve action type of the current entry (0: initial entry)
    int getActionType() {
        return 0;
    }
    
    // retrieve colGroupVersion (of the row version table) from current entry
    long getColGroupVersion() {
        return m_colGroupVersion;
    }
    
    // retrieve current row of capture result
    // NOTE override
    CaptureResultRow getCurrRow() {
        return m_currRow;
    }
    
    // retrieve meta data for result row
    ResultSetMetaData getMetaData() throws SQLException {
        return m_result.getMetaData();
    }
    
    // retrieve creator ID (of the row version table) from current entry
    long getRowCreatorID() {
        return m_rowCreatorID;
    }
    
    // retrieve version (of the row version table) from current entry
    long getRowVersion() {
        return m_rowVersion;
    }
    
    // get select list part for version join in capture copy on source table
    static String getSelectListVersionPart(TableName versionTableName)
    {
        // Example output for version table V: V.ROW_CREATOR "__V_ROW_CREATOR", V.ROW_VERSION
        // "__V_ROW_VERSION", V.LAST_UPDATER "__V_LAST_UPDATER", V.COL_GROUP_VERSION
        // "__V_COL_GROUP_VERSION". The quotes keep the alias spelling exact.
        String versTab = versionTableName.getSQLIdentifier();
        StringBuffer selectList = new StringBuffer();
        selectList.append(versTab).append('.').append("ROW_CREATOR");
        selectList.append(" \"").append(ALIAS_ROW_CREATOR).append("\", ");
        selectList.append(versTab).append('.').append("ROW_VERSION");
        selectList.append(" \"").append(ALIAS_ROW_VERSION).append("\", ");
        selectList.append(versTab).append('.').append("LAST_UPDATER");
        selectList.append(" \"").append(ALIAS_UPDATER).append("\", ");
        selectList.append(versTab).append('.').append("COL_GROUP_VERSION");
        selectList.append(" \"").append(ALIAS_COL_GROUP_VERSION).append('\"');
        return selectList.toString();
    }
    
    // retrieve updater ID (of the row version table) from current entry
    long getUpdaterID() {
        return m_updaterID;
    }
    
    // does entry specify an insert, delete or update action
    boolean isInsDelUpdAction() {
        return true;
    }
    
    // move to next capture result entry
    boolean next(Connection con) throws SQLException {
        if (!m_result.next()) {
            return false;
        }
        // get version information from result
        m_rowCreatorID = m_currRow.getLong(ALIAS_ROW_CREATOR);
        m_rowVersion = m_currRow.getLong(ALIAS_ROW_VERSION);
        m_updaterID = m_currRow.getLong(ALIAS_UPDATER);
        m_colGroupVersion = m_currRow.getLong(ALIAS_COL_GROUP_VERSION);
        return true;
    }

    // reset row information
    private void resetRow() {
        // initialize current result row
        m_currRow = null;
        // initialize member variables
        m_rowCreatorID = -1;
        // -1 marks "no current row" for all four version values.
        m_rowVersion = -1;
        m_updaterID = -1;
        m_colGroupVersion = -1;
    }
}
