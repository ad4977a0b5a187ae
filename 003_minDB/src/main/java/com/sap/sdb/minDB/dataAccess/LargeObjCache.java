package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.InputBinaryStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Class LargeObjCache.
 * This class provides a data cache for large objects 
 */
public class LargeObjCache extends DataCacheEntryList {

    private HashMap m_map;                 // cache entries sorted by object IDs
    private int m_defaultCacheType;        // cache type determining max. cache size and max. object size
    
    
    private static final int MIN_ENTRY_SIZE = 512;             // size limit to cache LargeObjFile entries
    private static final int[] MAX_ENTRY_SIZE = {2*1024, 
                                                 8*1024,       // size limits to cache LargeObjFile entries for different cache types
                                                32*1024
                                                };
    /**
     * Both arrays are indexed by the cache type, which must be 0, 1 or 2. For example, type 2
     * caches objects up to 32768 bytes in a cache of 5242880 bytes.
     */
    private static final long[] MAX_CACHE_SIZE = {8 * 1024, 
                                                 32 * 1024,    // size limits of entire large object cache for different cache types
                                               5 * 1024 *1024
                                                 };
    private static final String CACHE_NAME = "LARGE_OBJECT_CACHE";

    
    /**
	 * Constructor.
     * @param catalog catalog of the database instance
     * @param defaultCacheType cache type determining the max. cache size and max. entry size
	 */
	LargeObjCache(Catalog catalog, int defaultCacheType) {
        super(catalog, MIN_ENTRY_SIZE, MAX_ENTRY_SIZE[defaultCacheType], MAX_CACHE_SIZE[defaultCacheType], CACHE_NAME);
        m_defaultCacheType = defaultCacheType;
        m_map = new HashMap();
    }

    
    
    /** Clears the entire cache
     */
    synchronized void clearCache() {
        m_map.clear();
        super.resetEntryList();
    }

 

   /** Gets the content of a large object, which typically is a byte array or a string read from 
     * the large object file. The content is taken from the cache if available, otherwise it is 
     * read from the file.
     * @param lobFile the large object file descriptor
     * @param addEntry true if a file that is read from the file system should be entered into the cache
     * @param trace internal trace
     * @return the contents of the large object
     * @throws IOException if the large object file cannot be read
     */
    Object getLargeObj(LargeObjFile lobFile, boolean addEntry, Console trace) throws IOException {
        Object contents = null;
        synchronized (this) {    // synchronize the internal data entries
            Object o = m_map.get(lobFile.getID());
            DataCacheEntry entry = (DataCacheEntry)o;
            if (entry == null) {
                super.noticeEntryNotFound();
            }
            else {
                contents = entry.getContents();
                // An entry without contents counts as a miss and is dropped so it is not found
                // again.
                if (contents == null) {
                    removeEntry(entry, trace);
                    super.noticeEntryNotFound();
                }
                else {
                    super.rechainToTop(entry);
                    if (trace != null)
                        trace.writeThreadAndLine("<- get " + lobFile.getTableImpl().getTableIdentifier() + "_" + lobFile.getID() + " from " + CACHE_NAME + "; len " + entry.getEntrySize());
                }
            }
        }
        
        // The file is read outside the lock so that a slow read does not block other threads. As a
        // result, two threads can read the same object and both insert it.
        if (contents == null) {                  // read file into a byte array or string
            contents = lobFile.readContentsFromFile();
        
            if (contents != null && addEntry)
                insertLargeObj(lobFile, contents);
        }
        
        return contents;
    }
        
    
    
        
    


    
    /** Inserts a large object entry into the cache.
     * @param lobFile the large object file descriptor
     * @param contents the contents of the large object
     */
    synchronized void insertLargeObj(LargeObjFile lobFile, Object contents) {
        Long id = lobFile.getID();
        // Another thread may have inserted the same object after its own read. The older entry is
        // replaced, so the map and the entry list hold one entry per ID.
        DataCacheEntry entry = (DataCacheEntry)m_map.get(id);
        if (entry != null)          // did thread cross ?
            removeEntry(entry, null);
        
        // Only strings and byte arrays are cached. Any older entry was already removed above, so
        // passing a stream never leaves stale contents behind.
        if (contents instanceof InputBinaryStream)
            return;
        
        // The limit is checked against the file size, which includes header and trailer, not
        // against the length of the contents.
        long entrySize = lobFile.getFileSize();
        if (entrySize > super.getMaxEntrySize())
            return;
        
        entry = new DataCacheEntry(id, contents, entrySize);
        super.insertIntoList(entry, null);
        m_map.put(id, entry);
    }


    

    

    /** Removes an entry from the cache.
     * @param entry entry to be removed
     * @param trace internal trace
     */
    void removeEntry(DataCacheEntry entry, Console trace) {
        // This method is not synchronized itself; the callers shown hold the lock on this cache.
        super.removeFromList(entry);
        m_map.remove(entry.getID());
    }
    
    
    

    /** Removes all entries of a large object from the cache
     * @param id id of the large object
     */
    synchronized void removeLargeObj(Long id) {
        DataCacheEntry entry = (DataCacheEntry)m_map.remove(id);
        if (entry != null)
            super.removeFromList(entry);
    }
    
     
    
    /** Sets the maximum cache size to its default values.
     * @throws SQLException
     */
    public synchronized void setDefaultSize() throws SQLException {
        super.setDefaultCache(MIN_ENTRY_SIZE, MAX_ENTRY_SIZE[m_defaultCacheType], MAX_CACHE_SIZE[m_defaultCacheType]);
    }

    
}
