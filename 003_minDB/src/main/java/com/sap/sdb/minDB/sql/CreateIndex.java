package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;

//---------------------------------------------------------------------------------------//
class CreateIndex implements SQLStatement {

  /**
   * The table to which the index is to be added.
   */
  private DatabaseTable     m_table;
  
  /**
   * True if the index is to be unique.
   */
  private boolean           m_isUnique;
  
  /**
   * The name of the index.
   */
  private String            m_indexName;
  
  /**
   * The names of the columns of which the index is composed.
   */
  private LinkedList<String> m_indexColumnNames;
  
  /**
   * Whether the index columns are sorted in ascending order.
   */
  private LinkedList<Boolean> m_isAscendingList;
  
  
  CreateIndex(boolean isUnique) {
    
    m_isUnique = isUnique;
  }
  
  //-------------------------------------------------------------------------------------//
  public int executeSQL(ConnectionHandle statement, DatabaseRow parameters)
    throws IOException, SQLException
  {
    m_table.createIndex(m_indexName, m_isUnique, m_indexColumnNames, m_isAscendingList);
  
    return 0; /* no result columns */
  }

  //-----------------------------------------------------------------------------------//
  public int parseSQL(PrepStmtHandler handler, CommandTokenizer cmdTok)
    throws SQLException
  {
    // A unique index still has the INDEX keyword to read here. For a plain index the next token
    // must already be the index name.
    if (m_isUnique) {
      cmdTok.checkToken("INDEX");
    }
    // The lists are rebuilt on each parse, so parsing the statement again cannot append to columns
    // from an earlier parse.
    m_indexColumnNames = new LinkedList<String>();
    m_isAscendingList = new LinkedList<Boolean>();
    
    m_indexName = cmdTok.getIdentifier("index name");
    cmdTok.checkToken("ON");
    
    m_table = handler.getTableCheckWriteAccess(cmdTok);
    cmdTok.checkOpenParenthesis();

    // The loop stops at the first column that has no comma after it. The closing parenthesis must
    // then follow.
    while (cmdTok.hasMore()) {
      
      m_indexColumnNames.add(cmdTok.getIdentifier("index column"));
      
      // The direction is optional and defaults to ascending. Every column adds exactly one entry,
      // so both lists always have the same length.
      if (cmdTok.tokenEquals("DESC")) {
        m_isAscendingList.add(Boolean.FALSE);
      } else {
	cmdTok.tokenEquals("ASC");
        m_isAscendingList.add(Boolean.TRUE);
      }
      if (! cmdTok.isCommaSymbol()) {
        break;
      }
    }
    cmdTok.checkCloseParenthesis();
    cmdTok.checkEndOfStatement();
    return 0; // no returned rows
  }
  
  //-----------------------------------------------------------------------------------//
  public void resetTableRef(DatabaseStmtHandler stmtHandler) {
    if (m_table != null) {
      m_table.removeStmtHandler(stmtHandler);
    }
  }
  
}
