/*
 * Holds one key file record: a row's RowOffsets and its primary key. createFromStream and
 * writeFileEntryToStream use the same order, offsets first and then the key, and any layout change
 * must be made to both.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

 class KeyFileEntry implements TableFileEntry
 {
     private RowOffsets     m_rowOffsets;
     private DatabaseKey          m_primaryKey;
     
     /**
      * Used only by createFromStream, which fills both fields straight from the stream.
      */
     private KeyFileEntry()
     {
     }
     
     KeyFileEntry(final RowOffsets rowOffsets, final DatabaseKey primaryKey)
     {
         m_rowOffsets   = rowOffsets;
         m_primaryKey   = primaryKey;
     }

     static KeyFileEntry createFromStream(final DatabaseInputStream input) throws IOException
     {
         final KeyFileEntry entry = new KeyFileEntry();
         
         entry.m_rowOffsets = new RowOffsets(input);
         entry.m_primaryKey = AnyKey.createFromStream(input);
         return entry;
     }
     
     
     DatabaseKey getPrimaryKey()
     {
         return m_primaryKey;
     }
     
     RowOffsets getRowOffsets()
     {
         return m_rowOffsets;
     }
 
     public void printEntryContents(final Console trace, final String indent)
     {
         trace.writeLine("      KeyEntry " + indent + " : " + toString());
     }
     
     /**
      * Copies into the existing RowOffsets object instead of replacing the reference, so objects
      * already returned by getRowOffsets see the new values.
      */
     void setRowOffsets(final RowOffsets rowOffsets)
     {
         m_rowOffsets.copy(rowOffsets);
     }

     public String toString()
     {
         return m_primaryKey.toString() + " (" + 
                m_rowOffsets.getRowOffset()  + '/' + 
                m_rowOffsets.getConsistRowOffset() + ')';
     }

     /**
      * The primary key must be an AnyKey for the cast; createFromStream produces one.
      */
     public void writeFileEntryToStream(final DatabaseOutputStream output) throws IOException
     {
         m_rowOffsets.writeToStream(output);
         ((AnyKey)m_primaryKey).writeToStream(output);
     }
 }
