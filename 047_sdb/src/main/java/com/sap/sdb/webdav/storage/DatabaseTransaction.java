/*
 * Adapts the DatabaseHandle's automatic transaction calls to the Transaction interface. begin and
 * commit wrap any SQLException in an IOException with a descriptive message. rollback delegates
 * directly and declares no checked exception.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseTransaction implements Transaction {

  private DatabaseHandle myDatabaseHandle;

  public DatabaseTransaction( DatabaseHandle databaseHandle) {
      myDatabaseHandle = databaseHandle;
  }

  public void begin() throws IOException {
      try {
          myDatabaseHandle.autoStart();
      }
      catch( SQLException e) {
          throw( new IOException( "Cannot start transaction: " + e.toString()));
      }
  }

  public void commit() throws IOException {
      try {
          myDatabaseHandle.autoCommit();
      }
      catch( SQLException e) {
          throw( new IOException( "Cannot commit transaction: " + e.toString()));
      }
  }

  public void rollback() {
      myDatabaseHandle.autoRollback();
  }


}
