/*
 * Handles CREATE and DROP SEQUENCE. parseSQL requires resource privilege and resolves a possibly
 * schema-qualified name through the statement handler. executeSQL then adds the sequence to the
 * catalog or removes it, and always reports 0.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Create or drop a sequence.
 */
class CreateDropSequence
      implements
         SQLStatement {
   private boolean m_createSequence;
   /**
    * Null until parseSQL resolves the name; executeSQL reads its schema and identifier.
    */
   private DatabaseTableName m_sequenceName = null;


   
   CreateDropSequence( boolean createSequence ) {
      m_createSequence = createSequence;
   }


    
   public int executeSQL(ConnectionHandle conn, DatabaseRow params)
               throws
               	IOException,
                  SQLException {
      if (m_createSequence) {
         conn.getDatabaseCatalog().addSequence( m_sequenceName.getSchema(), m_sequenceName.getIdentifier() );
      } else {
      	  String schema = m_sequenceName.getSchema();
          String sequence = m_sequenceName.getIdentifier();
      	  // Sequences in the _MinDBinternal schema cannot be dropped and raise
      	  // RC_MISSING_PRIVILEGE; creating a sequence has no such check.
      	  if (schema.equals("_MinDBinternal")) { 
      	  	 throw ErrorMsg.newSQLException("Cannot drop system sequence: " + sequence, ErrorMsg.RC_MISSING_PRIVILEGE); 
      	  }
          conn.getDatabaseCatalog().removeSequence( schema, sequence );
      }
      return 0;
   }


    
   public int parseSQL(PrepStmtHandler stmtHandler, CommandTokenizer tok)
               throws
               	SQLException {
      stmtHandler.checkResourcePrivilege();
      // Name resolution is left to the statement handler, which reads the name tokens and supplies
      // the schema part used later by executeSQL.
      m_sequenceName = stmtHandler.getTableName(tok);
      tok.checkEndOfStatement();
      return 0;
   }


   public void resetTableRef(DatabaseStmtHandler stmtHandler) {
   }

}
