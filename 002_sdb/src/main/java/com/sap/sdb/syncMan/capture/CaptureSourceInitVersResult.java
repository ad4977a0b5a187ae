package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// entry results taking source table result hold as ResultSet and
// inserting new entries in version table (if not exist)
class CaptureSourceInitVersResult extends CaptureResult {
    /**
     * Supplies the key column names and the version table name for the statements below.
     */
    private CaptureTable m_captureTab;
    private ResultSet m_result;
    private CaptureResultRow m_currRow;
    /**
     * The four version values are -1 until next() has produced a row and again after close().
     */
    private long m_rowCreatorID;
    private long m_rowVersion;
    private long m_updaterID;
    private long m_colGroupVersion;
    private PreparedStatement m_prepStmtInsertVersion;
    private PreparedStatement m_prepStmtNextSequence;
    private PreparedStatement m_prepStmtSelectVersion;
    /**
     * Counts only inserts that succeeded; a duplicate key found an existing entry and is not
     * counted.
     */
    private long m_createdVersionCount;
    
    // constructor
    CaptureSourceInitVersResult(CaptureTable captureTab, ResultSet result) {
        // initialize reference to capture table
        m_captureTab = captureTab;
        // initialize ResultSet of capture result
        m_result = result;
        // initialize result row
        m_currRow = new CaptureResultRow(result);
        // initialize member variables
        m_rowCreatorID = -1;
        m_rowVersion = -1;
        m_updaterID = -1;
        m_colGroupVersion = -1;
        // initialize prepared statements
        m_prepStmtInsertVersion = null;
        m_prepStmtNextSequence = null;
        m_prepStmtSelectVersion = null;
        m_createdVersionCount = 0;
    }
    
    // close result resources
    void close() throws SQLException {
        // check if ResultSet is allocated
        if (m_result == null) {
            // A second close() returns here, so closing twice is harmless.
            return;
        }
        // clean up result resources
        m_result.close();
        // clean up prepared statements
        if (m_prepStmtInsertVersion != null) {
            // The statements are prepared lazily on first use and may still be null here.
            m_prepStmtInsertVersion.close();
            m_prepStmtInsertVersion = null;
        }
        if (m_prepStmtNextSequence != null) {
            m_prepStmtNextSequence.close();
            m_prepStmtNextSequence = null;
        }
        if (m_prepStmtSelectVersion != null) {
            m_prepStmtSelectVersion.close();
            m_prepStmtSelectVersion = null;
        }
        // NOTE don't reset m_createdVersionCount!!!
        // reset other members
        m_result = null;
        m_currRow = null;
        m_rowCreatorID = -1;
        m_rowVersion = -1;
        m_updaterID = -1;
        m_colGroupVersion = -1;
    }
    
    // retrieve action type of the current entry (0: initial write entry)
    // NOTE override
    int getActionType() {
        return 0;
    }
    
    // retrieve colGroupVersion (of the row version table) from current entry
    // NOTE override
    long getColGroupVersion() {
        return m_colGroupVersion;
    }

    // get count of created version entries
    long getCreatedVersionCount() {
        return m_createdVersionCount;
    }

    // retrieve current row of capture result
    // NOTE override
    CaptureResultRow getCurrRow() {
        return m_currRow;
    }
    
    // retrieve meta data for result row
    // NOTE override
    ResultSetMetaData getMetaData() throws SQLException {
        return m_result.getMetaData();
    }
    
    // get next value of the replication sequence
    private long getNewSequence(Connection con) throws SQLException {
        // check for initial select
        if (m_prepStmtNextSequence == null) {
            // build select statement for sequence
            // NOTE the sequence is located in the schema of the connection pool
            String sql = new StringBuffer()
                .append("SELECT \"").append(ConnectionPool.getSchema()).append("\".")
                .append("REPLICATION_ID")
                .append(".NEXTVAL FROM dual")
                .toString();
            // prepare new sequence select
            m_prepStmtNextSequence = con.prepareStatement(sql);
        }
        // execute select statement
        ResultSet result = m_prepStmtNextSequence.executeQuery();
        // Assumes the sequence select returns exactly one row; the return value of next() is not
        // checked.
        result.next();
        // retrieve new sequence
        long newSequence = result.getLong(1);
        // close result
        result.close();
        return newSequence;
    }

    // retrieve creator ID (of the row version table) from current entry
    // NOTE override
    long getRowCreatorID() {
        return m_rowCreatorID;
    }
    
    // retrieve version (of the row version table) from current entry
    // NOTE override
    long getRowVersion() {
        return m_rowVersion;
    }
    
    // retrieve updater ID (of the row version table) from current entry
    // NOTE override
    long getUpdaterID() {
        return m_updaterID;
    }
    
