/*
 * Resolves the shadow and version tables of a base table and turns each captured insert, update or
 * delete into one RowSendMessage per outbound unit. The outbound units are selected first, then
 * the entries; column descriptors are built once per unit before any row is processed. Subclasses
 * decide how entries are selected and how replication column names map to result columns. Each
 * message goes to the capture handler with its unit, and the entries result is closed even when an
 * exception occurs.
 */
package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.message.MessageFreeList;
import com.sap.sdb.syncMan.message.RowSendMessage;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A table to capture: its base table, shadow and version table, and the capture of its entries
 * into one RowSendMessage per entry and outbound unit.
 */
abstract class CaptureTable {
    private CaptureHandler m_captureHandler;
    private TableName m_baseTableName;
    private TableName m_shadowTableName;
    private TableName m_versionTableName;
    private String[] m_keyColNames = null;

    /**
     * Throws SQLException when the lookup returns no row, so an object exists only for a table
     * that has auxiliary tables registered.
     */
    CaptureTable(CaptureHandler captureHandler, Connection con, TableName tabname) throws SQLException {
        m_captureHandler = captureHandler;
        m_baseTableName = tabname;
        // statement 2: shadow and version table names of the table
        PreparedStatement pstmt = captureHandler.getPrepStmtCache().getPrepStmt(con, CapturePrepStmtCache.SELECT_AUX_TABLE_NAMES);
        pstmt.setString(1, tabname.getOwner());
        pstmt.setString(2, tabname.getIdentifier());
        ResultSet result = pstmt.executeQuery();
        if (!result.next()) {
            result.close();
            throw new SQLException("table not installed for replication: " + tabname);
        }
        // Both auxiliary tables are placed in the pool's schema, not the base table's owner, and
        // their names are trimmed of padding.
        m_shadowTableName = new TableName(ConnectionPool.getSchema(), result.getString(1).trim());
        m_versionTableName = new TableName(ConnectionPool.getSchema(), result.getString(2).trim());
        // Only the result set is closed; the prepared statement stays with the cache it came from.
        result.close();
    }

    void addCreatedVersionCount(long versionCount) {
        // Counts are passed on to the shared capture handler and not kept here.
        m_captureHandler.addCreatedVersionCount(versionCount);
    }

    TableName getBaseTableName() {
        return m_baseTableName;
    }

    CaptureHandler getCaptureHandler() {
        return m_captureHandler;
    }

    TableName getShadowTableName() {
        return m_shadowTableName;
    }

    TableName getVersionTableName() {
        return m_versionTableName;
    }

    /**
     * @return the primary key column names of the base table in key order
     */
    synchronized String[] getKeyColNames(Connection con) throws SQLException {
        // Loaded once on the first call and then cached. A table without a primary key yields an
        // empty array, which is also cached and not queried again.
        if (m_keyColNames == null) {
            ResultSet keyList = con.getMetaData().getPrimaryKeys(null, m_baseTableName.getOwner(), m_baseTableName.getIdentifier());
            String[] names = new String[0];
            while (keyList.next()) {
                int pos = keyList.getInt("KEY_SEQ");
                // KEY_SEQ is 1-based and rows may come in any order, so the array grows to the
                // highest position seen. For example, rows (2, "B") then (1, "A") first grow the
                // array to length 2 and then fill it as ["A", "B"].
                if (pos > names.length) {
                    String[] longer = new String[pos];
                    System.arraycopy(names, 0, longer, 0, names.length);
                    names = longer;
                }
                names[pos - 1] = keyList.getString("COLUMN_NAME");
            }
            keyList.close();
            m_keyColNames = names;
        }
        return m_keyColNames;
    }

    abstract String getColName(String replicationColumnName);

    abstract HashMap getColNameIndex(java.sql.ResultSetMetaData metaDataSelectedEntries) throws SQLException;

    abstract CaptureResult selectEntries(Connection con) throws SQLException;

