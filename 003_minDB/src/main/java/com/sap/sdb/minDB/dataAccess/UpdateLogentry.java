/*
 * Base for transaction log entries that change a table. It holds the transaction ID, the target
 * table and two flags (committed, and last entry of its transaction), and reads or writes them as
 * a shared header. writeHeaderToStream emits the entry type, version, flags, transaction ID, table
 * version and table name. readHeaderFromStream reads back everything after the type, finds the
 * table through the catalog, and drops it when its version no longer matches.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

abstract class UpdateLogentry extends Logentry {
    private long                  m_transID;
    private Table                 m_table;
    private boolean               m_isLastEntry = false;
    private boolean               m_committed = false;

    /**
     * Transaction ID -1 and a null table remain until readHeaderFromStream fills them in.
     */
    UpdateLogentry() {
        this.m_transID = -1;
        this.m_table = null;
    }

    UpdateLogentry(long tid, Table tab) {
        this.m_transID = tid;
        this.m_table = tab;
    }

    String getHeaderInfo() {
        String ct = m_committed ? ", committed" : "";
        String le = m_isLastEntry ? ", lastEntry" : "";
        // Example: transaction 7, committed but not last, gives "Logentry (trans 7, committed): "
        // followed by the table name.
        String tab = (this.m_table == null)? "table: null" : m_table.getTableName().toString();
        return "Logentry (trans " + m_transID + ct + le + "): " + tab;
    }

    Table getTable() {
        return m_table;
    }

    long getTransactionID() {
        return m_transID;
    }

    boolean isCommitted() {
        return m_committed;
    }

    boolean isLastEntry() {
        return m_isLastEntry;
    }

    void readHeaderFromStream(DatabaseInputStream in, Catalog cat, int txnFileVersion)
    throws IOException {
        DataFile.getVersionFromStream(in, txnFileVersion, "logentry", null);

        // These reads must follow the order writeHeaderToStream uses: committed, last entry,
        // transaction ID, table version, then table name.
        m_committed = in.readBoolean();
        m_isLastEntry = in.readBoolean();
        m_transID = in.readLong();

        long tabVersion = in.readLong();
        TableName tableName = TableName.createFromStream(in);
        m_table = (Table) cat.getTable(tableName);
        if ((this.m_table != null)
        && (this.m_table.getTableVersion() != tabVersion)) {
            // this logentry refers to an outdated table version
            if (cat.isVerboseCommit()) {
                Console cons = cat.getCons ();
                cons.writeLine("Update" + this.getHeaderInfo() + " table version mismatch: "
                               + tabVersion + " expected: " + m_table.getTableVersion());
            }
            // Clearing the table makes getTable return null for an entry written against an older
            // table version, while the flags and transaction ID stay set.
            this.m_table = null;
        }
    }

    void setLast() {
        this.m_isLastEntry = true;
    }

    /**
     * Sets both flags together, marking the final entry of a committed transaction.
     */
    void setLastCommitted() {
        this.m_isLastEntry = true;
        this.m_committed = true;
    }

    void writeHeaderToStream(DatabaseOutputStream out, byte logEntryType, int logEntryVersion)
    throws IOException {
        out.writeByte(logEntryType);
        out.writeInt(logEntryVersion);
        out.writeBoolean(this.m_committed);
        out.writeBoolean(this.m_isLastEntry);
        out.writeLong(m_transID);
        // Needs a non-null table, so an entry whose table was cleared on read cannot be written
        // back.
        out.writeLong(m_table.getTableVersion());
        m_table.getTableName().writeToStream(out);
    }
}
