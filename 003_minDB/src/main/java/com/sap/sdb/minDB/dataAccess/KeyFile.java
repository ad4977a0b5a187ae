/*
 * Stores one entry per row in a file with the ".key" extension: the row's primary key with its
 * RowOffsets. Entries are cached in the catalog's shared key cache. writeKeyEntry adds an entry
 * and returns its offset, and later calls use that offset to read the key or the offsets, or to
 * rewrite the offsets in place.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class KeyFile extends TableFile
{
    /**
     * These sizing constants are passed unchanged to TableFileCache by newKeyCache.
     */
    private static final int        MIN_ENTRY_SIZE   = 32;
    private static final int[]      MAX_ENTRY_SIZE   = {  256,  1024,  1024};
    private static final long[]     MAX_CACHE_SIZE   = {16384,262144,5242880};

    private static final String     CACHE_NAME = "KEY_CACHE";
    private static final String     KEY_FILE_EXTENSION = ".key";
    private static final int        VERSION_KEY_FILE = 0x7db3dc01;

    KeyFile(final TableImpl table, final boolean isNewFile, final boolean rebuildFile)
    throws IOException
    {
        super(DataFile.getTableFile(table, KEY_FILE_EXTENSION), table.getCatalog().getKeyCache());

        super.init(table, isNewFile, rebuildFile);
    }
    
    int getFileVersion()
    {
        return VERSION_KEY_FILE;
    }

    /**
     * Returns null when no entry exists at the offset.
     */
    synchronized DatabaseKey getKey(final long recordOffset, final Console trace) throws IOException
    {
    	KeyFileEntry entry =(KeyFileEntry)super.getEntry(recordOffset, true, null, trace);
    	return (entry == null) ? null : entry.getPrimaryKey();
    }
    
    /**
     * A cache hit returns the cached entry's RowOffsets object. On a miss, the file is positioned
     * at the record and only the offsets are read, not the whole entry.
     */
    synchronized RowOffsets getRowOffsets(final long recordOffset, final Console trace) throws IOException
    {
        final Long key = new Long(recordOffset);
        final KeyFileEntry entry = (KeyFileEntry)super.getCache().getEntry(this, key, trace);
        
        if (entry != null) {
            return entry.getRowOffsets();
        }
        else {
            super.locateAndCheckEntry(recordOffset, trace);
            
            return new RowOffsets(super.getFile());
        }
    }
    
    static TableFileCache newKeyCache(final Catalog catalog, final int numInstances)
    {
        return new TableFileCache(
        		catalog, 
        		numInstances, 
        		MIN_ENTRY_SIZE, 
        		MAX_ENTRY_SIZE, 
        		MAX_CACHE_SIZE, 
        		CACHE_NAME
        	);
    }

    TableFileEntry readEntryFromStream(final InStreamWithLargeObj input) throws IOException
    {
        return KeyFileEntry.createFromStream(input);
    }

    /**
     * The cached entry, if present, is updated as well as the file, so that later cache hits match
     * what is on disk.
     */
    synchronized void replaceRowOffsets(
    		final long recordOffset, 
    		final RowOffsets rowOffsets, 
    		final Console trace
    )
    throws IOException
    {
        final Long key = new Long(recordOffset);
        final KeyFileEntry entry = (KeyFileEntry)super.getCache().getEntry(this, key, trace);
        
        if (entry != null) {
            entry.setRowOffsets(rowOffsets);
        }
        super.locateAndCheckEntry(recordOffset, trace);
        
        if (trace != null) {
            trace.writeThreadAndLine("WRITE  " + super.getFilename() + "/" + recordOffset + ": " + rowOffsets.toString());
        }
        
        super.writeIntoFile(rowOffsets);
    }
    
    /**
     * Offset -1 tells writeEntry to place a new entry; the offset it chose is returned for later
     * lookups.
     */
    long writeKeyEntry(final DatabaseKey key, final RowOffsets rowOffsets, final Console trace)
    throws  IOException
    {
        return super.writeEntry(-1, new KeyFileEntry(rowOffsets, key), true, trace);
    }
}
