/*
 * Records the key of a row inserted within a transaction so that rollback can hand it to the
 * table's rollbackInsertedRow.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class InsertRowLogentry extends Logentry
{
    private Table   m_table;
    private DatabaseKey   m_key;
    
    /**
     * The table must be a Table, because it is cast here.
     */
    InsertRowLogentry(final DatabaseTable table, final DatabaseKey key)
    {
        m_table = (Table)table;
        m_key   = key;
    }

    void printContents(final Console trace, final String transName)
    {
        trace.writeLineFeedAndLine("   " + transName + " InsertRowLogentry: " + m_table.getTableName().toString() + Console.LINE_SEP +
                                             "      key: " + m_key.toString());
    }
    
    void rollback() throws IOException
    {
        m_table.getTableImpl().rollbackInsertedRow(m_key);
    }
}
