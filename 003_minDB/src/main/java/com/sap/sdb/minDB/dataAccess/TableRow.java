package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseLargeObjFile;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.InputBinaryStream;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Class implementing a row of a table
 * It is a Row that implements DatabaseTableRow
 */ 

public class TableRow extends Row implements DatabaseTableRow, TableFileEntry {
    // instance variables
    private byte m_rowState = TableRow.IS_EXISTING;         /* state of row (deleted or dummy/deleted) */
    /**
     * -1 means the row is not locked; getCollisionTrans tests for it.
     */
    private int m_transListIndex = TransList.NIL_TRANS_LIST_INDEX;                      /* entry in index ('locked') - trans list (-1: not locked) */
    private long m_transID = -1;                            /* if index locked: transaction id*/
    private DatabaseKey m_primKey = null;                   /* primary key of this row (may be shared with tree) */
    private IndexKey[] m_indexKeys = null;                  /* secondary keys of this row (undef. parts may be null) */
    private TableRow m_consistentRow = null;  /* consistent row (if this row is deleted or new) */

    // constants
    static final byte IS_EXISTING = 0;
    static final byte IS_DELETED = 1;
    static final byte IS_DELETED_AND_DUMMY = 2; /* see createDummyDeletedRow */

    /* size of row state (byte), trans list index (int) and transaction id (long) */
    static final int SIZEOF_TRANS_STATES = 13;

    /**
     * Standard constructor: Constructs new empty TableRow instance.
     */
    TableRow() {
    }

    /**
     * Constructs new TableRow instance with given key, can be used for search only.
     */
    TableRow(String key) {
        m_primKey = new PrimaryCharKey(key);
    }

    /**
     * Constructs new TableRow instance with given numColumns, bytesPerRow and key.
     */
    public TableRow(int numColumns, int bytesPerRow, DatabaseKey primKey) {
        super(numColumns, bytesPerRow);
        m_primKey = primKey;
    }

    /**
     * Constructs new TableRow instance with parameter row.
     */
    public TableRow(TableRow row) {
        super(row);
        m_rowState = row.m_rowState;
        m_transListIndex = row.m_transListIndex;
        m_transID = row.m_transID;
        m_primKey = row.m_primKey;

        if (row.m_indexKeys != null) {
            m_indexKeys = new IndexKey[row.m_indexKeys.length];
            // The array is copied but the IndexKey objects are shared. The primary key is shared
            // and m_consistentRow is not copied.
            System.arraycopy(row.m_indexKeys, 0, m_indexKeys, 0, row.m_indexKeys.length);
        }
    }

    /**
     * Checks if row is locked by another transaction, throws exception.
     */
    public void checkLockCollision(DatabaseConnection connection, DatabaseTable table)
      throws IOException, SQLException {
        checkLockCollision(connection, ((Table)table).getTableImpl());
    }

    /**
     * Checks if row is locked by another transaction, throws exception.
     */
    void checkLockCollision(DatabaseConnection connection, TableImpl table)
      throws IOException, SQLException {
        // isLockCollision has just recorded the collision in the connection, and
        // throwLockCollisionError relies on it.
        if (isLockCollision(connection, table))
            ((ConnectionImpl)connection).throwLockCollisionError();
    }

    /**
     * Sets consistent row to null, and also in the tree, if the row is in the cache.
     */
    private void clearConsistentRow(TableImpl table)
      throws IOException {
        m_consistentRow = null;
        TableTreeCached tree = table.getCachedTree(); 
        // The cached tree holds its own consistent row under the same key. Both must be cleared,
        // or the tree would keep serving the old image.
        if (tree != null)
            tree.removeConsistentRow(m_primKey);
    }

