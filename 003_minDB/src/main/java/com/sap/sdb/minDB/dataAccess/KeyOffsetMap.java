package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/** 
 * Class KeyOffsetMap.
 * This class provides functions to manage mapping between keys and the offsets of
 * the keys contained in the key file. An internal tree map is used to provide fast access to the entries.
 */
class KeyOffsetMap {

    private HashMap m_initTreeMap = null;              // cache for quick access during initialization of TreeMap
    private TreeMap m_keyOffsetMap;                    // map to manage positions within the key file
    private TableFile m_keyFile;                       // file to access keys
    private Console m_trace = null;                    // trace
    private IOException m_exception;                   // set when a key cannot be read during a map operation

    private static final int VERSION_MAP_FILE = 2108939521;

    final static String MAP_FILE_EXTENSION = ".map";


    
    /**
	 * Constructor.
     * @param keyFile table file on which the key offset map should be based
	 */
    KeyOffsetMap(TableFile keyFile) {
        m_keyOffsetMap = new TreeMap();
        m_keyFile = keyFile;
        m_exception = null;
    }

    
    
    /** Checks if an IOException occurred in a previous function call and throws it.
     * @throws IOException
     */
    private void checkException() throws IOException {
        // The exception is cleared before it is thrown, so one read failure is reported once, by
        // the first map operation that checks.
        if (m_exception != null) {
            IOException e = m_exception;
            m_exception = null;
            throw e;
        }
    }
    
    
    

    /** Deletes the map file 
     * @param table table of which the map file should be deleted
     * @throws IOException
     */
    void dropMapFile(TableImpl table) throws IOException {
        File f = getMapFile(table);
        if (f.exists())
            DataFile.dropFile(f, m_trace);
    }
   
    
    
    
    /** Returns an iterator defined on the key offsets in the map.
     * @param trace internal trace or null if no trace is wanted
     * @return iterator defined on key offsets
     */
    Iterator getIterator(Console trace) {
    	m_trace = trace;
        return m_keyOffsetMap.values().iterator();
    }



    /** Returns an iterator on the offsets (positions of keys in the key file) whose keys are greater 
     * than or equal to a given key. This method is called to provide the fastest approach to read 
     * keys inside a given range. 
     * @param key key for which greater or equal keys should be provided. null returns all offsets
     * @param trace internal trace or null if no trace is wanted
     * @return iterator defined on key offsets greater or equal to searched key, or all offsets if key is null 
     * @throws IOException if key file cannot be accessed
     */
    Iterator getIteratorGreaterEqual(DatabaseKey key, Console trace) throws IOException {
    	if (key == null)
    		return getIterator(trace);
    	
    	// The trace must be set before the map is touched, because reading keys during comparisons
    	// uses it.
    	m_trace = trace;
        // The tail map is a view backed by this map, so later puts and removes show up through the
        // returned iterator.
        SortedMap rangeMap = m_keyOffsetMap.tailMap(new KeyCompareWithOffset(key));
        Iterator iter = rangeMap.values().iterator();
        checkException();
        return iter;
    }



    /** Gets the offset of a given key in the key file
     * @param key key to be searched in the key offset map
     * @return offset of the key, -1 if the key is not found in the key offset map
     * @throws IOException if a key entry cannot be read from the key file
     */
    long getKeyOffset(DatabaseKey key) throws IOException {
    	KeyOffsetMapEntry entry = (KeyOffsetMapEntry)m_keyOffsetMap.get(new KeyCompareWithOffset(key));
        checkException();
        return entry == null ? -1 : entry.m_keyFileOffset;
    }
    
    
    

    /** Returns the map file to a given table. The file trace of the table is taken over.
     * @param table table on which the map file should be created
     * @return the map file
     * @throws IOException if key file cannot be accessed
     */
    private File getMapFile(TableImpl table) throws IOException {
        // Side effect: later key reads of this map use the table's file trace.
        m_trace = table.getFileTrace();
    	return DataFile.getAuxFileOrNormalFile(
                        table.getTableFolder(), m_keyFile.getFilename() + MAP_FILE_EXTENSION, m_trace);
    }
    
    
    
    

    /** Determines the offset of the next key from an iterator return from methods getIterator 
     * or getIteratorGreaterEqual 
     * @param iter iterator defined on the key offset map
     * @return next offset if it exists
     */
    long nextKeyOffset(Iterator iter) {
        // The iterator throws NoSuchElementException when exhausted, so check hasNext first.
        return ((KeyOffsetMapEntry)iter.next()).m_keyFileOffset; 
    }


    

