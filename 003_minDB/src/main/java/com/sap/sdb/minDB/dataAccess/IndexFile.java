/*
 * Keeps the entries of one index of a table in a separate file and uses the catalog's shared index
 * cache. Each entry is addressed by a table row number. writeIndexEntry wraps an IndexKey and its
 * TableRow into an IndexFileEntry and stores it. getKey reads an entry back and returns only its
 * IndexKey. readEntryFromStream decodes entries with the owning IndexTable, so that decoded keys
 * get that index's uniqueness, index number and sort directions.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

//Index file related to an index table and storing the primary keys

class IndexFile extends TableFile {

    private IndexTable                      m_indexTable;

    // Initialization data:
    private static final int                MIN_ENTRY_SIZE  =     32;

    /**
     * Each of these arrays and the entry-size minimum are passed as a set to TableFileCache
     * through newIndexCache.
     */
    private static final int[]              MAX_ENTRY_SIZE  =
        { 256, 1024, 1024 };

    private static final long[]             MAX_CACHE_SIZE  =
        { 8192L,   128L * 1024L,   5 * 1024L * 1024L };

    private static final String             CACHE_NAME      = "INDEX_CACHE";


    private static final String             INDEX_FILE_EXTENSION    = ".idx";
    private static final int                VERSION_INDEX_FILE      = 2109004289;


// --------------------------------------------------------------- IndexFile

    IndexFile(TableImpl table,
            IndexTable   indexTable,
            boolean      mustExist,
            boolean      isNewTable )
    throws IOException
    {
        // For index number 2 the suffix passed to DataFile.getTableFile is "_2.idx", so every
        // index of a table gets its own file name.
        super(DataFile.getTableFile(
                table,
                "_" + indexTable.getIndexNumber() + INDEX_FILE_EXTENSION),
                table.getCatalog().getIndexCache());

        // Assigned before super.init, so readEntryFromStream has an index table from then on.
        this.m_indexTable = indexTable;

        super.init(table, mustExist, isNewTable);
    }


    int getFileVersion() {
        return VERSION_INDEX_FILE;
    }


// --------------------------------------------------------------- getKey

    DatabaseKey getKey(long tableRowNumber, Console console)
    throws IOException
    {
        IndexFileEntry fileEntry =
            (IndexFileEntry) super.getEntry(tableRowNumber, true, null, console);
        // A null entry from getEntry yields a null key instead of an exception.
        if (fileEntry == null) {
            return null;
        } else {
            return fileEntry.getIndexKey( );
        }
    }


// --------------------------------------------------------------- init

    static TableFileCache newIndexCache(Catalog catalog, int idleTime) {
        return new TableFileCache(catalog,
                                  idleTime,
                                  MIN_ENTRY_SIZE,
                                  MAX_ENTRY_SIZE,
                                  MAX_CACHE_SIZE,
                                  CACHE_NAME);
    }


// --------------------------------------------------------------- implemented / overridden methods

    TableFileEntry readEntryFromStream(InStreamWithLargeObj in)
    throws IOException
    {
        // The IndexTable supplies the unique flag, index number, column count and column
        // directions that the stream itself does not carry.
        return IndexFileEntry.createFromStream(in,m_indexTable);
    }


    long writeIndexEntry(long                   tableRowNumber,
            IndexKey               indexKey,
            TableRow               row,
            Console                console)
    throws IOException
    {
        // Returns the long result of writeEntry unchanged.
        return super.writeEntry(tableRowNumber,
                     new IndexFileEntry(indexKey, row),
                     true,
                     console);
    }

}