    /**
     * Creates a dummy row that is marked as deleted.
     */
    private TableRow createDummyDeletedRow() {
        TableRow dummyRow = new TableRow();
        dummyRow.m_rowState = TableRow.IS_DELETED_AND_DUMMY;
        dummyRow.m_transListIndex = m_transListIndex;
        dummyRow.m_transID = m_transID;
        dummyRow.m_primKey = m_primKey;
        return dummyRow;
    }

    /**
     * Creates a dummy row that is marked as deleted with index key defined.
     */
    TableRow createDummyIndexRow(int indexNumber) {
        TableRow dummyRow = createDummyDeletedRow();
        dummyRow.m_indexKeys = new IndexKey[indexNumber + 1];
        // Only slot indexNumber is set; the lower slots stay null. m_indexKeys must hold at least
        // indexNumber + 1 entries.
        dummyRow.m_indexKeys[indexNumber] = m_indexKeys[indexNumber];
        return dummyRow;
    }

    /**
     * Creates a row with transaction state from stream.
     */
    static TableRow createFromStreamWithTransState(InStreamWithLargeObj stream)
      throws IOException {
        // The read order of byte, int and long must match writeFileEntryToStream. These 1 + 4 + 8
        // bytes make up SIZEOF_TRANS_STATES = 13.
        byte rowState = stream.readByte();
        int transListIndex = stream.readInt();
        long transID = stream.readLong();
        TableRow row = createTableRowFromStream(stream);
        row.m_rowState = rowState;
        row.m_transListIndex = transListIndex;
        row.m_transID = transID;
        return row;
    }

    /**
     * Creates a row from stream.
     */
    static TableRow createTableRowFromStream(InStreamWithLargeObj stream)
      throws IOException {
	    TableImpl table = stream.getTableImpl();
        TableRow row = new TableRow();
        row.readFromStream(stream);
        
        if (table != null) {
            // The key is built only after the columns are read, because initPrimaryRowKey takes
            // its values from this row. With no table on the stream, m_primKey stays null.
            row.m_primKey = table.getNewKey();
            try {
                table.initPrimaryRowKey(row);
            } catch (SQLException e) {
                // SQLException is wrapped because this method may only throw IOException.
                throw new IOException(e.toString());
            }
        }

        return row;
    }

    /**
     * Returns a transaction, if the row is locked by another transaction, and null otherwise.
     */
    private Transaction getCollisionTrans(ConnectionImpl connection, TableImpl table)
      throws IOException {
        // The connection's collision is reset first, so a collision recorded by an earlier check
        // is never reported for this row.
        connection.resetCollision();
        if (m_transListIndex == TransList.NIL_TRANS_LIST_INDEX)
            return null;

        // check if index is locked by own transaction
        if (connection.getTransListIndex() == m_transListIndex) {
            if (isLockedByOwnTrans(connection))
                return null; 

            // orphaned index lock
            m_transListIndex = TransList.NIL_TRANS_LIST_INDEX;
            if (m_consistentRow != null)
                clearConsistentRow(table);
            return null;
        }

        // get collision transaction
        Transaction trans = connection.findTrans(m_transListIndex, m_transID);
        // If findTrans returns null, the locking transaction is gone and its consistent image is
        // no longer needed. m_transListIndex is left as it is.
        if (trans == null && m_consistentRow != null)
            clearConsistentRow(table);

        return trans;
    }

    /**
     * Gets consistent before image row, null if row was not deleted.
     */
    TableRow getConsistentBeforeImage() {
        // A dummy consistent row marks a freshly inserted row, which has no before-image.
        if (m_consistentRow == null || m_consistentRow.m_rowState == IS_DELETED_AND_DUMMY)
            return null;

        return m_consistentRow;
    }

    /**
     * Returns the consistent row of this row.
     * If the row is locked by another transaction and has a consistent row,
     * that row is returned, otherwise this row; null if the returned row is deleted.
     */
    public DatabaseTableRow getConsistentRow(DatabaseConnection connection, DatabaseTable table)
      throws IOException {
        // Without a consistent row or a foreign lock, every transaction sees this row itself. A
        // deleted or dummy row reads as absent.
        if (m_consistentRow == null || !isLockedByOtherTrans(connection, table))
            return m_rowState == IS_EXISTING ? this : null;

        return m_consistentRow.m_rowState == IS_EXISTING ? m_consistentRow : null;
    }

