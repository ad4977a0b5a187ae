/*
 * A single index entry holds the row state, transaction list index and transaction ID of a table
 * row, the IndexKey columns and an optional primary key. An entry is built from a live TableRow
 * for writing, or decoded by createFromStream using the IndexTable that gives the key its
 * metadata. Both directions use the same layout: a byte, an int, a long, the index columns, then a
 * presence flag followed by the primary key.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class IndexFileEntry
implements TableFileEntry
{
    private byte            m_rowState;
    private int             m_transListIndex;
    private long            m_transID;
    private IndexKey        m_indexKey;
    private DatabaseKey     m_primaryKey;

    private IndexFileEntry( ) { }

    IndexFileEntry(IndexKey indexKey, TableRow row) {
        m_rowState = row.getRowState( );
        m_transListIndex = row.getTransListIndex();
        m_transID = row.getTransactionID();
        m_indexKey = indexKey;
        m_primaryKey = row.getKey();
        // A row without its own key falls back to the primary key held in the index key. IndexKey
        // stores that key only for non-unique indexes.
        if(m_primaryKey == null) {
            m_primaryKey = indexKey.getPrimaryKey();
        }
    }

    static IndexFileEntry createFromStream(DatabaseInputStream in, IndexTable indexTable)
    throws IOException
    {
        IndexFileEntry newInstance = new IndexFileEntry();
        newInstance.readFromStream(in , indexTable);
        return newInstance;
    }

    IndexKey getIndexKey( ) {
        return m_indexKey;
    }

    DatabaseKey getPrimaryKey( ) {
        return m_primaryKey;
    }


    long getTransID( ) {
        return m_transID;
    }

    int getTransListIndex( ) {
        return m_transListIndex;
    }

    // row state 2: deleted and dummy
    boolean isDeletedAndDummy( ) {
        return m_rowState == TableRow.IS_DELETED_AND_DUMMY;
    }


    public void printEntryContents(Console console, String indent) {
        String keyConstStr;
        String primaryKeyStr;

        if (m_indexKey == null) {
            keyConstStr = "<indexKey is null>";
        } else {
            keyConstStr = m_indexKey.toString();
        }
        if (m_primaryKey == null) {
            primaryKeyStr = "<null>";
        } else {
            primaryKeyStr = m_primaryKey.toString();
        }
        console.writeLine("      IndexEntry"
                + TableRow.rowStateToString(m_rowState) + " "
                + indent + ": "
                + keyConstStr
                + " (trans " + m_transID
                + "/idx " + m_transListIndex + ")"
                + " --> " + primaryKeyStr
        );
    }


    private void readFromStream(DatabaseInputStream in, IndexTable indexTable)
    throws IOException
    {
        m_rowState =  in.readByte();
        m_transListIndex = in.readInt();
        m_transID = in.readLong( );

        m_indexKey = new IndexKey();
        m_indexKey.readIndexColsFromStream(in, indexTable);
        // The flag was written as m_primaryKey != null; when it is false, m_primaryKey stays null.
        if (in.readBoolean()) {
            m_primaryKey = AnyKey.createFromStream(in);
            // Only non-unique keys take the primary key as a tie-breaker; unique keys compare on
            // their index columns alone.
            if (!indexTable.isUnique()) {
                m_indexKey.setPrimaryKey(m_primaryKey);
            }
        }
    }


    public String toString( ) {
        return "IndexFileEntry: " + m_indexKey.toString()
        + TableRow.rowStateToString(m_rowState);
    }


    public void writeFileEntryToStream(DatabaseOutputStream out)
    throws IOException
    {
        out.writeByte(m_rowState);
        out.writeInt(m_transListIndex);
        out.writeLong(m_transID);
        m_indexKey.writeIndexColsToStream(out);
        // The key is written through AnyKey, so a primary key of any other DatabaseKey type would
        // fail at the cast.
        out.writeBoolean(m_primaryKey != null);
        if (m_primaryKey != null) {
            ((AnyKey)m_primaryKey).writeToStream(out);
        }
    }

}
