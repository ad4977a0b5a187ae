package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

/**
 * Interface for the table trees
 */

interface TableTree {
    
    /**
     * Close the tree.
     */
    public void closeAndClear() throws IOException;

    /**
     * Returns true if the key exists in the tree.
     */
    public boolean containsIndexEntry(DatabaseKey key) throws IOException; 

    /**
     * Creates new files for the tree.
     */
    public void createNewFiles() throws IOException; 

    /**
     * Finds the IndexKey entry with the given IndexKey and returns the PrimaryKey
     */
    public DatabaseKey findPrimaryKey(DatabaseKey key) throws IOException;  
    
    /**
     * Finds a primary row with the given primary key.
     */
    public DatabaseTableRow findRow(DatabaseKey key) throws IOException;  
    
    /**
     * Flushes the tree, returns a position in the file.
     * @param open true: leave the file open
     * @param filePos a file position
     */
    public long flushTree(boolean open, long filePos) throws IOException; 
    
    /**
     * Method getIterator returns an iterator for the tree
     */
    public DatabaseIterator getIterator() throws IOException;

    /**
     * Method getIterator returns an iterator for the tree, but only for the 
     * rows with a primary key >= minKey.
     */
    public DatabaseIterator getIteratorGreaterEqual(DatabaseKey minKey) throws IOException;

    /**
     * Gets row count of the tree.
     */
    public int getRowCount();  

    /**
     * Loads the tree from the given file pointer.
     */
    public long loadTree(long filePointer) throws IOException;

    /**
     * Put index entry in a tree.
     * @param indexKey An indexKey to be stored into the tree.
     * @param consistentRow consistent Row for indexKey
     * @exception IOException if there is a failure in i/o.
     */
    public void putIndexEntry(IndexKey indexKey, TableRow consistentRow) throws IOException;

    /**
     * Insert a row in a tree.
     * @param row A row to be stored into the tree.
     * @param flushConsData flush consistent entry
     * @exception IOException if there is a failure in i/o.
     */
    public void putPrimaryRow(TableRow row, boolean flushConsData) throws IOException;

    /**
     * Method printContents.
     * Prints out the tree layout to the console.
     * @param stream A stream for printing.
     * @param info A string that is printed out.
     */
    public void printContents(Console stream, String info);

    /**
     * Removes the row specified by the key.
     * @param key The key of the row to be deleted.
     * @return The deleted row.
     * @exception IOException if there is a failure in i/o.
     */
    public TableRow removeRow(DatabaseKey key) throws IOException;
    
} // end TableTree
