package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

/** 
 * A logentry representing an update for a file of the given table.
 */
class TableFileUpdLogentry extends Logentry {
    private TableName m_tableName;
    private static final int VERSION_FILE_UPD_LOGENTRY = 2109083649;
    /**
     * Constructor for an empty new table file update logentry.
     */
    TableFileUpdLogentry() {
        m_tableName = null;
    }
    /** 
     * Construct new table file update logentry.
     * @param tableName table name
     */
    TableFileUpdLogentry(TableName tableName) {
        m_tableName = tableName;
    }
    /**
     * Print table name to the console with a given string.
     * @param console console
     * @param text string
     */
    void printContents(Console console, String text) {
        // m_tableName is null after the no-argument constructor until readFromStream has run.
        console.writeLineFeedAndLine("   " + text + " TableFileUpdLogentry " + m_tableName.toString());
    }
    /**
     * Read file update logentry from a stream.
     * @param dbStream database stream
     * @throws IOException in case of read error
     */
    void readFromStream(DatabaseInputStream dbStream) throws IOException {
        // Reads must follow the order writeToStream uses: a version marker, the table name, then
        // the same marker again. A marker that does not match in either place is handed to
        // getVersionFromStream.
        DataFile.getVersionFromStream(dbStream, VERSION_FILE_UPD_LOGENTRY, "table file upd logentry", null);
        m_tableName = TableName.createFromStream(dbStream);
        DataFile.getVersionFromStream(dbStream, VERSION_FILE_UPD_LOGENTRY, "end table file upd logentry", null);
    }
    /** 
     * Redo logentry. If the primary tree of the given table is cached, it
     * will be re-created from the backup file.
     * @param mainCatalog the main catalog
     * @param ioTrace the I/O tracer
     * @throws IOException in case of an I/O error
     */
    void redo(Catalog mainCatalog, Console ioTrace) throws IOException {
        Table table = (Table)mainCatalog.getTable(m_tableName);
        // A table that is no longer in the catalog at redo time is skipped without an error.
        if (table == null) {
            return;
        }
        TableTree tableTree = table.getTableImpl().getPrimaryTree();
        // Only a cached primary tree is rebuilt from the backup file. Other tree kinds are left as
        // they are.
        if (tableTree instanceof TableTreeCached) {
            TableTreeCached tableTreeCached = (TableTreeCached) tableTree;
            tableTreeCached.recreateFromBackupTabFile(mainCatalog.getIOTrace());
        }
    }
    /**
     * Write table file log entry. The log entry contains the table name (schema.name).
     * @param dbStream data base output stream
     * @throws IOException in case of a write error
     */
    void writeToStream(DatabaseOutputStream dbStream) throws IOException {
        // logentry type of a table file update
        dbStream.writeByte(LOGENTRY_TABLE_FILE_UPD);
        dbStream.writeInt(VERSION_FILE_UPD_LOGENTRY);
        // Only the schema and identifier are written. The catalog name is not persisted, so a redo
        // reads back a name with an empty catalog.
        m_tableName.writeToStream(dbStream);
        dbStream.writeInt(VERSION_FILE_UPD_LOGENTRY);
    }
}