    /**
     * Returns consistent entry row (dummy rows, deleted rows, null).
     */
    TableRow getConsistentEntry() {
        return m_consistentRow;
    }

    /**
     * Returns a copy of this row, if needed with the consistent row.
     */
    TableRow getCopy(boolean withConsistentRow) {
        // Only getCopy(true) carries the consistent row over, and then shares it.
        TableRow copy = new TableRow(this);
        if (withConsistentRow)
            copy.m_consistentRow = m_consistentRow;

        return copy; 
    }

    /**
     * Gets the primary key, may be shared with tree.
     */
    public DatabaseKey getKey() {
        return m_primKey;
    }

    /**
     * Gets the specified key, may be shared with tree.
     */
    public DatabaseKey getKey(int indexId) {
        // -1 selects the primary key. An index ID beyond the array gives null.
        if (indexId == -1)
            return m_primKey;

        return (m_indexKeys == null || indexId >= m_indexKeys.length) ? null : m_indexKeys[indexId];
    }

    /**
     * Gets the state of the row, see constants.
     */
    byte getRowState() {
        return m_rowState;
    }

    /**
     * Gets the ID of the lock transaction.
     */
    long getTransactionID() {
        return m_transID;
    }

    /**
     * Gets the transListIndex of the lock transaction.
     */
    int getTransListIndex() {
        return m_transListIndex;
    }

    /**
     * Initializes a dummy row with index key and transaction info (without row).
     */
    void initDummyIndexRow(int indexId, IndexKey key, int transListIndex, long transactionID) {
        m_rowState = IS_DELETED_AND_DUMMY;
        this.m_transListIndex = transListIndex;
        m_transID = transactionID;
        m_indexKeys = new IndexKey[indexId + 1];
        m_indexKeys[indexId] = key;
    }

    /**
     * Creates primary key of this row.
     */
    void initKey(int[] colTypes) throws SQLException {
        // The loop starts at 1, so colTypes[0] is not used here. Key part i takes column
        // colTypes[i]. m_primKey must be non-null. On a null column the key may be left partly
        // filled.
        for (int i = 1; i < colTypes.length; ++i) {
            int idx = colTypes[i];
            // column state 0: null value
            if (super.getColumnState(idx) == ColumnType.IS_NULL)
                throw ErrorMsg.newSQLException("Null value in key column not allowed", ErrorMsg.RC_INVALID_PRIMARY_KEY);

            // store column in key
            m_primKey.addCol(i, this, idx);
        }
    }

    /**
     * Returns whether consistent row exists.
     */
    public boolean isConsistentEntryExists() {
        return m_consistentRow != null;
    }

    /**
     * Returns true if this row is deleted or a dummy row (with index key).
     */
    public boolean isDeleted() {
        return m_rowState == TableRow.IS_EXISTING ? false : true;
    }

    /**
     * Returns true if this row is a dummy row (with index key).
     */
    public boolean isDeletedDummyRow() {
        return m_rowState == IS_DELETED_AND_DUMMY;
    }

    /**
     * Returns true if this row is locked by another transaction.
     */
    public boolean isLockCollision(DatabaseConnection connection, DatabaseTable table)
      throws IOException {
        return isLockCollision(connection, ((Table)table).getTableImpl());
    }
    
    /**
     * Returns true if this row is locked by another transaction.
     */
    boolean isLockCollision(DatabaseConnection connection, TableImpl table)
      throws IOException {
        Transaction collisionTrans = getCollisionTrans((ConnectionImpl)connection, table);
        if (collisionTrans == null )
            return false;

        // collision set in connection
        ((ConnectionImpl)connection).setCollision(collisionTrans, table.getTableName(), this);
        return true;
    }

