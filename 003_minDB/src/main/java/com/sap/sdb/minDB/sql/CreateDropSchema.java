/*
 * Handles CREATE and DROP SCHEMA. parseSQL requires admin privilege and reads one identifier,
 * which executeSQL later passes to the catalog, so parseSQL must run first. Dropping also passes
 * the connection's user name, and both statements report 0.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Create or drop a schema.
 */
class CreateDropSchema
      implements
         SQLStatement {
   
   private boolean m_createSchema;
   
   /**
    * Null until parseSQL stores the identifier; executeSQL relies on it being set.
    */
   private String m_schemaName = null;


   
   CreateDropSchema( boolean createSchema ) {
      m_createSchema = createSchema;
   }


   
   public int executeSQL(ConnectionHandle conn, DatabaseRow params)
               throws
               	IOException,
                  SQLException {
      if (m_createSchema) {
         conn.getDatabaseCatalog().addSchema( m_schemaName );
      } else {
         conn.getDatabaseCatalog().dropSchema( m_schemaName, conn.getUsername() );
      }
      return 0;
   }


   
   public int parseSQL(PrepStmtHandler stmtHandler, CommandTokenizer tok)
   				throws SQLException  {
      stmtHandler.checkAdminPrivilege();
      // Exactly one identifier is allowed, and checkEndOfStatement rejects any trailing tokens.
      m_schemaName = tok.getIdentifier("schema/user name");
      tok.checkEndOfStatement();
      return 0;
   }


   public void resetTableRef(DatabaseStmtHandler stmtHandler) {
   }

}
