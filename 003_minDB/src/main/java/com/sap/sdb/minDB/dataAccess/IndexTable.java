/*
 * Maintains one secondary index of a table: it turns each row's values in the chosen columns into
 * an IndexKey and keeps key-to-row entries in a TableTree. The tree is an IndexTreeCached, which
 * is backed by files, when the table is cached, and a TableTreeInMemory otherwise. initIndexTree
 * creates the tree lazily from createIndexTree or loadIndexTable, and most other methods use
 * m_indexTree directly, so one of those two must run first. Unique indexes reject a key whose
 * existing row is live or is locked by another transaction. Metadata is persisted by a matching
 * pair of stream read and write methods.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

public class IndexTable implements DatabaseIndex
{
    private boolean             m_isUnique;         //unique index?
    private int                 m_indexNo;          //number of this index
    /**
     * Maps an index column position, starting at 1, to the table's column number; slot 0 holds -1
     * and every lookup starts at 1.
     */
    private int[]               m_indexColNoList;   //public index: not 0
    /**
     * Ascending flag for each index column, stored at the same positions as m_indexColNoList, with
     * a placeholder in slot 0.
     */
    private boolean[]           m_isColAscList;
    private String              m_indexName;

    //derived fields

    private TableTree           m_indexTree 		= null;

    /**
     * Leaves the index empty, with no index number; readMetaDataFromStream is expected to fill the
     * fields afterwards.
     */
    IndexTable()
    {
        m_isUnique       	= false;
        m_indexNo        	= DatabaseIndex.NIL_INDEX_NO;
        m_indexColNoList 	= null;
        m_isColAscList   	= null;
        m_indexName      	= null;
    }
    
    /**
     * colNameList and colIsAscList are read in step, so colIsAscList needs at least as many
     * Boolean entries as there are names. Example: for names (B, A) with ascending flags (false,
     * true), where getColumnNo returns 4 for B and 2 for A, the arrays become {-1, 4, 2} and
     * {false, false, true}.
     */
    IndexTable(final TableImpl    table, 
    		   final String        indexName, 
    		   final int           indexNo,
    		   final boolean       isUnique, 
    		   final LinkedList    colNameList, 
    		   final LinkedList    colIsAscList)
    throws SQLException, IOException
    {
        m_isUnique   		= isUnique;
        m_indexName  		= indexName;
        m_indexNo    		= indexNo;

        int numCol          = colNameList.size();
        // one extra slot at position 0 in front of the index columns
        m_indexColNoList 	= new int[numCol + 1];
        m_isColAscList   	= new boolean[numCol + 1];

		// Placeholder values only; getIndexColumnNo, getRowColumnNo and isAscending never read
		// slot 0.
		m_indexColNoList[0] = -1;
		m_isColAscList[0] 	= false;
        
        int              colNo = 0;
        Iterator         colNameIter = colNameList.iterator();
        Iterator         colIsAscIterator = colIsAscList.iterator();
        
        while (colNameIter.hasNext()) {
            ++colNo;
            final String columnName = (String) colNameIter.next();
            m_indexColNoList[colNo] = table.getColumnNo(columnName);
            m_isColAscList[colNo]   = ((Boolean) colIsAscIterator.next()).booleanValue();
            
            // The column number is already stored when the type is checked, but the exception ends
            // construction, so no half-filled index is returned to the caller.
            final byte colType = table.getColumnDesc(m_indexColNoList[colNo]).getColumnType();
            
            if (colType == ColumnType.IS_BLOB || colType == ColumnType.IS_CLOB) {
                throw ErrorMsg.newSQLException(
                		"Invalid column type: " + 
                		ColumnType.getTypeName(colType) + 
                		" of index column " + 
                		columnName, 
                		-7009);
            }
        }
    }
    
    /**
     * Builds the key from the row's current values and stores it on the row without touching the
     * tree; insertIndexRow later reuses that stored key.
     */
    void addIndexKeyToRow(final DatabaseConnection    conn, 
    		              final TableImpl 			  table, 
    		              final TableRow              row) 
    throws  IOException, 
    		SQLException
    {
        final IndexKey indexKey = getNewIndexKeyFromRow(row);
        
        // With a null connection the uniqueness check is skipped entirely, even for a unique
        // index.
        if (m_isUnique && conn != null) {
            checkUniqueIndexKey(conn, table, indexKey);
        }
        
        row.setIndexKey(m_indexNo, indexKey);
    }
 
    /**
     * Looks up the row that already holds indexKey in the tree, so m_indexTree must exist; a
     * missing holder means no conflict.
     */
    private void checkUniqueIndexKey(final DatabaseConnection    conn,
    		                         final TableImpl             table,
    		                         final IndexKey              indexKey)
    throws  IOException,
    		SQLException
    {
        final TableRow duplRow = findIndexRow(indexKey);
        
        if (duplRow != null) {
            /* for uniqueness, do not consider deleted rows except rows member of a transaction hold by another connection */
            if (!duplRow.isDeleted() || duplRow.isLockedByOtherTrans(conn, table)) {
                throw newDuplIndexException(indexKey);
            }
        }
    }
  
    /**
     * Only empties the tree and keeps the m_indexTree reference, so a later createIndexTree reuses
     * the same tree object.
     */
    void closeAndClearMemory() throws IOException
    {
        if (m_indexTree != null) {
            m_indexTree.closeAndClear();
        }
    }
    
    /**
     * Builds the index from every row, with uniqueness enforced. On a duplicate, a cached table
     * drops its new files so no partial index file remains; an in-memory tree keeps the entries
     * added so far.
     */
    void createIndex(final TableImpl table) throws IOException, SQLException
    {
        final IndexKey duplKey = createIndexTree(table, false);

        if (duplKey != null) {
            if (table.isCachedTable()) {
                ((IndexTreeCached)m_indexTree).dropTree();
            }

            throw newDuplIndexException(duplKey);
        }
    }
    
    /**
     * Fills the tree from the table's rows and returns the first conflicting key, or null. With
     * reload, a cached tree is reset, deleted rows are skipped and uniqueness is not checked;
     * without it, new files are created. An in-memory tree is always cleared first. The row
     * iterator is closed in the finally block, including on an early duplicate return.
     */
    IndexKey createIndexTree(final TableImpl table, final boolean reload)
    throws  IOException
    {
        if (m_indexTree == null) {
            initIndexTree(table);
        }

        if (table.isCachedTable()) {
            if (reload) {
                ((IndexTreeCached)m_indexTree).resetIndexTree();
            }
            else {
                m_indexTree.createNewFiles();
            }
        }
        else {
            m_indexTree.closeAndClear();
        }
        
        final DatabaseIterator rowIter = table.getIterator();
        
        try {
            while (rowIter.hasNext()) {
                final TableRow row = (TableRow)rowIter.next();
                /* on reload, skip deleted rows */
                if (reload && row.isDeleted()) {
                    continue;
                }
                
                // A key already stored on the row is kept, so the row and its tree entry share one
                // key object.
                IndexKey indexKey = (IndexKey)row.getKey(m_indexNo);
                if (indexKey == null) { /* index key not yet set on the row */
                    indexKey = getNewIndexKeyFromRow(row);
                }
                
                /* on reload, the unique constraint is not checked */
                if (!reload && m_isUnique) {
                    // A key already in the tree counts as a duplicate only if neither its row nor
                    // this row is deleted. A deleted holder is overwritten by putIndexEntry below;
                    // a deleted row does not replace a live holder.
                    if(m_indexTree.containsIndexEntry(indexKey)){
                    	// Three cases: a live holder and a live row return the duplicate; a live
                    	// holder and a deleted row leave the tree alone; a deleted holder falls
                    	// through and is overwritten below.
                    	TableRow tableRow = findIndexRow(indexKey);
                    	if(!tableRow.isDeleted()){
                    		if(!row.isDeleted()){
                    			return indexKey;
                    		}
                    		// The deleted row still gets its key, so that a later removal or
                    		// update has a key to work with.
                    		row.setIndexKey(m_indexNo, indexKey);
                    		continue;
                    	}
                    }
                }
                
                // Also reached when the existing holder is deleted; putIndexEntry then replaces
                // that entry with this row.
                row.setIndexKey(m_indexNo, indexKey);
                m_indexTree.putIndexEntry(indexKey, row);
            }
            
            return null;
        }
        finally {
            rowIter.close();
        }
    }
    
    /**
     * Only a file-backed tree has files to drop; for an in-memory tree this does nothing.
     */
    void deleteFile() throws IOException
    {
        if (m_indexTree != null && m_indexTree instanceof IndexTreeCached) {
            ((IndexTreeCached)m_indexTree).dropTree();
        }
    }
    
    TableRow findIndexRow(final DatabaseKey keyInfo) throws IOException
    {
        return (TableRow)m_indexTree.findRow(keyInfo);
    }
   
    /**
     * A cached tree reads the primary key straight from its index file entry and yields null for
     * deleted dummy entries; otherwise the key comes from the row that was found.
     */
    DatabaseKey findPrimaryKey(final DatabaseKey keyInfo) throws IOException
    {
        if (m_indexTree instanceof IndexTreeCached) {
        	return ((IndexTreeCached)m_indexTree).findPrimaryKey(keyInfo);
        }
        else {
            final DatabaseTableRow    row = m_indexTree.findRow(keyInfo);
            
            return (row == null) ? null : row.getKey();
        }
    }

    /**
     * Does nothing before a tree exists; otherwise hands on the empty flag and the restart version
     * that loadIndexTable later compares against.
     */
    void flushIndexTable(final boolean emptyTree, final long restartVersion)
    throws  IOException
    {
        if (m_indexTree != null) {
            m_indexTree.flushTree(emptyTree, restartVersion);
        }
    }

    boolean[] getColAscList() 
    {
        return m_isColAscList;
    }

    /**
     * Linear search from position 1. Example: with m_indexColNoList {-1, 4, 2}, column 2 gives 2
     * and column 7 gives -1; the placeholder in slot 0 is never matched.
     */
    public int getIndexColumnNo (final int columnNo)
    {
        for (int i = 1; i<m_indexColNoList.length; ++i) {
            if (m_indexColNoList[i] == columnNo) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * A null or empty start key means a scan over the whole index from its first entry.
     */
    DatabaseIterator getIndexIteratorGreaterEqual(final DatabaseKey fromKey)
    throws  IOException
    {
        if (fromKey == null || ((IndexKey)fromKey).isEmpty()) {
            return m_indexTree.getIterator();
        }
        else {
            return m_indexTree.getIteratorGreaterEqual(fromKey);
        }
    }

    public String getIndexName()
    {
        return m_indexName;
    }

    public int getIndexNumber()
    {
        return m_indexNo;
    }
    
    /**
     * Subtracts the placeholder slot, so an index on two columns returns 2.
     */
    public int getMaxIndexColumns()
    {
        return m_indexColNoList.length - 1;
    }

    /**
     * Produces a key that carries only the index layout and no row values, unlike
     * getNewIndexKeyFromRow.
     */
    public DatabaseKey getNewIndexKey()
    {
        return new IndexKey(m_isUnique, m_indexNo, m_indexColNoList, m_isColAscList);
    }
    
    IndexKey getNewIndexKeyFromRow(final TableRow row)
    {
        return new IndexKey(m_isUnique, m_indexNo, row, m_indexColNoList, m_isColAscList);
    }

    /**
     * Position 0, negative positions and positions past the end all return -1.
     */
    public int getRowColumnNo(final int indexColumnNo)
    {
        if (indexColumnNo > 0 && indexColumnNo < m_indexColNoList.length) {
            return m_indexColNoList[indexColumnNo];
        }
        else {
            return -1;
        }
    }
    /**
     * -1 means no tree has been created yet; a cached tree that is not loaded reports 0.
     */
    public int getRowCount()
    {
        return (m_indexTree == null) ? -1 : m_indexTree.getRowCount();
    }
    
    private void initIndexTree(final TableImpl table)
    {
        if (table.isCachedTable()) {
            m_indexTree = new IndexTreeCached(table, this);
        }
        else {
            m_indexTree = new TableTreeInMemory();
        }
    }
    
    /**
     * No uniqueness check happens here; callers check through addIndexKeyToRow or updateIndexEntry
     * first.
     */
    void insertIndexRow(final TableRow row) throws IOException
    {
        IndexKey indexKey = (IndexKey)row.getKey(m_indexNo);
        if (indexKey == null) { // index key not yet set on the row
            indexKey = getNewIndexKeyFromRow(row);
            row.setIndexKey(m_indexNo, indexKey);
        }

        m_indexTree.putIndexEntry(indexKey, row);
    }
    
    /**
     * Positions outside 1..getMaxIndexColumns() default to ascending.
     */
    public boolean isAscending (final int indexColumnNo)
    {
        if (indexColumnNo > 0 && indexColumnNo < m_indexColNoList.length) {
            return m_isColAscList[indexColumnNo];
        }
        
        return true;
    }
    
    public boolean isUnique()
    {
        return m_isUnique;
    }
 
    /**
     * @param      table    the owning table
     * @param      lastVersion   the expected restart version
     */
    public void loadIndexTable(final TableImpl    table,final long lastVersion)
    throws  IOException
    {
        // The tree may not exist yet when an index is loaded at table open.
        if (m_indexTree == null) {
            initIndexTree(table);
        }
        
        // loadTree returns lastVersion only when the file's restart version matches and the offset
        // map reads correctly. Example: with lastVersion 5 and a file stamped 4, it returns -1, so
        // the files are closed and the index is rebuilt. An in-memory tree is always rebuilt.
        if (m_indexTree instanceof IndexTreeCached) {
            if (m_indexTree.loadTree(lastVersion) == lastVersion) {
                return;
            }
            //not the last version: rebuild
            m_indexTree.closeAndClear();
        }
        /*
        Index file not available or outdated: 
        rebuild the index from the table rows
        */
        createIndexTree(table, true);
    }

    /**
     * The message carries the index name and the key text, with error code
     * RC_DUPLICATE_SECONDARY_KEY.
     */
    private SQLException newDuplIndexException(final DatabaseKey duplKey)
    {
        return ErrorMsg.newSQLException(
        		"Duplicate unique index: " + m_indexName.toString() + 
        		" (" + duplKey.toString() + ')', 
        		ErrorMsg.RC_DUPLICATE_SECONDARY_KEY);
    }
    
    synchronized void printContents(final Console trace)
    {
        trace.writeLineFeedAndLine("   === index " + m_indexName + " (" + getRowCount() + " entries) ===");
        
        if (m_indexTree != null) {
            m_indexTree.printContents(trace, "Index");
        }

        trace.writeLineFeedAndLine("   === end of " + m_indexName + " ===");
    }
   
    /**
     * Fields are read in exactly the order that writeMetaDataToStream writes them; any change must
     * be made to both methods.
     */
    void readMetaDataFromStream(final DatabaseInputStream input) throws IOException
    {
        m_isUnique       = input.readBoolean();
        m_indexNo        = input.readInt();
        m_indexColNoList = input.readIntArray();
        m_isColAscList   = input.readBooleanArray();
        m_indexName      = input.readString();
    }
   
    /**
     * Skipped when there is no tree (-1) or it is empty (0); otherwise each key in the list is
     * removed from the tree.
     */
    void removeGarbageEntries(final LinkedList keyList) throws IOException
    {
        if (getRowCount() > 0) {
            final Iterator iter = keyList.iterator();
                
            while (iter.hasNext()) {
                m_indexTree.removeRow((DatabaseKey)iter.next());
            }
        }
    }

    /**
     * Uses the key stored on the row, not one computed from its current values.
     */
    void removeIndexEntry(final TableRow row) throws IOException
    {
        m_indexTree.removeRow(row.getKey(m_indexNo));
    }

    /**
     * Removes the entry only if it still points to this row's primary key, so an entry now held by
     * another row with an equal index key survives. A null primary key, meaning the key is absent
     * or a deleted dummy, leaves the tree unchanged.
     */
    void removeIndexEntryCheckPrimaryKey(final TableRow row) throws IOException
    {
        final DatabaseKey indexKey = row.getKey(m_indexNo);
        final DatabaseKey primKey  = findPrimaryKey(indexKey);
        
        if (primKey == null) {
            return;
        }
        
        if (primKey.compareTo(row.getKey()) == 0) {
            m_indexTree.removeRow(indexKey);
        }
    }

    /**
     * Keeps the key in the tree but points it at a dummy row built from the row, rather than
     * removing the entry.
     */
    void replaceIndexEntryByDummy(final TableRow row) throws IOException
    {
        m_indexTree.putIndexEntry(
        		(IndexKey)row.getKey(m_indexNo), 
        		row.createDummyIndexRow(m_indexNo));
    }

    /**
     * The old key is the one stored on the row and the new key comes from the row's current
     * values. When they compare equal, nothing changes.
     */
    void updateIndexEntry(
    		final DatabaseConnection    conn, 
    		final TableImpl             table, 
    		final TableRow              row
    )
    throws  IOException, 
    		SQLException
    {
        final IndexKey oldIndexKey = (IndexKey)row.getKey(m_indexNo);
        final IndexKey newIndexKey = getNewIndexKeyFromRow(row);
        
        if (oldIndexKey.compareTo(newIndexKey) == 0) {
            return;
        }
        
        if (m_isUnique) {
            checkUniqueIndexKey(conn, table, newIndexKey);
        }
        
        // The old entry is turned into a dummy rather than removed; the row gets its new key
        // before being stored, so row and tree agree.
        m_indexTree.putIndexEntry(oldIndexKey, row.createDummyIndexRow(m_indexNo));
        row.setIndexKey(m_indexNo, newIndexKey);
        m_indexTree.putIndexEntry(newIndexKey, row);
    }

    /**
     * Writes the layout that readMetaDataFromStream expects: unique flag, index number, column
     * array with its placeholder, ascending flags, then name.
     */
    void writeMetaDataToStream(final DatabaseOutputStream output) throws IOException
    {
        output.writeBoolean(m_isUnique);
        output.writeInt(m_indexNo);
        output.writeIntArray(m_indexColNoList);
        output.writeBooleanArray(m_isColAscList);
        output.writeString(m_indexName);
    }
}