    /**
     * Returns true if the row is locked by another transaction.
     */
    public boolean isLockedByOtherTrans(DatabaseConnection connection, DatabaseTable table)
      throws IOException {
        // Like isLockCollision, this can clear an orphaned lock and the consistent row, and it
        // resets the connection's collision.
        return getCollisionTrans((ConnectionImpl)connection, ((Table)table).getTableImpl()) != null;
    }

    /**
     * Returns true if the row is locked by another transaction.
     */
    boolean isLockedByOtherTrans(DatabaseConnection connection, TableImpl table)
      throws IOException {
        return getCollisionTrans((ConnectionImpl)connection, table) != null;
    }

    /**
     * Returns true if the row is locked by the own transaction.
     */
    public boolean isLockedByOwnTrans(DatabaseConnection connection) {
        ConnectionImpl cImpl = (ConnectionImpl)connection;
        long transID = cImpl.getExistingTransID();
        // -1 means the connection has no transaction, so an unlocked row (m_transID -1) never
        // counts as own.
        return transID == -1 ? false : transID == m_transID;
    }

    /**
     * Locks the index of this row for connection (to get exclusive access for single row).
     */
    public boolean lock(DatabaseConnection connection, DatabaseTable table)
      throws IOException {
        return lock(connection, ((Table)table).getTableImpl());
    }

    /**
     * Locks the index of this row for connection (to get exclusive access for single row).
     */
    boolean lock(DatabaseConnection connection, TableImpl table)
      throws IOException {
        connection.resetCollision();
        // The own lock is accepted without a collision check, and the transaction info is not
        // rewritten.
        if (isLockedByOwnTrans(connection))
            return true;

        if (isLockCollision(connection, table))
            return false;

        // lock row to own transaction
        ConnectionImpl cImpl = (ConnectionImpl)connection;
        Transaction ownTrans = cImpl.getCreateTrans();
        m_transID = ownTrans.getID();
        m_transListIndex = ownTrans.getIndex();
        // The table is told that ownTrans updates it after the row carries the lock.
        table.setUpdateTrans(connection, ownTrans);
        return true;
    }

    /**
     * Marks this row (locks) as deleted and adds a logentry.
     */
    Logentry markDeleted(Table table, TableRow consistentEntry)
      throws IOException {
        boolean consistentRowNeedsToBeReinserted = false;
        // A consistentEntry is adopted only when no before-image exists yet. Its link is cut so no
        // chain forms.
        if (m_consistentRow == null && consistentEntry != null) {
            consistentEntry.m_consistentRow = null;
            m_consistentRow = consistentEntry;
            consistentRowNeedsToBeReinserted = true;
        }

        m_rowState = IS_DELETED;
        // The logentry uses the current m_transID, so the row must already be locked by the
        // deleting transaction.
        Logentry logentry = new DeleteRowLogentry(table, m_primKey, m_transID);


        // check if row is in cache: if so (re)insert the consistent entry        
        TableTreeCached ttc = table.getTableImpl().getCachedTree(); 
        if (ttc != null) {
            // A newly attached consistent row must be written to the cached tree with flushing.
            // Otherwise only the state change is passed on.
            if (consistentRowNeedsToBeReinserted)
                ttc.putPrimaryRow(this, true);
            else
                ttc.changeRowState(this);
        }
        
        return logentry;
    }

    /**
     * Locks row for connection and adds a dummy image.
     */
    boolean prepareForInsert(DatabaseConnection connection, TableImpl table)
      throws IOException {
        if (!lock(connection, table))
            return false;

        // The dummy deleted image makes getConsistentRow return null to other transactions, so the
        // new row stays invisible until the lock is gone.
        m_consistentRow = createDummyDeletedRow();
        return true;
    }

