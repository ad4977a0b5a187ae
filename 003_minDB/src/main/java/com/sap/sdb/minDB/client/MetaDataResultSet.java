/*
 * A result set for metadata queries that owns a private PreparedStmtClient wrapping the server's
 * statement reference. The constructor registers that statement with the connection, and close
 * shuts the result and then the statement, once.
 */
package com.sap.sdb.minDB.client;

import java.sql.SQLException;

public class MetaDataResultSet extends ResultSetClient {
   public void close() throws SQLException {
      if ( m_internalPrepStmt != null ) {
         m_internalPrepStmt.closeResultSet();
         m_internalPrepStmt.close();
         m_internalPrepStmt = null;
      }
   }

   MetaDataResultSet( ConnectionClient connection, long prepStmtRef, int numRSCols )
      throws SQLException {
      m_internalPrepStmt = new PreparedStmtClient( connection, prepStmtRef, this );
      super.init( m_internalPrepStmt, numRSCols );
      connection.addPrepStmt( m_internalPrepStmt );
   }

   private PreparedStmtClient m_internalPrepStmt;
}
