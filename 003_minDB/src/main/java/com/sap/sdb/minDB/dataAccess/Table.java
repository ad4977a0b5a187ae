/*
 * Table is a thin wrapper: nearly every method forwards to the single TableImpl in m_tableImpl,
 * and passes this where the implementation needs the owning table, as in row copying and insert
 * logging. Its own logic covers three things: after-image logging of replaced rows, marking rows
 * deleted under a row lock, and fixed answers for the remote-table methods. Several interface
 * parameters are accepted but not used: the constant rows of selectRow and
 * getIteratorGreaterEqual, and the select descriptor. Because getSyncObj returns the TableImpl,
 * every Table built around the same impl shares one monitor.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseSelectDesc;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTrigger;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.LinkedList;

public class Table implements DatabaseTable
{
    /**
     * Implementation of the class table.
     */
    private TableImpl m_tableImpl;

    /** nil table version value. */
    static final long NIL_VERSION = -1L;

    /** the table storage types. */
    static final int TAB_IN_MEMORY_READ_ONLY  = 0;
    /**
     * The storage type codes alternate: 0, 2 and 4 are the read-only in-memory, cached and
     * temporary kinds, and 1, 3 and 5 are the matching read-write kinds.
     */
    public  static final int TAB_IN_MEMORY_READ_WRITE = 1;
    static final int TAB_CACHED_READ_ONLY     = 2;
    public  static final int TAB_CACHED_READ_WRITE = 3;
    static final int TAB_TEMPORARY_READ_ONLY  = 4;
    public  static final int TAB_TEMPORARY_READ_WRITE = 5;

    /** Constructor */
    Table() {
        // Starts with an empty implementation, so column and key data must be filled in through
        // the impl before the table can be used.
        m_tableImpl = new TableImpl();
    }

    Table(TableImpl p_tableImpl) {
        // Wraps the given implementation as it is, so this Table and any other holder of
        // p_tableImpl see and change the same state.
        m_tableImpl = p_tableImpl;
    }

    /** Constructor */
    public Table(TableName p_tableName,
		 int       p_storageType,
		 LinkedList    p_colList,
		 LinkedList    p_keyColList) throws SQLException {
	// Column and key list checking is done by TableImpl, and any error it finds reaches the caller
	// as an SQLException.
	m_tableImpl = new TableImpl(p_tableName, p_storageType, p_colList, p_keyColList);
    }

    public Table(TableName p_tableName, int p_storageType, Table p_table) throws SQLException {
	// The new impl is built from the impl of p_table under a new name and storage type; p_table
	// itself is not kept.
	m_tableImpl = new TableImpl(p_tableName, p_storageType, p_table.getTableImpl());
    }

    public void addTrigger(DatabaseTrigger p_trigger) throws IOException, SQLException {
        m_tableImpl.addTrigger(p_trigger);
    }

    public DatabaseLogentry afterImageRowLogging(DatabaseConnection p_connection, DatabaseTableRow p_row) {
        // Temporary tables write no after-image entry, so the caller gets null and nothing is
        // added to the connection.
        if (m_tableImpl.isTemporary()) {
            return null;
        }
        // The casts require p_row to be a TableRow and p_connection a ConnectionImpl; any other
        // implementation fails with ClassCastException.
        ReplaceRowLogentry logentry = new ReplaceRowLogentry(this, (TableRow)p_row, false);
        ((ConnectionImpl)p_connection).addAfterImageLogentry(logentry);

        return logentry;
    }

    public void checkLoaded() throws SQLException {
        m_tableImpl.checkLoaded();
    }

    public void closeAndClearTreeFiles() throws IOException {
        m_tableImpl.closeAndClearTreeFiles();
    }

    /**
     * Has nothing to close because a local table holds no remote connection, which matches
     * isRemote returning false.
     */
    public void closeRemoteConnection() {
    }

    public boolean containsColumn(String p_columnName) {
	return m_tableImpl.containsColumn(p_columnName);
    }

    public void createIndex(String p_indexName, boolean p_unique, LinkedList p_indexKeyColList,
			    LinkedList p_colList) throws IOException, SQLException {
	m_tableImpl.createIndex(p_indexName, p_unique, p_indexKeyColList, p_colList);
    }

    public void deleteFiles(boolean p_removeFromDir) throws IOException {
        m_tableImpl.deleteFiles(p_removeFromDir);
    }

    public void dropIndex(String p_indexName) throws IOException, SQLException {
	m_tableImpl.dropIndex(p_indexName);
    }

    public void dropTrigger(int p_triggerType) throws IOException, SQLException {
        m_tableImpl.dropTrigger(p_triggerType);
    }

    public void ensureTableIsLoaded() throws IOException {
	m_tableImpl.ensureTableIsLoaded();
    }

    public boolean existsIndex() {
	return m_tableImpl.existsIndex();
    }

    public DatabaseTableRow findRow(DatabaseKey p_key) throws IOException {
	return m_tableImpl.findRow(p_key);
    }

    public ColumnDesc getColumnDesc(int p_colNo) throws SQLException {
	return m_tableImpl.getColumnDesc(p_colNo);
    }

    public ColumnDesc[] getColumnDescList() {
	return m_tableImpl.getColumnDescList();
    }

    public int getColumnNo(String p_columnName) throws SQLException {
	return m_tableImpl.getColumnNo(p_columnName);
    }

    public DatabaseTableMetaData getDatabaseTableMetaData() {
        // Returns this same object as its metadata view rather than creating a separate metadata
        // object.
        return (DatabaseTableMetaData)this;
    }

    public DatabaseTableName getDatabaseTableName() {
        return m_tableImpl.getTableName();
    }

    public DatabaseTrigger getDeleteTrigger() {
        return m_tableImpl.getDeleteTrigger();
    }

    public String getIndexName(int p_indexNo) {
	return m_tableImpl.getIndexName(p_indexNo);
    }

    public Enumeration getIndexTableIterator() {
	return m_tableImpl.getIndexTableIterator();
    }

    public DatabaseTrigger getInsertTrigger() {
        return m_tableImpl.getInsertTrigger();
    }

    public DatabaseIterator getIteratorGreaterEqual(DatabaseKey p_key, DatabaseRow[] p_constant) throws IOException {
        // p_constant is dropped, so the iterator position depends only on p_key.
        return m_tableImpl.getIteratorGreaterEqual(p_key);
    }

    public int[] getKeyColumnList() {
	return m_tableImpl.getKeyColumnList();
    }

    public int getKeyColumnNo(int p_keyIndex) {
	return m_tableImpl.getKeyColumnNo(p_keyIndex);
    }

    public int getMaxColNo() {
	return m_tableImpl.getMaxColNo();
    }

    public int getMaxKeyColumns() {
	return m_tableImpl.getMaxKeyColumns();
    }

    public int getMaxNumericColNo() {
	return m_tableImpl.getMaxNumericColNo();
    }

    public int getMaxObjectColNo() {
	return m_tableImpl.getMaxObjectColNo();
    }

    public DatabaseKey getNewKey() {
	return m_tableImpl.getNewKey();
    }

    public DatabaseTableRow getNewRow() {
	return m_tableImpl.getNewRow();
    }

    public DatabaseTableRow getNewRowCopyParam(DatabaseConnection p_connection,
					       DatabaseRow        p_row) throws SQLException {
	// Passes this so that the impl can tie the copied row to this table.
	return m_tableImpl.getNewRowCopyParam(p_connection, this, p_row);
    }

    public String getRemarks() {
	return m_tableImpl.getRemarks();
    }

    public int getRowCount() {
	return m_tableImpl.getRowCount();
    }

    public String getSchemaName() {
        // Reads the schema from the same TableName object that getDatabaseTableName returns, so
        // the two always agree.
        return m_tableImpl.getTableName().getSchema();
    }

    public Object getSyncObj() {
	// Callers lock the impl, not the wrapper, so synchronizing here excludes every Table that
	// wraps the same TableImpl.
	return m_tableImpl;
    }

    public String getTableIdentifier() {
	return m_tableImpl.getTableIdentifier();
    }

    /**
     * Package-private, so code in this package can reach impl operations such as flushing,
     * tree-file setup and backup, which the public interface does not expose.
     */
    TableImpl getTableImpl() {
        return m_tableImpl;
    }

    TableName getTableName() {
	return m_tableImpl.getTableName(); 
    }

    long getTableVersion() {
        return m_tableImpl.getTableVersion();
    }

    public DatabaseTrigger getUpdateTrigger() {
        return m_tableImpl.getUpdateTrigger();
    }

    public DatabaseLogentry insertRowWithLogging(DatabaseConnection p_connection, DatabaseTableRow p_row)
        throws IOException, SQLException {
	// The impl receives this as the owning table, and p_row must be a TableRow.
	return m_tableImpl.insertRowWithLogging(p_connection, this, (TableRow)p_row);
    }

    public boolean isCachedTable() {
	return m_tableImpl.isCachedTable();
    }

    public boolean isReadOnly() {
	return m_tableImpl.isReadOnly();
    }

    public boolean isRemote() {
	// Always false because this class only represents local tables.
	return false;
    }

    public boolean isTemporary() {
	return m_tableImpl.isTemporary();
    }

    public void lockInsert(DatabaseConnection p_connection, boolean p_reuseExistingTable)
        throws IOException, SQLException {
        m_tableImpl.lockInsert(p_connection, p_reuseExistingTable);
    }

    public void lockTable(DatabaseConnection p_connection, boolean nowait) throws SQLException {
	m_tableImpl.lockTable(p_connection, nowait);
    }

    public DatabaseLogentry markRowDeletedWithLogging(DatabaseConnection p_connection, DatabaseTableRow p_row)
        throws IOException {
        TableRow row = (TableRow)p_row;
        // The copy is made before the row is locked or changed, so it holds the row's values
        // before the delete; rows already marked deleted get no copy because the check below
        // rejects them anyway.
        TableRow cpyRow = row.isDeleted() ? null : row.getCopy(true);
	// The deleted flag is checked again after the lock is taken, because another connection may
	// delete the row between the first check and the lock; if the lock fails or the row is already
	// deleted, the method returns null and logs nothing.
	if (row.lock(p_connection, this) && !row.isDeleted()) {
            // The table is flagged as updated before the row is changed, so the change is recorded
            // even when markDeleted then throws.
            m_tableImpl.markTableUpdated();
            Logentry logentry = ((TableRow)p_row).markDeleted(this, cpyRow);
            ((ConnectionImpl)p_connection).addLogentry(logentry);
            // The returned entry has already been added to the connection's log, so the caller
            // must not add it again.
            return logentry;
        }
        return null;
    }

    public void markTableUpdated() throws IOException {
        m_tableImpl.markTableUpdated();
    }

    public boolean prepareRowForInsert(DatabaseConnection p_connection, DatabaseTableRow p_row)
        throws IOException, SQLException {
        return m_tableImpl.prepareRowForInsert(p_connection, p_row);
    }

    public void printTableContents(Console p_output) {
	m_tableImpl.printTableContents(p_output);
    }

    public void removeGarbageIndexRows(int p_indexNo, LinkedList p_rowIndexList) throws IOException {
	m_tableImpl.removeGarbageIndexRows(p_indexNo, p_rowIndexList);
    }

    public DatabaseTableRow removeRow(DatabaseKey p_key, boolean p_requireMVCC) throws IOException {
	return m_tableImpl.removeRow(p_key, p_requireMVCC);
    }

    public void removeStmtHandler(DatabaseStmtHandler p_stmtHandler) {
        m_tableImpl.removeStmtHandler(p_stmtHandler);
    }

    public void replacePersistentRow(DatabaseTableRow p_replaceRow, DatabaseLogentry p_logentry)
        throws IOException {
        m_tableImpl.replacePersistentRow(p_replaceRow, p_logentry);
    }

    public DatabaseTableRow selectRow(DatabaseKey p_key, DatabaseRow[] p_constant) throws IOException {
        // Behaves exactly like findRow; p_constant is ignored here just as in
        // getIteratorGreaterEqual.
        return m_tableImpl.findRow(p_key);
    }

    public void setReadOnly(boolean p_readOnly) {
	m_tableImpl.setReadOnly(p_readOnly);
    }

    /**
     * Does nothing, so any descriptor passed in has no effect on row lookup or iteration.
     */
    public void setSelectDesc(DatabaseSelectDesc p_selectDesc) {
    }

    public void updateRowIndexEntries(DatabaseConnection p_connection, DatabaseTableRow p_row)
        throws IOException, SQLException {
	// Casts p_row to TableRow before handing it to the impl, so other row implementations fail
	// here.
	m_tableImpl.updateRowIndexEntries(p_connection, (TableRow)p_row);
    }
}
