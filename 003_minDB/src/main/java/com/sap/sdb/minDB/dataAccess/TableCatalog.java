package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Catalog of tables keyed by table name. Non-temporary Tables are stored wrapped in a TableObj,
 * temporary Tables are stored directly, and any other DatabaseTableObj is kept as passed. Soft
 * references let a TableObj drop its Table once it is no longer strongly referenced.
 */
class TableCatalog {

    /** The Main Catalog object. */
    private Catalog       m_mainCatalog;

    /** Map of all tables by table name. */
    private HashMap       m_tableMap;
    /** Lookup-table for soft references of template table objects. */
    private Hashtable     m_softRefMap;
    /** Reference processing queue for lazy template table initialization. */
    private ReferenceQueue m_queueUnusedRef;

    /**
     * Constructor
     */
    TableCatalog(Catalog p_mainCatalog) {
        m_mainCatalog   = p_mainCatalog;
        m_tableMap      = new HashMap();
        m_softRefMap    = new Hashtable();
        // The garbage collector enqueues soft references here after clearing them;
        // tryReleaseTables drains the queue.
        m_queueUnusedRef= new ReferenceQueue();
    }

    /**
     * Clears all stored tables.
     */
    synchronized void clear() {
        m_tableMap.clear();
        m_softRefMap.clear();
        // A new queue is used, so references created before clear() sit on the old queue and are
        // never polled. Their map entries are gone anyway.
        m_queueUnusedRef = new ReferenceQueue();
    }

    /**
     * Closes the files of all tables.
     */
    synchronized void closeAndClearAllTableFiles() throws IOException {
        Iterator iter = m_tableMap.values().iterator();

        while (iter.hasNext()) {
            DatabaseTableObj tab = (DatabaseTableObj)iter.next();
            tab.closeAndClearTreeFiles();
        }
    }

    /**
     * Returns whether the specified table is already created.
     */
    synchronized boolean existsTable(DatabaseTableName p_tableName) {
        return m_tableMap.containsKey(p_tableName);
    }

