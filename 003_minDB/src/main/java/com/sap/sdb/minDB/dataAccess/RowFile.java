/*
 * Table file that stores the rows of one table, located by the table and the .tab extension and
 * backed by the catalog's shared row cache. Reading and writing entries rest on TableFile. This
 * class adds the file version, row and key lookups, a factory for the row cache, and a helper that
 * reads a restart version from a file header without opening a RowFile. The second constructor
 * opens a given file with no cache and with recovery set.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

class RowFile extends TableFile {
    
    private static final int MIN_ENTRY_SIZE = 128;
    private static final int[] MAX_ENTRY_SIZE = { 2048, 8192, 8192};
    private static final long[] MAX_CACHE_SIZE = { 8192L, 65536L, 5242880L};
    private static final String CACHE_NAME = "ROW_CACHE";
    private static final String ROW_FILE_EXTENSION = ".tab";
    private static final int VERSION_ROW_FILE = 2108939010;
    
    RowFile(TableImpl table, boolean isRecovery,
    		boolean isTxnRollback) throws IOException {
    	super(DataFile.getTableFile(table, ROW_FILE_EXTENSION), (table.getCatalog()).getRowCache());
        
    	super.init(table, isRecovery, isTxnRollback);
    }

    RowFile(TableImpl table, File file) throws IOException {
    	super(file, null);
    	super.init(table, true, false);
    }

     int getFileVersion() { 
        return VERSION_ROW_FILE;
    }

    /**
     * Rows are looked up by offset, not by key, so key lookup is refused.
     */
    DatabaseKey getKey(long rowOffset, Console trace) throws IOException { throw new IOException("RowFile.getKey not supported"); }
    
    /**
     * Returns null when no entry is found at the offset.
     */
    DatabaseKey getPrimaryKeyWithoutCaching(long rowOffset, Console trace) throws IOException {
        TableRow row = (TableRow) super.getEntry(rowOffset, false, null, trace);
        return ((row == null) ? null : row.getKey());
    }

    TableRow getRow(TableImpl table, long rowOffset, boolean getFromFile) throws IOException {
	return (TableRow) super.getEntry(rowOffset, getFromFile, table, table.getFileTrace());
    }

    /**
     * The size limits are passed unchanged to TableFileCache.
     */
    static TableFileCache newRowCache(Catalog catalog, int cacheSize) {
    	return new TableFileCache(catalog, cacheSize, MIN_ENTRY_SIZE, MAX_ENTRY_SIZE,
    			MAX_CACHE_SIZE, CACHE_NAME);
    }

    TableFileEntry readEntryFromStream(InStreamWithLargeObj stream) throws IOException {
        return TableRow.createFromStreamWithTransState(stream);
    }

    /**
     * Header layout read here: a leading 4-byte int that is skipped, then the table's data file
     * header checked against this file version, then a long restart version. A missing file and an
     * EOF before the long both give -1, and the stream is closed on every path.
     */
    static long readRestartVersion(TableImpl table, File file,
			Console trace) throws IOException { // returns -1 if no such file
	long readRestartVersion = -1L;	
	if (file.exists()) {
	    DatabaseInputStream dis = DatabaseInputStream.openStream(file);
	    try {
			dis.skipBytes(4); // skip leading int
	    	table.readDataFileHeader(dis, VERSION_ROW_FILE, file, false);
	    	readRestartVersion = dis.readLong(); // restartVersion
            if (trace != null) trace.writeThreadAndLine("READ   " + file.getPath() + " restartVers " +
                    readRestartVersion);
	    } catch (EOFException e) { // empty file
	    	return -1L;
	    }  finally {
	    	dis.close();
	    }
	}
	return readRestartVersion;
    }	

    /**
     * Synchronized so the locate and the one-byte state write run as one step with respect to
     * other synchronized calls on this file.
     */
    synchronized void writeRowState(long rowOffset, byte newState,
    		Console trace) throws IOException {
    	locateAndCheckEntry(rowOffset, trace);
    	super.writeIntoFile(newState);
    }

}