    /**
     * Sends each selected entry to every outbound unit of the table: key columns always, the
     * other columns unless an update left them unchanged, and the before images of updates.
     */
    void captureEntries(Connection con, CapturePrepStmtCache prepStmtCache) throws Exception {
        // Units are read before the entries, so every row is sent to the same set of units.
        LinkedList units = selectUnits(con, prepStmtCache);
        CaptureResult result = selectEntries(con);
        // A null result means nothing to capture, and there is nothing to close.
        if (result == null)
            return;
        try {
            HashMap colNameIndex = getColNameIndex(result.getMetaData());
            HashMap unitColumns = new HashMap();
            Iterator unitIter = units.iterator();
            while (unitIter.hasNext()) {
                CaptureUnit unit = (CaptureUnit) unitIter.next();
                // Column descriptors are computed once per unit here rather than for every row.
                unitColumns.put(unit, selectColumns(con, prepStmtCache, unit, colNameIndex));
            }
            long singleReceiver = m_captureHandler.getSingleRecieverID();
            String transID = m_captureHandler.getCurrentTransID();
            while (result.next(con)) {
                // Rows that are not inserts, deletes or updates produce no message.
                if (!result.isInsDelUpdAction())
                    continue;
                unitIter = units.iterator();
                while (unitIter.hasNext()) {
                    CaptureUnit unit = (CaptureUnit) unitIter.next();
                    CaptureColDesc[] cols = (CaptureColDesc[]) unitColumns.get(unit);
                    // Each row and unit pair gets its own message from the free list, so no two
                    // units share a message object.
                    RowSendMessage msg = MessageFreeList.getRowSendMessage();
                    msg.initSendMessage(unit.getUnitID(), result.getActionType(), transID, unit.getTableID());
                    msg.setVersionEntries(result.getRowCreatorID(), result.getRowVersion(), result.getUpdaterID(),
                            result.getColGroupVersion());
                    byte[] updateFlags = result.getColUpdateFlags();
                    CaptureResultRow beforeImage = result.getUpdBeforeImageRow();
                    for (int i = 0; i < cols.length; i++) {
                        // Key columns are always added. A delete adds nothing else, an insert adds
                        // every column, and an update adds only the columns whose flag is set in
                        // updateFlags.
                        if (cols[i].isKeyCol() || (!result.isDeleteAction()
                                && (!result.isUpdateAction() || cols[i].isUpdatedCol(updateFlags)))) {
                            cols[i].addDataToMsg(con, result.getCurrRow(), msg, SyncManMessage.AFTER_IMAGE);
                        }
                        // Before images are added only for non-key, non-versioned columns, and
                        // only when the result supplies a before-image row.
                        if (beforeImage != null && !cols[i].isKeyCol() && !cols[i].isVersionedCol()) {
                            cols[i].addGroupBeforeImageToMsg(beforeImage, msg);
                        }
                    }
                    // A value of -1 leaves the message without a single receiver.
                    if (singleReceiver != -1L)
                        msg.setSingleReceiver(singleReceiver);
                    m_captureHandler.addReplicationMessage(unit, msg);
                }
            }
        } finally {
            result.close();
        }
    }

    // statement 10: outbound units of this table
    private LinkedList selectUnits(Connection con, CapturePrepStmtCache prepStmtCache) throws SQLException {
        PreparedStatement pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_UNITS);
        pstmt.setString(1, m_baseTableName.getOwner());
        pstmt.setString(2, m_baseTableName.getIdentifier());
        ResultSet result = pstmt.executeQuery();
        LinkedList units = new LinkedList();
        while (result.next()) {
            String dest = result.getString("OUTBOUND_DEST_ID");
            // IS_MASTER equal to 1 marks a master unit. A null destination stays null; any other
            // value is trimmed of padding.
            units.add(new CaptureUnit(result.getLong("UNIT_ID"), result.getLong("TABLE_ID"),
                    result.getInt("IS_MASTER") == 1, (dest == null) ? null : dest.trim()));
        }
        result.close();
        return units;
    }

    // statements 3 and 4: replicated columns of the unit with their client constraints
    private CaptureColDesc[] selectColumns(Connection con, CapturePrepStmtCache prepStmtCache, CaptureUnit unit,
            HashMap colNameIndex) throws SQLException {
        PreparedStatement pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_COLUMNS);
        pstmt.setLong(1, unit.getUnitID());
        pstmt.setLong(2, unit.getTableID());
        ResultSet result = pstmt.executeQuery();
        LinkedList cols = new LinkedList();
        LinkedList keyCols = new LinkedList();
        while (result.next()) {
            // The same keyCols list is passed to every descriptor of the unit, so each constructor
            // sees the key columns collected so far.
            cols.add(new CaptureColDesc(getColName(result.getString("COLUMN_NAME").trim()), result, colNameIndex, keyCols));
        }
        result.close();
        CaptureColDesc[] colDescs = (CaptureColDesc[]) cols.toArray(new CaptureColDesc[0]);
        // Column constraints are loaded only for master units; descriptors of other units get no
        // constraint list.
        if (unit.isMaster()) {
            PreparedStatement constrStmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_CONSTRAINTS);
            for (int i = 0; i < colDescs.length; i++) {
                // Both parameters are set again for each column before the shared statement is
                // run.
                constrStmt.setLong(1, unit.getTableID());
                constrStmt.setLong(2, colDescs[i].getID());
                ResultSet constrResult = constrStmt.executeQuery();
                LinkedList constraints = new LinkedList();
                while (constrResult.next())
                    constraints.add(new CaptureColConstraint(constrResult));
                constrResult.close();
                colDescs[i].addConstraintList(constraints);
            }
        }
        return colDescs;
    }
}