    /** Prints the content of the key offset map
     * @param trace trace to print on
     * @param header header line to print before the content
     */
    void printContents(Console trace, String header) {
        trace.writeLineFeedAndLine("   " + header);
        // getIterator also resets the stored trace to null, so key reads are not traced until
        // another call sets the trace again.
        Iterator iter = getIterator(null);
        int cnt = 0;
        while (iter.hasNext()) {
        	cnt++;
            trace.writeLine("      offset " + cnt + ": " + nextKeyOffset(iter));
        }
        if (cnt == 0)
        	trace.writeLine("      <empty>");
    } 
    
    
    
    
    
	/**
	 * Puts the offset of a key in the key file into the key offset map.
     * @param keyOffset offset of the new key
     * @param trace internal trace or null if no trace is wanted
     * @return the previous value associated with key, or null if there was no mapping for key. A null return can also indicate that the map previously associated null with key.
     * @throws IOException if key file cannot be accessed
	 */
	Object putKeyOffset(long keyOffset, Console trace) throws IOException {
    	m_trace = trace;
        KeyOffsetMapEntry entry = new KeyOffsetMapEntry(keyOffset);
    	// If an equal key is already present, TreeMap keeps the stored key object and replaces
    	// only the value. Lookups and iterators then yield the new offset, and the old entry is
    	// returned.
    	Object obj = m_keyOffsetMap.put(entry, entry);
        checkException();
        return obj;
	}

    
    

    /** Tries to initialize the key offset map with the contents of the map file. The map file contains
     * the offsets of keys in the key file in the order of the TreeMap. For this order only the offsets need 
     * to be written into the file, which reduces the size of the file compared to materializing keys.
     * The stamp value of the key file is saved together with the map file. If this does
     * not match the given stamp value, the map file is outdated and will not be used.
     * @param table table of which the map file should be read
     * @param stamp stamp value of the key file
     * @return true if initialization could be done
     * @throws IOException if the file cannot be read
     */
    boolean readFromFile(TableImpl table, long stamp) throws IOException {
        File mapFile = getMapFile(table);

        if (! mapFile.exists())    // no map file -> no initialization
            return false; 
            
        DatabaseInputStream dis = DatabaseInputStream.openStream(mapFile);
        try {
            table.readDataFileHeader(dis, VERSION_MAP_FILE, mapFile, true);

            // An outdated map file is rejected before any entry is put, so the map is left as it
            // was.
            if (stamp != dis.readLong())       // map file from previous version => do not use it
                return false; 

            int entryCount = dis.readInt();
            m_initTreeMap = new HashMap(entryCount);             // cache for initialization
            for (int i=0; i<entryCount; i++) {
                long offset = dis.readLong();
                // The rank must be cached before the put, since the put compares the new entry
                // through this cache.
                m_initTreeMap.put(new Long(offset), new Long(i));
                putKeyOffset(offset, m_trace);
            }
            
            // The trailing version marker confirms that the file was written to the end.
            DataFile.getVersionFromStream(dis, VERSION_MAP_FILE, "end key map", mapFile);
            return true;
        }
        catch (EOFException eof) {
            // A truncated file can end in the middle of the entries, so partially loaded offsets
            // are dropped.
            m_keyOffsetMap.clear();  // reset map since it may be filled partially
            return false;   // file incomplete
        }
        finally {
        	// Cleared even on failure, so later comparisons read the real keys again.
        	m_initTreeMap = null;     // initialization is over
        	dis.close();
        }
    }


	

    /**
     * Removes the entry associated with a given key from the key offset map.
     * @param key key that should be removed from the key offset map
     * @param trace internal trace or null if no trace is wanted
     * @return the offset in the key file which was removed or -1 if no offset value was contained in the 
     * offset map
     * @throws IOException if key file cannot be accessed
     */
    long removeKeyOffset(DatabaseKey key, Console trace) throws IOException {
    	m_trace = trace;
        KeyOffsetMapEntry entry = (KeyOffsetMapEntry)m_keyOffsetMap.remove(new KeyCompareWithOffset(key));
        checkException();
        return entry == null ? -1 : entry.m_keyFileOffset;
    }


    
    