    // insert version table entry for current source table entry
    private void insertNewVersion(Connection con) throws SQLException {
        // retrieve key column names in version table
        String[] keyColNames = m_captureTab.getKeyColNames(con);
        // check for initial select
        if (m_prepStmtInsertVersion == null) {
            // build statement for insert of new version entry
            StringBuffer sql = new StringBuffer(200);
            // With key columns A and B this builds: INSERT vt SET "_A" = ?, "_B" = ?, ROW_CREATOR
            // = ?, ROW_VERSION = ?, LAST_UPDATER = ?, COL_GROUP_VERSION = ?. It is prepared once,
            // so the key columns must not change between rows.
            sql.append("INSERT ");
            sql.append(m_captureTab.getVersionTableName().getSQLTableName());
            sql.append(" SET ");
            for (int i = 0; i < keyColNames.length; ++i) {
                sql.append("\"_");
                sql.append(keyColNames[i]);
                sql.append("\" = ?, ");
            }
            sql.append("ROW_CREATOR = ?, ");
            sql.append("ROW_VERSION = ?, ");
            sql.append("LAST_UPDATER = ?, ");
            sql.append("COL_GROUP_VERSION = ?");
            // prepare insert statement for new version entry
            m_prepStmtInsertVersion = con.prepareStatement(sql.toString());
        }
        // bind key column values
        for (int i = 0; i < keyColNames.length; ++i) {
            m_prepStmtInsertVersion.setString(i+1,
                m_currRow.getString(keyColNames[i]));
        }
        // set member variables
        m_rowCreatorID = 0;
        // A sequence value is taken before the insert, so one is used up even when the insert hits
        // a duplicate key. In that case these values are then replaced by the stored ones.
        m_rowVersion = getNewSequence(con);
        m_updaterID = 0;
        m_colGroupVersion = 0;
        // bind other parameters
        m_prepStmtInsertVersion.setLong(keyColNames.length+1, m_rowCreatorID);
        m_prepStmtInsertVersion.setLong(keyColNames.length+2, m_rowVersion);
        m_prepStmtInsertVersion.setLong(keyColNames.length+3, m_updaterID);
        m_prepStmtInsertVersion.setLong(keyColNames.length+4, m_colGroupVersion);
        // A duplicate key means a version entry already exists for this row. Its values are read
        // instead, and any other SQL error is passed on.
        try {
            // execute insert statement
            m_prepStmtInsertVersion.executeUpdate();
            // increase created version entries counter
            ++m_createdVersionCount;
        } catch (SQLException ex) {
            // rethrow anything but a duplicate key error
            if (!ConnectionPool.isDuplicateKey(ex)) {
                throw ex;
            }
            // select existing version entry for duplicate key
            selectExistingVersion(con, keyColNames);

        }
    }

    // does entry specify an insert, delete or update action
    boolean isInsDelUpdAction() {
        return true;
    }
    
    // move to next capture result entry
    // NOTE override
    boolean next(Connection con) throws SQLException {
        if (!m_result.next()) {
            return false;
        }
        // Advancing has a side effect: every row either creates a version entry or loads the
        // existing one.
        insertNewVersion(con);
        return true;
    }

    // select existing version entry
    private void selectExistingVersion(Connection con, String[] keyColNames)
        throws SQLException {
        // check for initial select
        if (m_prepStmtSelectVersion == null) {
            // build statement for select of existing version entry
            StringBuffer sql = new StringBuffer(200);
            // With keys A and B the condition is: WHERE "_A" = ? AND "_B" = ?. The leading '"_' of
            // the first key is written before the loop.
            sql.append("SELECT ROW_CREATOR, ROW_VERSION, LAST_UPDATER, COL_GROUP_VERSION FROM ");
            sql.append(m_captureTab.getVersionTableName().getSQLTableName());
            sql.append(" WHERE \"_");
            for (int i = 0; i < keyColNames.length; ++i) {
                if (i > 0) {
                    sql.append(" AND \"_");
                }
                sql.append(keyColNames[i]);
                sql.append("\" = ?");
            }
            // prepare select statement for version entry
            m_prepStmtSelectVersion = con.prepareStatement(sql.toString());
        }
        // bind key column values
        for (int i = 0; i < keyColNames.length; ++i) {
            m_prepStmtSelectVersion.setString(i+1,
                m_currRow.getString(keyColNames[i]));
        }
        // execute select statement
        ResultSet result = m_prepStmtSelectVersion.executeQuery();
        // No row even after a duplicate key error ends in an SQLException. The key values are
        // listed comma-separated, for example "key: 7, X".
        if (!result.next()) {
            // build key description for error message
            String key = "";
            for (int i = 0; i < keyColNames.length; ++i) {
                if (i > 0) {
                    key = new StringBuffer().append(key).append(", ").toString();
                }
                key = new StringBuffer().append(key).append(m_currRow.getString(keyColNames[i])).toString();
            }
            throw new SQLException(
                new StringBuffer().append("synchronization version not found; key: ").append(key).toString()
            );
        }
        // set member variables
        m_rowCreatorID = result.getLong(1);
        m_rowVersion = result.getLong(2);
        m_updaterID = result.getLong(3);
        m_colGroupVersion = result.getLong(4);
        // close result
        result.close();
    }
}
