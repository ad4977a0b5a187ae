/*
 * Implements an index tree on disk: an IndexFile holds the entries (index key, primary key and
 * deleted-row data) and a KeyOffsetMap maps each key to its entry's file offset. A lookup goes
 * from key to offset to entry, then to the live row in the table's primary tree, or to a dummy row
 * for a deleted entry. Both fields stay null until createNewFiles, loadTree or resetIndexTree
 * runs, and most methods use them directly. The inner iterator walks offsets in the map's order
 * and skips entries that resolve to no row.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.util.Iterator;

public class IndexTreeCached implements TableTree
{
    private TableImpl       m_table;
    private IndexTable      m_indexTable;
    
    /**
     * A null map means nothing is loaded; closeAndClear, flushTree, getRowCount and loadTree test
     * this field.
     */
    private KeyOffsetMap    m_offsetMap;
    private IndexFile       m_indexFile;

    /**
     * Opens nothing; the file and the map are created only by createNewFiles, loadTree or
     * resetIndexTree.
     */
    IndexTreeCached(final TableImpl table, final IndexTable indexTable)
    {
        m_table       = table;
        m_indexTable  = indexTable;
        m_indexFile   = null;
        m_offsetMap   = null;
    }
    
	/**
	 * The file is closed only when the map is loaded. Afterwards both fields are null, so the tree
	 * must be created, loaded or reset again before use.
	 */
	public void closeAndClear() throws IOException {
		if (m_offsetMap != null) {
			m_indexFile.closeFile(m_table.getFileTrace());
		}

		m_indexFile = null;
		m_offsetMap = null;
	}
 
    /**
     * getKeyOffset returns -1 for an absent key.
     */
    public boolean containsIndexEntry(final DatabaseKey keyInfo) throws IOException
    {
        return m_offsetMap.getKeyOffset(keyInfo) != -1;
    }

    /**
     * Marks the table updated and pairs a fresh index file with an empty offset map.
     */
    public void createNewFiles() throws IOException
    {
        m_table.markTableUpdated();
        m_indexFile  = new IndexFile(m_table, m_indexTable, true, false);
        m_offsetMap  = new KeyOffsetMap(m_indexFile);
    }
    
    /**
     * Does nothing when no file is open; otherwise removes the map file and the index file and
     * drops both references.
     */
    public void dropTree() throws IOException
    {
        if (m_indexFile != null) {
            m_table.markTableUpdated();
            m_offsetMap.dropMapFile(m_table);
            m_indexFile.dropFile(m_table.getFileTrace());
            m_indexFile = null;
            m_offsetMap = null;
        }
    }
    
    public DatabaseKey findPrimaryKey(final DatabaseKey indexKey) throws IOException
    {
        final IndexFileEntry entry = getEntry(indexKey);
        
        if (entry == null || entry.isDeletedAndDummy()) {
            return null;
        }
        else {
            return entry.getPrimaryKey();
        }
    }
    
    public DatabaseTableRow findRow(final DatabaseKey indexKey) throws IOException
    {
        final IndexFileEntry entry = getEntry(indexKey);
        
        return getRow(entry);
    }
    
    /**
     * The file is closed and the map written with the same version that loadTree later compares.
     * emptyFile also drops both references. newVersion is returned even when nothing was loaded.
     */
    public long flushTree(final boolean emptyFile,final long newVersion) throws IOException
    {
        if (m_offsetMap != null) {
            m_indexFile.closeFile(newVersion, m_table.getFileTrace());
            m_offsetMap.writeIntoFile(m_table, newVersion);
            
            if (emptyFile) {
                m_indexFile = null;
                m_offsetMap = null;
            }
        }

        return newVersion;
    }
    
    /**
     * -1 from the map means the key is absent, so no file read happens.
     */
    private IndexFileEntry getEntry(final DatabaseKey indexKey) throws IOException
    {
        final long offset = m_offsetMap.getKeyOffset(indexKey);
        if (offset == -1) { // key not found
            return null;
        }
        
        return (IndexFileEntry)m_indexFile.getEntry(offset, true, null, m_table.getFileTrace());
    }
    
    public DatabaseIterator getIterator() throws IOException
    {
        return new IndexPersistentIterator(m_offsetMap.getIterator(m_table.getFileTrace()));
    }

    public DatabaseIterator getIteratorGreaterEqual(final DatabaseKey fromKey) throws IOException
    {
        return new IndexPersistentIterator(m_offsetMap.getIteratorGreaterEqual(fromKey, m_table.getFileTrace()));
    }
    
    /**
     * -1 when no index file is open.
     */
    long getRestartVersion()
    {
        return (m_indexFile == null) ? -1 : m_indexFile.getRestartVersion();
    }
    
    /**
     * Yields null for a missing entry, a dummy row for a deleted entry, and otherwise the row
     * found in the primary tree by the entry's primary key.
     */
    private DatabaseTableRow getRow(final IndexFileEntry entry) throws IOException
    {
        if (entry == null) {
            return null;
        }
        
        if (entry.isDeletedAndDummy()) {
        	// deleted entry: build a dummy index row from the entry
        	final TableRow rowData = new TableRow();
        	rowData.initDummyIndexRow(m_indexTable.getIndexNumber(),entry.getIndexKey(), entry.getTransListIndex(),entry.getTransID());
        	return rowData;
        }
        return m_table.getPrimaryTree().findRow(entry.getPrimaryKey());
    }

    public int getRowCount()
    {
    	return (m_offsetMap == null) ? 0 : m_offsetMap.size();
    }

	/**
	 * Opens the index file and reads the offset map if not loaded yet.
	 * @param      ltVersion   the expected restart version
	 * @return     the version, or -1 if the index file is not available or outdated
	 */
	public long loadTree(final long ltVersion) throws IOException {

		// When the map is already loaded, ltVersion is returned without checking. On a mismatch
		// the fields stay set, and IndexTable.loadIndexTable then calls closeAndClear.
		if (m_offsetMap == null) {
			m_indexFile = new IndexFile(m_table, m_indexTable, false, false);
			m_offsetMap = new KeyOffsetMap(m_indexFile);

			// readFromFile runs only when the versions match. Example: with ltVersion 7 and a file
			// stamped 6, the result is -1 without reading the map.
			if ((m_indexFile.getRestartVersion() != ltVersion) || (!m_offsetMap.readFromFile(m_table, ltVersion))) {
				return -1; // index file not available or outdated
			}
		}

		return ltVersion;
	}

    /**
     * The old offset, or -1 for a new key, is passed to writeIndexEntry. Example: an entry at 100
     * rewritten in place returns 100 and the map is untouched; a move to 340 removes the old
     * mapping and adds 340.
     */
    public void putIndexEntry(
    		final IndexKey indexKey, 
    		final TableRow row) throws IOException{

    	Console trace = m_table.getFileTrace();
    	final long oldOffset = m_offsetMap.getKeyOffset(indexKey);
        final long keyOffset = m_indexFile.writeIndexEntry(oldOffset,indexKey, row, trace);

        if (keyOffset != oldOffset) { // offset changed
            if (oldOffset != -1) {
                m_offsetMap.removeKeyOffset(indexKey,trace);
            }
            m_offsetMap.putKeyOffset(keyOffset,trace);
        }
    }

    /**
     * An index tree holds no primary rows, so this always fails.
     */
    public void putPrimaryRow(final TableRow row, final boolean isUpdate) throws IOException
    {
        throw new IOException("IndexTreeCached.putPrimaryRow not supported");
    }
    
    public void printContents(final Console trace, final String treeName)
    {
        m_offsetMap.printContents(trace, treeName + "OffsetMap");
        m_indexFile.printContents(trace, treeName + "File");
    }
    
    /**
     * The entry is removed from the map first, and the offset it returned is deleted from the
     * file; an absent key touches no file data.
     */
    public TableRow removeRow(final DatabaseKey indexKey) throws IOException
    {
    	Console trace = m_table.getFileTrace();
        final long keyOffset = m_offsetMap.removeKeyOffset(indexKey,trace);

        if (keyOffset != -1) {
            m_indexFile.deleteEntry(keyOffset, trace);
        }
        
        return null; //not in-memory-tree
    }
    
	/**
	 * Resets the open file, or opens one with the fourth constructor argument set to true, unlike
	 * createNewFiles and loadTree. An empty map follows either way.
	 */
	void resetIndexTree() throws IOException {
		
		if (m_indexFile == null) 
			m_indexFile = new IndexFile(m_table, m_indexTable, false, true);
		else
			m_indexFile.resetFile(m_table, m_table.getFileTrace());
		
		m_offsetMap = new KeyOffsetMap(m_indexFile);
		m_table.markTableUpdated();
	}
    
    private class IndexPersistentIterator implements DatabaseIterator
    {
        private Iterator                m_offsetIter;
        private DatabaseTableRow        m_currRow;
        private Console       			m_trace;

        IndexPersistentIterator(final Iterator offsetIter) throws IOException
        {
            m_offsetIter = offsetIter;
            m_trace      = m_table.getFileTrace();
            // One row is fetched ahead, so hasNext is correct before the first call to next.
            nextEntry();   
        }

        public void close()
        {
            m_currRow = null;
        }

        public boolean hasNext()
        {
            return m_currRow != null;
        }
        
        /**
         * Returns null instead of throwing once the entries are used up.
         */
        public DatabaseTableRow next() throws IOException
        {
            final DatabaseTableRow currRow = m_currRow;
            
            if (currRow != null) {
                nextEntry();
            }

            return currRow;
        }
        
        /**
         * Keeps reading offsets until an entry yields a row; entries whose primary row cannot be
         * found are skipped.
         */
        private void nextEntry() throws IOException
        {
            m_currRow = null;
            
            while (m_currRow == null && m_offsetIter.hasNext()) {
                final long keyOffset = m_offsetMap.nextKeyOffset(m_offsetIter);
                final IndexFileEntry entry = (IndexFileEntry)m_indexFile.getEntry(keyOffset, false, null, m_trace);
                
                m_currRow = getRow(entry);
            }
        }
    }
}
