package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj;
import com.sap.sdb.minDB.util.Console;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;

/**
 * A table object caches the table meta data and contains also a soft reference
 * that allows to remove the table from the memory in a more destructive way
 * for unused tables, if memory is needed and all tables shall be flushed in a 
 * consistent way.
 */
class TableObj 
    implements DatabaseTableObj
{
    private TableCatalog m_tableCatalog;
    private TableName m_tableName;
    private TableImpl m_tableImpl;
    private SoftReference m_tableSoftRef;
    /**
     * Constructs a new table object.
     * @param tableCatalog table catalog of the table
     * @param table new loaded table
     */
    TableObj(TableCatalog tableCatalog, Table table) {
        m_tableCatalog = tableCatalog;
        m_tableName = table.getTableName();
        m_tableImpl = table.getTableImpl();
        // The catalog creates the reference and receives this object as its owner.
        m_tableSoftRef = m_tableCatalog.getNewSoftRef(this, table);
    }
    /** 
     * Ensure that the files are closed and cannot be opened until they will be
     * cleared. The files of the table are cleared by an upper level method
     * of the upper level boot catalog.
     * @throws IOException in case of a close error
     */
    public synchronized void closeAndClearTreeFiles() throws IOException {
        // An unloaded object holds no impl, so there are no tree files to close.
        if (m_tableImpl != null) {
            m_tableImpl.closeAndClearTreeFiles();
        }
    }
    /**
     * Delete table and its files. This table object is assumed to be already deleted
     * in the temporary unique sorted temporary index structure.
     * @param removeTableFileDir indicator to remove empty table file directory
     * @throws IOException in case of a close or delete error
     */
    public synchronized void deleteFiles(boolean removeTableFileDir) throws IOException {
    	// An unloaded object has no impl. Loading first guarantees that m_tableImpl is non-null
    	// below, because loadTableMetaData either sets it or throws.
    	if (m_tableImpl == null) { 
    	    // this fills the table object for the close 
    		loadTableMetaData();
    	}
		m_tableImpl.deleteFiles(removeTableFileDir);
    }
    /**
     * Flush the table data and the table meta data files and optionally close and unload 
     * this table object. The unload is done only when no cached tree file is open or
     * the cached tree file changes
     * and need not to be flushed at this point of time. 
     * Remove table object references to unload the metadata. 
     * @param mustFlushCachedTrees all cached trees will be flushed 
     * @param mustUnload unload table from memory if all tree files are closed
     * @throws IOException in case of a close error
     */
    synchronized void flushTable(boolean mustFlushCachedTrees, boolean mustUnload) 
            throws IOException 
    {
        if (m_tableImpl != null) {
            boolean alreadyUnloaded = m_tableImpl.flushMetaDataAndFiles(mustFlushCachedTrees, mustUnload);
            // References are dropped only when cached trees were flushed and the impl reports that
            // it is unloaded. Otherwise the object stays loaded even if true was returned.
            if (mustFlushCachedTrees && alreadyUnloaded) {
                Console fileTrace = m_tableImpl.getFileTrace();
                if (fileTrace != null) {
                    fileTrace.writeThreadAndLine("unload " + m_tableName.toString());
                }
                // Once this is null, getRemarks reports "unloaded" and the next getTable reloads
                // from the metadata file.
                m_tableImpl = null;
                m_tableSoftRef = null;
            }
        }
    }
    /* 
     * @see com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj#getDatabaseTableMetaData()
     */
    public synchronized DatabaseTableMetaData getDatabaseTableMetaData() throws SQLException {
        try {
            return getTable();
        } catch (IOException e) {
            throw m_tableCatalog.getMainCatalog().newSQLExceptionCausedByIO(e);
        }
    }
    /* 
     * @see com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj#getDatabaseTableName()
     */
    public DatabaseTableName getDatabaseTableName() {
        return m_tableName;
    }
    /**
     * @see com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj#getRemarks()
     */
    public synchronized String getRemarks() {
        return (m_tableImpl == null) ? "unloaded" : m_tableImpl.getRemarks();
    }
    /* 
     * @see com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj#getSchemaName()
     */
    public String getSchemaName() {
        return m_tableName.getSchema();
    }
    /**
     * Get table with all database table meta data from memory (again) or from the file system. 
     * A table reference is implicitly removed and garbage collected if not used anymore.
     * If the loaded table meta data are released then the table will be re-read with
     * all its meta data again from the file system.
     * @return table with meta data ready for DSL functions
     * @throws IOException in case or a file system error
     */
    synchronized Table getTable() throws IOException {
        // The soft reference is null after an unload, or it returns null once the garbage
        // collector has cleared it. In both cases the metadata is rebuilt.
        Table table = (m_tableSoftRef == null) ? null : (Table)m_tableSoftRef.get();
        if (table == null) {
            table = loadTableMetaData();
        }
        return table;
    }
    /**
     * Get path to the files of this table.
     * @return path to the files
     */
    private File getTableFolder() {
        // for local tables the table name is the file (or folder) name
        String tableFileId = m_tableName.getSchema() + File.separator + m_tableName.getIdentifier();
        return new File(m_tableCatalog.getMainCatalog().getDatabaseFolder(), tableFileId);
    }
    /* 
     * @see com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj#getTableIdentifier()
     */
    public String getTableIdentifier() {
        return m_tableName.getIdentifier();
    }
    /**
     * @return  the name of the table.
     */
    TableName getTableName() {
        return m_tableName;
    }
    /**
     * @return soft reference to the extended table object with meta data
     */
    SoftReference getTableSoftRef() {
        return m_tableSoftRef;
    }
    /**
     * Load table meta data from a file and store the table with all other meta data 
     * file description into the table object.
     * @return table meta data
     * @throws IOException in case of file error
     */
    private Table loadTableMetaData() throws IOException {
        Table table = null;
        // The implementation is still held but its Table wrapper was collected. The existing impl
        // is wrapped again without reading any file.
        if (m_tableImpl != null) {
            // table meta data are loaded 
            table = new Table(m_tableImpl);
        } else {       
            // table meta data are not yet loaded
            Catalog mainCatalog = m_tableCatalog.getMainCatalog();
            Console ioTrace = mainCatalog.getIOTrace();
    	    if (ioTrace != null) {
    	        ioTrace.writeThreadAndLine("reload " + m_tableName.toString());
    	    }
            // load table meta data from file system
    	    String tableMetaDataFileIdentifier = m_tableName.getIdentifier() + ".cat";
            table = TableImpl.createFromMetaDataFile(
                mainCatalog.getDatabaseFolder(), m_tableCatalog, 
                this.getTableFolder(), tableMetaDataFileIdentifier, ioTrace);
            m_tableImpl = table.getTableImpl();
        }
        // store wrapper in soft reference
        m_tableSoftRef = m_tableCatalog.getNewSoftRef(this, table);
        return table;
    }
    /**
     * Set a new name for a table, which is used in case of a rename.
     * @param newName new table name
     */
    void setTableName(TableName newName) {
        // Later reloads use the new name for both the folder and the .cat file name.
        m_tableName = newName;
    }
    /**
     * Try to release the table from the memory. This can only be done if the
     * soft reference of the table meta data is already freed.
     * @throws IOException in case of an I/O error while closing the files
     */
    synchronized void tryReleaseTable() throws IOException {
        // This runs only when the object still holds a reference whose Table was already
        // collected. Cached trees are flushed, but no unload is requested.
        if ((m_tableSoftRef != null) && (m_tableSoftRef.get() == null)) {
            flushTable(true, false);
        }
    }
}
