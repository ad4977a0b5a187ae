/*
 * Log entry for deleting a table's large-object file. The entry is written as a header, the file
 * description and a closing version int, and read back in the same order. Redo deletes the file,
 * and garbage collection hands the file to its table for deletion.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class DeleteLargeObjLogentry extends UpdateLogentry {
  static final int VERSION_DEL_LARGE_OBJ_LOGENTRY = 2109081858;
  
  private LargeObjFile m_largeObjFile;
  private Catalog m_catalog;

  /**
   * Reading constructor; the catalog is passed to readHeaderFromStream when the entry is read
   * back.
   */
  DeleteLargeObjLogentry(Catalog catalog) {
    m_largeObjFile = null;
    m_catalog = catalog;
  }

  /**
   * Writing constructor; no catalog is kept.
   */
  DeleteLargeObjLogentry(Table table, LargeObjFile largeObjFile,
    long logPosition) {
    super(logPosition, table);
    m_largeObjFile = largeObjFile;
    m_catalog = null;
  }

  void collectGarbage() {
    if (!(m_largeObjFile == null)) {
      m_largeObjFile.getTableImpl().addLargeObjForDelete(m_largeObjFile);
    }
  }

  void printContents(Console cons, String headerLabel) {
    cons.writeLineFeedAndLine("   " + headerLabel + " DeleteLargeObj"
      + super.getHeaderInfo() + ": " + String.valueOf(m_largeObjFile));
  }

  void readFromStream(DatabaseInputStream entryStream) throws IOException {
    super.readHeaderFromStream(entryStream, m_catalog,
      VERSION_DEL_LARGE_OBJ_LOGENTRY);
    Table table = super.getTable();
    // When the table no longer exists, the body is left unread and m_largeObjFile stays null, so
    // redo does nothing.
    if (table == null) {
      if (m_catalog.isVerboseCommit()) {
        m_catalog.getCons().writeLine("redo delete large object: table not" 
          + " found");
      }
      return;
    }
    m_largeObjFile = (LargeObjFile)
      LargeObjFile.createFromStream(entryStream, table.getTableImpl());
    DataFile.getVersionFromStream(entryStream, VERSION_DEL_LARGE_OBJ_LOGENTRY,
      "end logentry", null);
  }

  /**
   * A failed delete is only reported to cons, if one is given, so replay continues.
   */
  void redo(Catalog catalog, Console cons) {
    if (m_largeObjFile == null) {
      return;
    }
    try {
     m_largeObjFile.deleteFile();
    }
    catch (IOException e) {
      if (cons != null) {
        cons.writeLine("redo delete large object: " + e.toString());
      }
    }
  }

  void writeToStream(DatabaseOutputStream entryStream) throws IOException {
    super.writeHeaderToStream(entryStream,
      LOGENTRY_DEL_LARGE_OBJ, VERSION_DEL_LARGE_OBJ_LOGENTRY);
    m_largeObjFile.writeFileDescToStream(entryStream, false);
    entryStream.writeInt(VERSION_DEL_LARGE_OBJ_LOGENTRY);
  }
}