    /**
     * Prepares this DatabaseRow for update called from the cursor/executable object.
     * This row corresponds to the iterator row of the cursor (with the column values).
     * Connection and table are needed for the logentry.
     */
    public DatabaseLogentry prepareForUpdate(DatabaseConnection connection, DatabaseTable table)
      throws IOException {
        // The logentry is built before locking, so it captures the row's values before any change.
        // If the lock fails, it is discarded.
        ReplaceRowLogentry logEntry = new ReplaceRowLogentry( (Table)table, this, true);
        if (!lock(connection, table))
            return null;

        // this row is deleted by connection: no update
        if (isDeleted())
            return null;

        // for cursor stability: keep beforeImage as consistent image of this row
        ((ConnectionImpl)connection).addBeforeImageLogentry(logEntry);

        /* only images from the first modification are bef. images */
        if (m_consistentRow == null) {
            m_consistentRow = (TableRow)logEntry.getRow();
            // Cutting the link keeps consistent rows one level deep, never a chain.
            m_consistentRow.m_consistentRow = null;
        }

        table.markTableUpdated();
        return logEntry;
    }

    /**
     * Prints out all the contents of this row: column contents, key, etc.
     * Calls printContents with an appropriate string as parameter. 
     */
    public void printContents(Console connection) {
        printContents(connection, "TABLE ROW");
    }

    /**
     * Prints out all the contents of this row: column contents, key, etc.
     * Used for debugging.
     */
    public void printContents(Console connection, String rowType) {
        String primKey = m_primKey == null ? "<null>" : m_primKey.toString();
        String s = rowType + " key: " + primKey + " (trans " + m_transID + "/idx " + m_transListIndex + ")";
        connection.writeLineFeedAndLine("   ---" + rowStateToString(m_rowState) + " " + s);
        if (m_indexKeys != null) {
            // Slot 0 is skipped.
            for (int i = 1; i < m_indexKeys.length; ++i) {
                IndexKey key = m_indexKeys[i];
                if (key == null)
                    connection.writeLine("      indexKey" + i + " undefined");
                else
                    connection.writeLine("      indexKey" + i + ": " + key.toString());
            }
        }

        super.printContents(connection);
        if (m_consistentRow != null)
            m_consistentRow.printContents(connection, "consistent " + rowType);
    }

    /**
     * Prints out all the contents of this row: column contents, key, etc.
     * Calls printContents with an appropriate string as parameter.
     */
    public void printEntryContents(Console connection, String indent) {
        printContents(connection, "RowEntry " + indent);
    }

    /**
     * Resets the deleted flag for row (excepted dummies).
     */
    void resetDeletedFlag() {
        // Dummy rows stay deleted, because they carry no column values.
        if (m_rowState != TableRow.IS_DELETED_AND_DUMMY)
            m_rowState = TableRow.IS_EXISTING;
    }

    /**
     * Converts row state to string.
     */
    static String rowStateToString(byte rowState) {
        return rowState == IS_EXISTING ? "" :
               rowState == IS_DELETED ? " deleted" :
               rowState == IS_DELETED_AND_DUMMY ? " del/dummy" :
                 (" rowState=" + rowState);
    }

