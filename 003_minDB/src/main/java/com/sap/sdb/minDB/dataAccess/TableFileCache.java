/*
 * Caches decoded table file entries in a two-level map from TableFile to a map of Long file
 * offsets to cache records, while the inherited list keeps the records in most-recently-used order
 * and holds the size limits. Every insert or removal updates both the map and the list, so they
 * hold the same records, and a per-file map is dropped once it is empty. TableFile calls getEntry
 * before reading from disk, putEntry after a read or write, and removeEntry or removeFileEntries
 * when entries move, are deleted or the file closes.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.util.Console;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *	Cache management for files implementing database tables (= table files)
 */
class TableFileCache extends DataCacheEntryList {

    // stored for later restoration by setDefaultSize()
    private int m_defaultMaxEntries;
    private int m_defaultMaxEntrySize;
    private long m_defaultMaxCacheSize;

    /**
     * Inner maps are created on the first put for a file, so a file with no cached entries has no
     * key here.
     */
    private HashMap m_fileMap;	// map for fast access from TableFile to corresponding entry

    TableFileCache(
	Catalog catalog, 
        int fileTypeIndex,
	int estimatedEntrySize,
	int[] defaultMaxEntries, 
	long[] defaultMaxCacheSize,
	String cacheName) {
        super(
            catalog,
	    estimatedEntrySize,
	    defaultMaxEntries[fileTypeIndex], 
	    defaultMaxCacheSize[fileTypeIndex],
            cacheName);
        // The per-type max-entries value passed to the superclass is kept here, while
        // m_defaultMaxEntries is derived from the cache size: for example, 1000000 / 200 gives
        // 5000. A zero estimatedEntrySize throws ArithmeticException.
        m_defaultMaxEntrySize = defaultMaxEntries[fileTypeIndex];
        m_defaultMaxCacheSize = defaultMaxCacheSize[fileTypeIndex];
        m_defaultMaxEntries = (int)(m_defaultMaxCacheSize/estimatedEntrySize);
		
	m_fileMap = new HashMap();
    }
	   
    synchronized void clearCache() {
        m_fileMap.clear();
        super.resetEntryList();
    }

    synchronized TableFileEntry getEntry(
            TableFile tableFile, 
            Long tableFileOffset, 
            Console ctrace) {
        TableFileEntry result = null;
        HashMap offsetMap = (HashMap) m_fileMap.get(tableFile);
        if (offsetMap == null) {
            super.noticeEntryNotFound();
        }
        else {
            TableFileCacheEntry cacheEntry = 
                    (TableFileCacheEntry) offsetMap.get(tableFileOffset);
            if (cacheEntry == null) {
                super.noticeEntryNotFound();
            }
            else {
                result = (TableFileEntry) cacheEntry.getContents();
                // A record whose contents are gone is removed, so later lookups miss at once
                // instead of finding it again, and the call counts as a miss.
                if (result == null) {
                    // entry was garbage collected
                    removeEntry(cacheEntry, ctrace);
                    super.noticeEntryNotFound();
                }
                else {
                    // entry found and still existing
                    super.rechainToTop(cacheEntry);	// push on top of MRU chain
                    if (ctrace != null) {
                        writeVerbose(ctrace, "<- get ", cacheEntry);
                    }
                }
            }
        }
        return result;
    }


