package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.SQLNames;
import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

// table capture taking shadow result
class CaptureShadowTable extends CaptureTable implements SQLNames {
    /**
     * Fixed at construction; decides whether the before-image statement is ever prepared and run.
     */
    private boolean m_isMaster;
    /**
     * Statements are reused while the same connection is passed and prepared again on the first
     * call with a different one.
     */
    private Connection m_connectionLastDelete = null;
    private Connection m_connectionLastSelect = null;
    private PreparedStatement m_prepStmtDeleteEntries = null;
    private PreparedStatement m_prepStmtSelectEntries = null;
    /**
     * Stays null on the master side, because it is only prepared when m_isMaster is false.
     */
    private PreparedStatement m_prepStmtSelectBeforeImage = null;
    
    // constructor
    CaptureShadowTable(CaptureHandler captureHandler, Connection con,
        TableName tabname) throws SQLException {
        // initialize capture table
        super(captureHandler, con, tabname);
        m_isMaster = CaptureManager.isMaster();
    }
    
    // delete entries for current transaction
    void deleteTransEntries(Connection con, byte[] transIDBytes)
        throws SQLException {
        // check for changed connection
        if (m_connectionLastDelete != con) {
            // forget connection of previous delete statement
            m_connectionLastDelete = null;
            // release statement prepared on the previous connection
            closeStatement(m_prepStmtDeleteEntries);
            // get shadow table name
            TableName shadowTabname = super.getShadowTableName();
            // build delete statement
            StringBuffer stmtClause = new StringBuffer()
                .append("DELETE ")
                .append(shadowTabname.getSQLTableName())
                .append(" WHERE ")
                .append("REP_TRANSID")
                .append(" = ?");
            // prepare shadow entries delete
            m_prepStmtDeleteEntries = con.prepareStatement(stmtClause.toString());
            // remember connection of delete statement
            m_connectionLastDelete = con;
        }
        // bind parameter
        m_prepStmtDeleteEntries.setBytes(1, transIDBytes);
        // execute delete statement
        m_prepStmtDeleteEntries.executeUpdate();
    }
    
    // get shadow table column name given the replication column name
    String getColName(String replicationColumnName) {
        // shadow table column names are preceded with '_'
        return new StringBuffer()
            .append('_')
            .append(replicationColumnName)
            .toString();
    }
    
    // get shadow requested column names and associated column indices from
    // meta data of selected shadow entries
    HashMap getColNameIndex(ResultSetMetaData metaDataSelectedEntries)
        throws SQLException {
        // create result HashMap
        HashMap colNameIndex = new HashMap();
        // loop thru all column names
        for (int i = 1; i <= metaDataSelectedEntries.getColumnCount(); ++i) {
            // get column name
            String currColName = metaDataSelectedEntries.getColumnName(i);
            // check if column name starts with '_'
            if (currColName.startsWith("_")) {
                // add current column name and column index
                colNameIndex.put(currColName, new Integer(i));
            }
        }
        // Only columns starting with '_' are mapped, each to its 1-based index, with the '_' kept
        // in the key.
        return colNameIndex;
    }
    
    // build select sql for shadow entries
    private String getSelectString(boolean beforeImage) {
        // select only entries of type 3 (before images) or all other entries
        String condition = (beforeImage) ? "=" : "<>";
        // build select statement
        StringBuffer stmtClause = new StringBuffer()
            .append("SELECT * FROM ")
            .append(super.getShadowTableName().getSQLTableName())
            .append(" WHERE ")
            .append("REP_TRANSID")
            .append(" = ?")
            .append(" AND ")
            .append("REP_TYPE")
            .append(condition)
            .append(3)
            .append(" ORDER BY ")
            .append("REP_COUNTER");
        // Example with beforeImage false: "... WHERE REP_TRANSID = ? AND REP_TYPE<>3 ORDER BY
        // REP_COUNTER", so entries come back in counter order.
        return stmtClause.toString();
    }
    
    // close a cached statement, ignoring failures of a previous connection
    private static void closeStatement(PreparedStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                // previous connection may already be gone; nothing left to release
            }
        }
    }
    
    // select shadow entries for current transaction
    CaptureResult selectEntries(Connection con) throws SQLException {
        // check for changed connection
        if (m_connectionLastSelect != con) {
            // forget connection of previous select statements
            m_connectionLastSelect = null;
            // release statements prepared on the previous connection
            closeStatement(m_prepStmtSelectEntries);
            closeStatement(m_prepStmtSelectBeforeImage);
            // prepare shadow entries current values select
            m_prepStmtSelectEntries = con.prepareStatement(getSelectString(false));
            // client replication: create statment for before images
            if (!m_isMaster) {
                // Before images are selected by a second statement on the same connection, with
                // the same transaction ID bound.
                m_prepStmtSelectBeforeImage = con.prepareStatement(getSelectString(true));
            }
            // remember connection of select statement
            m_connectionLastSelect = con;
        }
        // get current transaction ID bytes
        CaptureTransHandler transHandler = (CaptureTransHandler) super.getCaptureHandler();
        // The cast requires the handler given to the constructor to be a CaptureTransHandler.
        byte[] transIDBytes = transHandler.getCurrentTransIDBytes();
        // bind parameter
        m_prepStmtSelectEntries.setBytes(1, transIDBytes);
        // execute select statement
        ResultSet result = m_prepStmtSelectEntries.executeQuery();
        // return not-client replication result
        if (m_isMaster) {
            // The master returns before the before-image statement is touched, since that
            // statement is null there. Re-executing a cached statement closes its previous
            // ResultSet, so a returned result is only usable until the next selectEntries call on
            // this table.
            return new CaptureShadowResult(result);
        }
        // bind parameter
        m_prepStmtSelectBeforeImage.setBytes(1, transIDBytes);
        // execute select before image statement
        ResultSet resultBeforeImage = m_prepStmtSelectBeforeImage.executeQuery();
        // return client replication result
        return new CaptureShadowClientResult(result, resultBeforeImage);
    }
}