    /**
     * Flushes all tables.
     */
    synchronized void flushAllTables(boolean p_force, boolean p_callFSync) throws IOException {
        Iterator iter = m_tableMap.values().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();

            // Only TableObj and Table entries are flushed; entries of any other kind are skipped.
            if (obj instanceof TableObj) {
                ((TableObj)obj).flushTable(p_force, p_callFSync);
            } else if (obj instanceof Table) {
                ((Table)obj).getTableImpl().flushMetaDataAndFiles(p_force, p_callFSync);
            }
        }
    }

    /**
     * Returns the main catalog.
     */
    Catalog getMainCatalog()
    {
	return m_mainCatalog;
    }

    /**
     * Creates and adds a new soft reference to a table instance.
     */
    SoftReference getNewSoftRef(TableObj p_tabObj, Table p_tab) {
        // Not synchronized on the catalog. It relies on Hashtable's own locking. The reference is
        // the map key, so a cleared and enqueued reference leads back to its TableObj.
        SoftReference ref = new SoftReference(p_tab, m_queueUnusedRef);
        m_softRefMap.put(ref, p_tabObj);
        return ref;
    }

    /**
     * Returns a list of table objects matching the specified schema name and table identifier.
     * A criterion is ignored if the corresponding "any" flag is set.
     */
    synchronized LinkedList getQualifiedTableList(boolean p_anySchema, boolean p_anyIdentifier,
                String p_schemaName, String p_tableIdentifier) {
        LinkedList toList = new LinkedList();
        if (m_tableMap.size() < 1) {
            return toList;
        }

        Iterator iter = m_tableMap.values().iterator();
        while (iter.hasNext()) {
            DatabaseTableObj tab = (DatabaseTableObj)iter.next();
            // With both "any" flags set, every table is returned.
            if ((p_anySchema || tab.getSchemaName().equals(p_schemaName))
                && (p_anyIdentifier || tab.getTableIdentifier().equals(p_tableIdentifier))) {
                toList.add(tab);
            }
        }

        return toList;
    }

    /**
     * Returns the table returned from the specified table object.
     * The specified statement handler is set on the returned table.
     */
    Table getTable(DatabaseTableName p_tblName, DatabaseStmtHandler p_stmtHandler) throws IOException {
        // Returns null for an unknown name or an entry that is neither TableObj nor Table.
        Table tab = null;
        DatabaseTableObj tabObj = getTableObj(p_tblName);
        if (tabObj != null) {
            if (tabObj instanceof TableObj) {
                // Locks the TableObj so fetching the Table and setting the handler happen as one
                // step relative to renameTable, which holds the same lock.
                synchronized (tabObj) {
                    tab = ((TableObj)tabObj).getTable();
                    tab.getTableImpl().setStmtHandler(p_stmtHandler);
                }
            } else if (tabObj instanceof Table) {
                tab = (Table)tabObj;
                tab.getTableImpl().setStmtHandler(p_stmtHandler);
            }
        }

        return tab;
    }

    /**
     * Returns the number of tables in the catalog.
     */
    synchronized int getTableCount()
    {
	return m_tableMap.size();
    }

    /**
     * Returns the table meta data for the specified table name.
     */
    DatabaseTableMetaData getTableMetaData(DatabaseTableName p_tableName) throws SQLException {
        DatabaseTableObj tabObj = getTableObj(p_tableName);
        if (tabObj == null) {
            return null;
        } else {
            return tabObj.getDatabaseTableMetaData();
        }
    }

    /**
     * Returns the table object for the specified table name.
     */
    synchronized DatabaseTableObj getTableObj(DatabaseTableName p_tableName) {
        return (DatabaseTableObj)m_tableMap.get(p_tableName);
    }

    /**
     * Inserts a table into the catalog. If the passed table instance is not a temporary table,
     * a template table object will be generated and inserted into the table map.
     */
    void insertTable(DatabaseTableMetaData p_tab) {
        // The TableObj is built outside the catalog lock. put() silently replaces any existing
        // entry with the same name.
        Object tabObj = p_tab;
        if (p_tab instanceof Table && !((Table)p_tab).isTemporary()) {
            tabObj = new TableObj(this, (Table)p_tab);
        }

        synchronized (this) {
            m_tableMap.put(p_tab.getDatabaseTableName(), tabObj);
        }
    }

    /**
     * Inserts a new table into the catalog map and creates the table files.
     *
     * @param p_catalogDir the database catalog directory file
     * @param p_newTab the new table instance
     * @param p_writeToDisk passed on to the creation of the tree files
     */
    void insertTableAndInitFiles(File p_catalogDir, Table p_newTab, boolean p_writeToDisk)
        throws IOException {

        TableImpl tabImpl = p_newTab.getTableImpl();
        // Order matters: the catalog reference is set before the files are created, and the table
        // is inserted last. If file creation throws, the table never becomes visible in the map.
        tabImpl.initCatalogReference(p_catalogDir, this);
        tabImpl.createTreeFiles(p_writeToDisk);
        insertTable(p_newTab);
    }

    /**
     * Reads a table list from the table files in the specified schema directory. The matching table
     * meta data files (*.cat) are read into memory and the corresponding table objects are added to
     * this catalog.
     */
    void readSchemaTableFiles(File p_catalogDir, String p_schemaName) throws IOException {
        File schemaDir = new File(p_catalogDir, p_schemaName);
        // A missing schema folder means the schema has no tables. A path that exists but is not a
        // folder is an error.
        if (!schemaDir.exists()) {
            return;
        } else if (!schemaDir.isDirectory()) {
            throw new IOException("Folder not accessible: " + schemaDir.getAbsolutePath());
        }

        File[] tabFileArray = schemaDir.listFiles();
        for (int i = 0; i < tabFileArray.length; ++i) {
            // Each entry must be a table folder. Any plain file aborts the read, and tables
            // already inserted stay in the map.
            if (!tabFileArray[i].isDirectory()) {
                throw new IOException("Folder not accessible: " + schemaDir.getAbsolutePath());
            }

            // locate the first table meta data file
            String[] tabFileList = tabFileArray[i].list();
            String tabFile = null;
            // Only the first ".cat" file in the listing is used. A folder without one is skipped.
            for (int n = 0; tabFile == null && n < tabFileList.length; ++n) {
                if (tabFileList[n].endsWith(".cat")) {
                    tabFile = tabFileList[n];
                }
            }

            if (tabFile != null) {
                // strip a leading '~' from the file name
                if (tabFile.startsWith("~")) {
                    // Example: "~T1.cat" becomes "T1.cat".
                    tabFile = tabFile.substring(1);
                }

                // A meta data file that ends early (EOFException) skips just that table; other
                // IOExceptions abort the read.
                try {
                    DatabaseTableMetaData tab = TableImpl.createFromMetaDataFile(
                                                     p_catalogDir, this, tabFileArray[i], tabFile, m_mainCatalog.getIOTrace());
                    insertTable(tab);
                } catch (EOFException ex) {
                    // the table is skipped
                }
            }
        }
    }

    /**
     * Clears the catalog and reloads the tables from the backup stream.
     */
    synchronized void recoverTablesFromBackup(File p_catalogDir, InStreamWithLargeObj p_backupStream)
        throws IOException {

        // The catalog is cleared first, so if reading fails partway, only the tables read so far
        // remain. The stream layout is a table count followed by that many table records, as
        // written by writeBackup.
        clear();
        int tblCount = p_backupStream.readInt();
        for (int i = 0; i < tblCount; ++i) {
            DatabaseTableMetaData tblMetaData = TableImpl.recoverFromBackup(p_catalogDir, this, p_backupStream);
            insertTable(tblMetaData);
        }
    }

    /**
     * Removes a remote table.
     * @return true, if the table could be removed
     */
    synchronized boolean removeRemoteTable(DatabaseTableName p_tabDesc) {
        // Remove-then-put under the lock leaves TableObj and Table entries in place; only entries
        // of other kinds are removed.
        DatabaseTableObj tabObj = (DatabaseTableObj)m_tableMap.remove(p_tabDesc);
        if (tabObj == null) {
            return false;
        } else if (tabObj instanceof TableObj || tabObj instanceof Table) {
            m_tableMap.put(p_tabDesc, tabObj);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes all tables of the specified schema and closes their files.
     */
    synchronized void removeSchemaDependentTables(String p_schemaName) throws IOException {
        if (m_tableMap.size() < 1) {
            return;
        }

        Iterator iter = m_tableMap.values().iterator();
        // Names are collected and removed after the loop, because removing while iterating the
        // values view would throw ConcurrentModificationException.
        LinkedList dependentList = new LinkedList();

        while (iter.hasNext()) {
            DatabaseTableObj tabObj = (DatabaseTableObj)iter.next();
            if (!tabObj.getSchemaName().equals(p_schemaName)) {
                continue;
            }

            dependentList.add(tabObj.getDatabaseTableName());
            tryRemoveSoftRefFromMap(tabObj);
            tabObj.closeAndClearTreeFiles();
        }

        if (dependentList.size() > 0) {
            iter = dependentList.iterator();
            while (iter.hasNext()) {
                m_tableMap.remove(iter.next());
            }
        }
    }

    /**
     * Removes the table from the table map and also deletes all table files.
     */
    synchronized boolean removeTableAndFiles(DatabaseTableName p_tabName) throws IOException {
        DatabaseTableObj tabObj = (DatabaseTableObj)m_tableMap.remove(p_tabName);
        if (tabObj == null) {
            return false;
        } else if (tabObj instanceof TableObj || tabObj instanceof Table) {
            tryRemoveSoftRefFromMap(tabObj);
            if (m_mainCatalog.isAfterImageLogging()) {
                // With after-image logging, the drop is logged before any file is deleted.
                Logentry logentry = DropCreateLogentry.newDropTableLogentry(p_tabName);
                m_mainCatalog.writeDataDefLogentry(logentry);
            }

            tabObj.deleteFiles(m_mainCatalog.isAfterImageLogging());
            return true;
        } else {
            // Entries that are neither TableObj nor Table are put back, and false is returned.
            m_tableMap.put(p_tabName, tabObj);
            return false;
        }
    }

    /**
     * Renames a table of the specified schema.
     */
    synchronized void renameTable(File p_catalogDir, String p_schemaName, String p_oldName, String p_newName)
        throws IOException, SQLException {

        TableName oldTableName = new TableName(p_schemaName, p_oldName);
        TableName newTableName = new TableName(p_schemaName, p_newName);
        // The duplicate check comes first, so no state changes when the target name is taken.
        if (m_tableMap.containsKey(newTableName)) {
            throw newTableName.getExceptionDuplicateTable();
        }

        // the table must already be in the map
        DatabaseTableObj tabObj = getTableObj(oldTableName);
        if (tabObj == null || !(tabObj instanceof TableObj || tabObj instanceof Table)) {
            throw oldTableName.getNotFoundException();
        }

        // Same lock as getTable, so no handler can be set on the Table while it is renamed.
        synchronized (tabObj) {
            Table tab = (tabObj instanceof TableObj) ? ((TableObj)tabObj).getTable() : (Table)tabObj;

            // Files are closed and the old entry is removed before rename. If rename throws, the
            // table is left out of the map under either name.
            tab.closeAndClearTreeFiles();
            m_tableMap.remove(oldTableName);

            TableImpl tabImpl = tab.getTableImpl();
            tabImpl.rename(p_catalogDir, newTableName);
            if (tabObj instanceof TableObj) {
                ((TableObj)tabObj).setTableName(newTableName);
            }

            m_tableMap.put(newTableName, tabObj);
            if (m_mainCatalog.isAfterImageLogging()) {
                RenameTableLogentry logentry = new RenameTableLogentry(
                    p_schemaName, p_oldName, p_newName, tab.getTableVersion());
                m_mainCatalog.writeDataDefLogentry(logentry);
            }
        }
    }

    /**
     * Checks all soft references and tries to release template table objects without Table instance.
     */
    void tryReleaseTables() throws IOException {
        // Drains every cleared reference. A reference whose entry was already removed by
        // tryRemoveSoftRefFromMap maps to null and is skipped.
        Reference ref = m_queueUnusedRef.poll();

        while (ref != null) {
            TableObj tabObj = (TableObj)m_softRefMap.remove(ref);
            if (tabObj != null) {
                tabObj.tryReleaseTable();
            }
            ref = m_queueUnusedRef.poll();
        }
    }

    /**
     * Removes the soft reference lookup table entry of the specified table object.
     */
    private void tryRemoveSoftRefFromMap(DatabaseTableObj p_tabObj) {
        if (p_tabObj instanceof TableObj) {
            SoftReference ref = ((TableObj)p_tabObj).getTableSoftRef();
            if (ref != null) {
                m_softRefMap.remove(ref);
            }
        }
    }

    /**
     * Writes the meta data of all catalog tables (and their indices) to the specified stream.
     */
    synchronized void writeBackup(DatabaseOutputStream p_outStream) throws IOException {
        // Two passes are needed because the count is written before the records. Both passes skip
        // entries other than TableObj and Table, so the count matches the records. Example: 3
        // local tables and 1 other entry write a count of 3 followed by 3 records.
        int countTables = 0;

        // count the tables to be written
        Iterator iter = m_tableMap.values().iterator();
        while (iter.hasNext()) {
            DatabaseTableObj obj = (DatabaseTableObj)iter.next();
            if (obj instanceof TableObj || obj instanceof Table) {
                ++countTables;
            }
        }

        p_outStream.writeInt(countTables);

        // write table meta data
        if (countTables > 0) {
            iter = m_tableMap.values().iterator();
            while (iter.hasNext()) {
                Table tab = null;
                DatabaseTableObj obj = (DatabaseTableObj)iter.next();
                if (obj instanceof TableObj) {
                    tab = ((TableObj)obj).getTable();
                } else if (obj instanceof Table) {
                    tab = (Table)obj;
                }

                if (tab != null) {
                    tab.getTableImpl().writeBackup(p_outStream);
                }
            }
        }
    }
}