    /** Determines the size of the key offset map, i.e. number of contained entries.
     * @return number of entries in the map
     */
    int size() {
        return m_keyOffsetMap.size();
    }
 
    
   
 
    /** Writes the map to a file in the file system. 
     * The stamp value of the key file is saved together with the map file. 
     * If this does not match the stamp value at the next initialization, the map file 
     * is outdated and will not be used.
     * @param table tables of which the map file should be written
     * @param stamp stamp value of the key file
	 * @throws IOException if the file cannot be written
     */
    void writeIntoFile(TableImpl table, long stamp) throws IOException {
    	m_trace = table.getFileTrace();
    	String filename = m_keyFile.getFilename() + MAP_FILE_EXTENSION;
    	// The previous map file is kept under an auxiliary name while the new one is written. It
    	// is dropped only after the new file is closed.
    	File mapFile = DataFile.renameIntoAuxFileAndGetNewFile(table.getTableFolder(), filename, m_trace);
        
        DatabaseOutputStream dos = DatabaseOutputStream.openTableStream(mapFile, m_trace);
        try {
    	table.writeDataFileHeader(dos, VERSION_MAP_FILE);
        dos.writeLong(stamp);
        // Layout: data file header, stamp, entry count, one long offset per entry in key order,
        // trailing version marker. readFromFile reads the same order.
        dos.writeInt(m_keyOffsetMap.size());
        
        for (Iterator iter=m_keyOffsetMap.values().iterator(); iter.hasNext(); ) {
            KeyOffsetMapEntry entry = (KeyOffsetMapEntry)iter.next();
            dos.writeLong(entry.m_keyFileOffset);
        }
        
        dos.writeInt(VERSION_MAP_FILE);
        }
        finally {
            dos.close();
        }
        
        DataFile.dropAuxFile(table.getTableFolder(), filename, m_trace);
    }
    
    
    
    
    
    
    
    
    /**
	 * Class KeyOffsetMapEntry.<br/> 
	 * <br/>
	 * This class manages the entries in the tree map used to manage key
	 * positions. A separate class is necessary since there may be at most
	 * one entry for a certain key in the map. Therefore the compare function 
	 * is defined on the key value corresponding to the offset of the entry. 
	 * <br/><br/>
	 */
	class KeyOffsetMapEntry implements Comparable {
       
        long m_keyFileOffset;         // offset in the key file where the key value is located
    
        

        /**
         * Constructor.
         *
         * @param keyOffset offset of key in the key file
         */
        KeyOffsetMapEntry(long keyOffset) {
            m_keyFileOffset = keyOffset;
        }
        
       
        
        /** Compare another entry to the key of this entry. 
         *  During initialization the order from the map file is used instead of the keys.
         *
         * @param o entry to which this entry should be compared
         * @return negative if the key of this entry is smaller, zero if the keys of both entries are
         *         equal and positive int if the other object is smaller
         */
        public int compareTo(Object o) {
            if (this == o)
                return 0;
                
            // While the map is loaded from the map file, entries are ordered by their rank in that
            // file instead of by key, so no key has to be read from the key file. This only works
            // because the file was written in TreeMap order. For example, offsets 500, 120, 900
            // read in that order get ranks 0, 1, 2, so 120 sorts after 500.
            if (m_initTreeMap != null) {    // use cache to compare offsets directly
                Long offset1 = (Long)m_initTreeMap.get(new Long(m_keyFileOffset));
                Long offset2 = (Long)m_initTreeMap.get(new Long(((KeyOffsetMapEntry)o).m_keyFileOffset));
                return offset1.compareTo(offset2);
            }
            	
            DatabaseKey key = getKey();
            DatabaseKey compKey = ((KeyOffsetMapEntry)o).getKey();

            // A key that could not be read sorts first (-2) or last (2) so that the comparison
            // still returns. The recorded exception marks the result as unusable.
            return key == null ? -2 : (compKey == null ? 2 : key.compareTo(compKey));
        }


        
        /**
		 * Reads the key for this entry from the key file.
		 * @return the key reading from the key file
		 */
		private DatabaseKey getKey() {
        	try {
        		return m_keyFile.getKey(m_keyFileOffset, m_trace); 
            }
            catch (IOException e) {
                // compareTo cannot throw IOException, so the failure is only recorded here. The
                // map operation finishes with an arbitrary order, and the caller rethrows the
                // failure through checkException.
                m_exception = e;
            	return null;
            }
		}
    }
        
        
            

    
    /**
	 * Class KeyCompareWithOffset.<br/> 
	 * <br/>
	 * This class is used to compare keys of the table when managing the positions
     * of the keys in the key file
	 * <br/><br/>
	 */
	class KeyCompareWithOffset implements Comparable {

        private DatabaseKey m_key;
        
        
		/**
		 * Constructor.
		 *
		 * @param key key to be compared
		 */
		KeyCompareWithOffset(DatabaseKey key) {
            m_key = key;
        }
        
		
        
        /** Compares the key of this entry to the key from another entry.
         *
         * @param o entry to which this entry should be compared
         */
        public int compareTo(Object o) {
            if (this == o)
                return 0;
            
            // A search key is compared against stored entries, so only the stored side is read
            // from the key file. The caller's key is used as given.
            DatabaseKey compKey = o instanceof KeyOffsetMapEntry ? ((KeyOffsetMapEntry)o).getKey() : ((KeyCompareWithOffset)o).m_key;
            return compKey == null ? 2 : (m_key == compKey ? 0 : m_key.compareTo(compKey));
        }
        
    }

}