    /**
     * Sets a column value in this row. If it is an large object attribute, a
     * logentry for deletion of a former value is created in the current
     * transaction.
     */
    public void setColumnValue(DatabaseConnection connection, DatabaseTable table,
      int columnIndex, ColumnDesc colDesc, DatabaseRow src, int srcIndex)
      throws SQLException {
        // Non-large-object columns and temporary tables are copied directly, with no deletion
        // logentry.
        if (!colDesc.isLargeObject() || table.isTemporary()) {
            super.copyCol(columnIndex, colDesc, src, srcIndex);
            return;
        }
        
        Table ourTable = (Table)table;
        DatabaseLargeObjFile fd = super.getLargeObjFile(columnIndex);
        // The old file is not deleted now. Its deletion is left to a logentry handled at commit or
        // rollback.
        if (fd != null) {
            // create logentry for deletion of value at commit/ rollback
            DeleteLargeObjLogentry loe = new DeleteLargeObjLogentry((Table)table, (LargeObjFile)fd, m_transID);
            ((ConnectionImpl)connection).addLogentry(loe);
        }

        byte columnType = colDesc.getColumnType();
        long srcLen = 0;
        Object bigValue = null;
        // column type 8: binary
        if (columnType == ColumnType.IS_BLOB) {
            InputBinaryStream srcStream = src.getBinaryStreamCol(srcIndex);
            if (srcStream != null) {
                srcLen = srcStream.getLength();
                colDesc.checkColumnSize(srcLen);
                try {
                    // values up to 255 bytes are kept inline
                    if (srcStream.isBiggerThan(ColumnType.SHORT_BLOB_LIMIT))
                        bigValue = srcStream;
                } catch (IOException e) {
                    throw ourTable.getTableImpl().getCatalog().newSQLExceptionCausedByIO(e);
                }
            }
        } else {
            String srcString = src.getCharCol(srcIndex);
            if (srcString != null) {
                srcLen = srcString.length();
                colDesc.checkColumnSize(srcLen);
                // Length counts characters: 255 stays inline, 256 goes to a large object file. The
                // size check runs first.
                if (srcLen > ColumnType.SHORT_BLOB_LIMIT)
                    bigValue = srcString;
            }
        }
        
        // Null sources and small values are copied inline.
        if (bigValue == null)
            super.copyCol(columnIndex, colDesc, src, srcIndex);
        else {
            TableImpl tableImpl = ourTable.getTableImpl();
            super.setLargeObjFile(columnIndex, columnType,
                tableImpl.getCatalog().createLargeObjFile(tableImpl, columnType, colDesc.getColumnSize(), bigValue));
        }
    }
    
    /**
     * Sets consistent entry of this row. All transactions
     * should see the value of this entry.
     */
    public void setConsistentRow(DatabaseTableRow row) {
        TableRow consistentRow = (TableRow)row;
        // If the given row was locked by the same transaction, its own consistent row is the older
        // image, so that one is taken instead. The row must be non-null.
        m_consistentRow = m_transID == consistentRow.m_transID ? consistentRow.m_consistentRow : consistentRow;
        
        // avoid linking rows
        if (m_consistentRow != null)
            m_consistentRow.m_consistentRow = null;
    }

    /**
     * Sets a dummy row marked as deleted to consistent entry.
     */
    void setConsistentDummyDeletedRow() {
        m_consistentRow = createDummyDeletedRow();
    }

    /**
     * Sets the indexKey at the indexed position. Extends key array if needed.
     */
    void setIndexKey(int indexId, IndexKey key) {
        if (m_indexKeys == null)
            m_indexKeys = new IndexKey[indexId + 1];
        else if (indexId >= m_indexKeys.length) {
            IndexKey[] copyKeys = new IndexKey[indexId + 1];
            System.arraycopy(m_indexKeys, 0, copyKeys, 0, m_indexKeys.length);
            m_indexKeys = copyKeys;
        }
        m_indexKeys[indexId] = key;
    }
    
    /**
     * Returns the printable representation of this row.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // getKey() must be non-null here, or toString throws.
        sb.append("TableRow: ").append(getKey().toString()).append(rowStateToString(m_rowState));
        return sb.toString();
        } 

    /**
     * Writes this row into stream in database file format.
     */
    public void writeFileEntryToStream(DatabaseOutputStream stream)
      throws IOException {
        // This 13-byte transaction header goes before the column data, in the order
        // createFromStreamWithTransState reads it back.
        stream.writeByte(m_rowState);
        stream.writeInt(m_transListIndex);
        stream.writeLong(m_transID);
        super.writeToStream(stream);
    }
    
}