    synchronized void putEntry(
	TableFile tableFile, 
        Long tableFileOffset,
        TableFileEntry entry, 
	long entryLen,
        Console ctrace) {
        // An entry over the size limit is not cached, and any copy already cached at this offset
        // is dropped, so a later get cannot return the old contents.
        if (entryLen > super.getMaxEntrySize()) {
            // entry too long for cache; remove it or keep old version
            removeEntry(tableFile, tableFileOffset, ctrace);
        }
        else {
            TableFileCacheEntry newEntry = 
                    new TableFileCacheEntry(tableFile, tableFileOffset, entry, entryLen);
            HashMap offsetMap = (HashMap) m_fileMap.get(tableFile);
            if (offsetMap!=null && offsetMap.containsKey(tableFileOffset)) {
                // replace existing copy with same offset with updated new entry
                removeEntry(newEntry, ctrace);
                offsetMap = (HashMap) m_fileMap.get(tableFile);
            }
            if (offsetMap == null) {
                // no entries yet in this file;  create offset map
                offsetMap = new HashMap();
                m_fileMap.put(tableFile, offsetMap);
            }
            // The list and the map get the same record, so removal through either path finds it.
            super.insertIntoList(newEntry, ctrace);
            offsetMap.put(tableFileOffset, newEntry);
            if (ctrace != null) {
                writeVerbose(ctrace, "-> put ", newEntry);
            }
        }
    }

    
    /**
     * Only TableFileCacheEntry records are accepted; the cast supplies the owning file, so the
     * record can be found in its per-file map.
     */
    void removeEntry(DataCacheEntry entry, Console ctrace) {
	TableFileCacheEntry newEntry = (TableFileCacheEntry) entry;
        removeEntry(newEntry.getFile(), entry.getID(), ctrace);
    }
            
    
    void removeEntry(
            TableFile tableFile, 
            long tableFileOffset, 
            Console ctrace) {
        removeEntry(tableFile, new Long(tableFileOffset), ctrace);
    }

    synchronized void removeEntry(
            TableFile tableFile, 
            Long tableFileId, 
            Console ctrace) {
        HashMap offsetMap = (HashMap) m_fileMap.get(tableFile);
        if (offsetMap != null) {
            // An offset that is not cached is ignored, and no trace line is written.
            DataCacheEntry cacheEntry = (DataCacheEntry) offsetMap.remove(tableFileId);
            if (cacheEntry != null) {
		super.removeFromList(cacheEntry);
                // check whether offset map is now empty and can be removed
                if (offsetMap.isEmpty()) {
                    m_fileMap.remove(tableFile);
                }
                if (ctrace != null) {
                    writeVerbose(ctrace, "-- del ", tableFile, tableFileId, null);
                }
            }
        }
    }

    /**
     * removes all entries for a Table or Index File from the cache
     */
    synchronized void removeFileEntries(TableFile tableFile, Console ctrace) {
        // The trace line is written even when the file has no cached entries.
        if (ctrace != null) {
            writeVerbose(ctrace, "-- del ", tableFile.getFilename() + "/all", null);
        }
        HashMap offsetMap = (HashMap) m_fileMap.get(tableFile);
        if (offsetMap == null) {
            return;
        }
        Collection c = offsetMap.values();
        Iterator i = c.iterator();
        // Records are unlinked from the list one by one, then the whole offset map is dropped at
        // once, so the map is never changed while its values are being iterated.
        while (i.hasNext()) {
            DataCacheEntry cacheEntry = (DataCacheEntry) i.next();
	    super.removeFromList(cacheEntry);
        }
        m_fileMap.remove(tableFile);
    }

    /**
     * resets parameters to user-specified defaults and empties existing cache
     */
    public synchronized void setDefaultSize()
    throws SQLException {
        super.setDefaultCache(
                m_defaultMaxEntries,
                m_defaultMaxEntrySize, 
                m_defaultMaxCacheSize);
    }

    private void writeVerbose(
        Console ctrace, 
        String actionName, 
        TableFileCacheEntry entry) {
        writeVerbose(
            ctrace, actionName,
            entry.getFile(), entry.getID(),
            entry.getContentsToString());
    }

    private void writeVerbose(
        Console ctrace,
	String actionName,
	String fileID,
        String contentsText) {
        // Lines read as the action, file/offset, a space and the cache name, followed by "; " and
        // the contents when given; removals pass null contents.
        String contentsSuffix = contentsText == null ? "" : "; " + contentsText;
        ctrace.writeThreadAndLine(actionName + fileID + " " +
            getCacheName() + contentsSuffix);
	}

    private void writeVerbose(
        Console ctrace,
	String actionName,
	TableFile tableFile, 
        Long tableFileOffset,
        String contentsText) {
        writeVerbose(
	    ctrace,
	    actionName,
	    tableFile.getFilename() + "/" + tableFileOffset, 
	    contentsText);
	}

}
