/*
 * Records a row deletion by key. The row stays in the table flagged deleted until collectGarbage
 * removes it for good, or until rollback clears the flag and restores its index entries.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class DeleteRowLogentry extends UpdateLogentry {
  static final int VERSION_DELETE_ROW_LOGENTRY = 2109079811;

  private AnyKey m_key;

  DeleteRowLogentry(DatabaseTable table, DatabaseKey key,
    long logPosition) {
    super(logPosition, (Table) table);
    m_key = (AnyKey) key;
  }

  void collectGarbage() throws IOException {
    TableImpl table = super.getTable().getTableImpl();
    // Holds the table lock, so the lookup and the removal see the same row state.
    synchronized (table) {
      DatabaseTableRow tableRow = table.findRow(m_key);
      // A row that is missing or no longer flagged deleted is left alone.
      if (tableRow != null && tableRow.isDeleted()) {
        table.removeRow(m_key, true);
      }
    }
  }

  void printContents(Console cons, String headerLabel) {
    cons.writeLineFeedAndLine("   " + headerLabel + " DeleteRow"
      + super.getHeaderInfo() + Console.LINE_SEP + "      key: "
      + m_key.toString());
  }

  void rollback() throws IOException {
    TableImpl table = super.getTable().getTableImpl();
    // Holds the table lock across the lookup, the flag reset and the index reinsert; a missing row
    // is skipped.
    synchronized (table) {
      TableRow tableRow = (TableRow) table.findRow(m_key);
      if (tableRow != null) {
        table.resetRowDeletedFlag(tableRow);
        table.insertRowIndexEntries(tableRow);
      }
    }
  }

  /**
   * The key sits between the header and a closing version int.
   */
  void writeToStream(DatabaseOutputStream entryStream) throws IOException {
    super.writeHeaderToStream(entryStream,
      LOGENTRY_DELETE_ROW, VERSION_DELETE_ROW_LOGENTRY);
    m_key.writeToStream(entryStream);
    entryStream.writeInt(VERSION_DELETE_ROW_LOGENTRY);
  }
}
