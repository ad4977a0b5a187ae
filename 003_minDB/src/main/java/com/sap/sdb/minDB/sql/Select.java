/*
 * Parses and runs one SELECT statement, choosing its mode during parsing. The modes are an EXPLAIN
 * of the query plan, a sequential read of one whole table, listings of schemas, system info or
 * tables from the DOMAIN schema, and general queries passed on to SelectHandler. parseSQL must run
 * before executeQuery, because parsing sets the mode flags, m_table and m_selectHandler that
 * executeQuery dispatches on. The whole-table read takes its locking and visibility rules from the
 * connection's transaction isolation, and it restarts after lock collisions. executeSQL is not
 * supported, so results come only through executeQuery.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccess.ResultSetOrderBy;
import com.sap.sdb.minDB.dataAccess.TableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseResultSet;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

class Select implements SQLStatement
{
    /**
     * Set only by the constructor; an EXPLAIN statement still parses the full SELECT, so the flags
     * below are set as well.
     */
    private boolean         m_isExplain = false;
    /**
     * At most one of select-all and the three show flags is set, because parseSelect returns as
     * soon as it sets one of them.
     */
    private boolean         m_isSelectAll = false;
    private boolean         m_isSelectDistinct = false;
    private boolean         m_isShowSchemas = false;
    private boolean         m_isShowSystem = false;
    private boolean         m_isShowTables = false;
    /**
     * Set on the select-all path and on the general path, where it is the first table named after
     * FROM.
     */
    private DatabaseTable   m_table = null;
    /**
     * Stays null for the select-all and show modes; getInvolvedTable, getRootConditionFirstTab and
     * resetTableRef rely on that to tell the modes apart.
     */
    private SelectHandler   m_selectHandler = null;
    /**
     * Null means no trace output is written.
     */
    private Console         m_trace = null;

    Select()
    {
    }

    Select(boolean isExplain)
    {
      m_isExplain = isExplain;
    }

   /**
    * build result set containing query plan of last select
    */
    DatabaseResultSet executeExplain() throws SQLException
    {
      String    tab;
      String[]  schemaNames;
      String[]  tableNames;
      ColumnDesc[] columnDesc;
      DatabaseRow  newRow;

      // define columns
      schemaNames = new String[]{"DatabaseMetaData"};
      tableNames  = new String[]{"EXPLAIN_SELECT"};
      // Slot 0 is null because columns are numbered from 1, as the setCharCol(1, ...) calls show.
      columnDesc = new ColumnDesc[]
            {null,
             new ColumnDesc(ColumnType.IS_CHAR, "SCHEMANAME"),
             new ColumnDesc(ColumnType.IS_CHAR, "TABLENAME"),
             new ColumnDesc(ColumnType.IS_CHAR, "COLUMN_OR_INDEX"),
             new ColumnDesc(ColumnType.IS_CHAR, "STRATEGY"),
             new ColumnDesc(ColumnType.IS_NUMERIC, "PAGECOUNT")};

      ResultSetImpl resultSet = new ResultSetImpl(5,
                                              4,
                                              schemaNames, tableNames, columnDesc);

      // fill result set
      if (m_isSelectAll)
      {
        newRow = resultSet.getNewResultRow();
        tab = m_table.getSchemaName();
        newRow.setCharCol(1, tab);
        tab = m_table.getTableIdentifier();
        newRow.setCharCol(2, tab);
        tab = "TABLE SCAN";
        // COLUMN_OR_INDEX (column 3) stays unset because a table scan uses no column or index.
        newRow.setCharCol(4, tab);
        long count = m_table.getRowCount();
        newRow.setNumericCol(5, count);
        resultSet.addRow(newRow);
      } else if (m_isShowSchemas || m_isShowSystem ||m_isShowTables)
      {  // no explain
      } else
      {
        // For general queries, the handler adds its own plan rows to the same result set.
        m_selectHandler.executeExplain(resultSet);
      }

      // DISTINCT adds one more row after the plan rows, because the result has to be sorted to
      // remove duplicates.
      if (m_isSelectDistinct)
      {
        // result must be sorted
        newRow = resultSet.getNewResultRow();
        tab = "SORTED RESULT (DISTINCT)";
        newRow.setCharCol(4, tab);
        resultSet.addRow(newRow);
      }

      resultSet.resultCreated();
      return resultSet;
    }

    DatabaseResultSet executeQuery(ConnectionHandle conHandle, DatabaseRow params, int maxNoOfRows)
         throws IOException, SQLException
    {
      // EXPLAIN is checked first, so a parsed EXPLAIN SELECT returns the plan even though its
      // select-all or show flags are also set.
      if (m_isExplain)
      {
        return executeExplain();
      } else if (m_isSelectAll)
      {
        return selectAll(conHandle, maxNoOfRows);
      } else if (m_isShowSchemas)
      {
        return TableMetaData.getSchemasResultSet(conHandle);
      } else if (m_isShowSystem)
      {
        return TableMetaData.getSystemInfo(conHandle);
      } else if (m_isShowTables)
      {
        return TableMetaData.getTablesResultSet(conHandle, null, null, null, null);
      } else
      {
        return m_selectHandler.executeSelect(conHandle, params, maxNoOfRows);
      }
    }

    public int executeSQL(ConnectionHandle conHandle, DatabaseRow params) throws SQLException
    {
      throw ErrorMsg.notSupported("Select.executeSQL");
    }
    
    DatabaseTable getInvolvedTable()
    {
      return m_selectHandler == null ? m_table : m_selectHandler.getInvolvedTable();
    }
    
    AnyCondition getRootConditionFirstTab()
    {
      return m_selectHandler == null ? null : m_selectHandler.getRootConditionFirstTab();
    }

    /**
     * parseSelect
     * General syntax with given tabName and maxNoOfRows
     * SELECT  ...  FROM  table  ...  or
     * SELECT  ...  FROM  schema.table   ...
     */
    int parseSelect (PrepStmtHandler prepStmtHandler, CommandTokenizer tokenizer, int maxNoOfRows)
         throws SQLException
    {
      m_trace = prepStmtHandler.getCatalog().getSelectTrace();
      // An optional DISTINCT keyword; it applies to both the select-all path and the handler path.
      m_isSelectDistinct = tokenizer.tokenEquals("DISTINCT");
      if (tokenizer.tokenEquals("*"))
      {
        // special syntax for meta data
        tokenizer.checkToken("FROM");
        DatabaseTableName tableName = prepStmtHandler.getTableName(tokenizer);
         // Only a local table in schema DOMAIN selects a meta-data listing; any other name in
         // DOMAIN raises an unknown-table error.
         if (! tableName.isRemoteTable() && tableName.getSchema().equals("DOMAIN"))
         {
           if (tableName.getIdentifier().equals("SCHEMAS"))
           {
             tokenizer.checkEndOfStatement();
             m_isShowSchemas = true;
             return 0;
           } else if (tableName.getIdentifier().equals("SYSTEM"))
           {
             // Reading system information needs administrator privilege, and that privilege is
             // checked before the statement end.
             prepStmtHandler.checkAdminPrivilege();
             tokenizer.checkEndOfStatement();
             m_isShowSystem = true;
             return 0;
           } else if (tableName.getIdentifier().equals("TABLES"))
           {
             tokenizer.checkEndOfStatement();
             m_isShowTables = true;
             return 0;
           } else throw ErrorMsg.newSQLException("Unknown table name: " + tableName.toString(), ErrorMsg.RC_UNKNOWN_TABLE_NAME);
         }
        m_table = prepStmtHandler.getTableOrRemoteTable(tableName);
        // A query counts as select-all only when nothing follows the table name, or when UPDATE or
        // IGNORE follows it; in that case maxNoOfRows is returned unchanged.
        if ((! tokenizer.hasMore())
            || tokenizer.testTokenEquals("UPDATE")
            || tokenizer.testTokenEquals("IGNORE"))
        {
          m_isSelectAll = true;
          if (m_table.isRemote())
          {
            // A SelectTableDesc without condition and column list makes getColumnList return "*"
            // and getQualification return "", so the remote table is read completely.
            m_table.setSelectDesc(new SelectTableDesc(null));  // all columns of all rows
            prepStmtHandler.addRemoteTable(m_table);
          }
          return maxNoOfRows;
        }
      }
      // When "*" was followed by more clauses, m_table is already set, so the column list is not
      // parsed again.
      m_selectHandler = new SelectHandler(prepStmtHandler, m_isSelectDistinct);
      if (m_table == null)
      {
        // table name not yet known
        // parse column list
        m_selectHandler.parseColumnList(tokenizer);
        m_table = prepStmtHandler.getTableOrRemoteTable(tokenizer);
      }
      // The handler parses the remaining clauses and may return a different maximum row count.
      maxNoOfRows = m_selectHandler.parseStartingBehindFirstTabname(tokenizer, m_table, maxNoOfRows);
      // A trailing UPDATE or IGNORE is left for the caller to handle; otherwise the statement must
      // end here.
      if ((! tokenizer.testTokenEquals("UPDATE"))
           && (! tokenizer.testTokenEquals("IGNORE"))) tokenizer.checkEndOfStatement();

      return maxNoOfRows;
    }

    public int parseSQL(PrepStmtHandler prepStmtHandler, CommandTokenizer tokenizer) throws SQLException
    {
      if (m_isExplain)
      {
        // After EXPLAIN, the SELECT keyword must follow before the normal select syntax.
        tokenizer.checkToken("SELECT");
      }
      return parseSelect(prepStmtHandler, tokenizer, 0);
    }

    private DatabaseResultSet selectAll(ConnectionHandle conHandle, int maxNoOfRows)
         throws IOException, SQLException
    {
      ResultSetImpl       resultSet = null;
      DatabaseTableRow    newTabRow = null;
      DatabaseKey         startKey = null;
      boolean             readConsistent;
      boolean             collisionCheck;
      boolean             lockRows;
      int                 rowCount = 0;

      // DISTINCT uses the ordering result set, because duplicate removal needs sorted rows.
      if (m_isSelectDistinct) resultSet = new ResultSetOrderBy(m_table);
      else resultSet = new ResultSetImpl(m_table);
      
      if (m_trace != null)
      {
        if (m_isSelectDistinct) m_trace.writeLine("   --- sort result (distinct)");
        m_trace.writeLine("   --- select sequential");
      }
      if (conHandle.isVerboseTable()) m_table.printTableContents(conHandle.getDatabaseCatalog().getCons());
      // READ_UNCOMMITTED reads rows without checks. REPEATABLE_READ checks collisions and locks
      // every row it returns. SERIALIZABLE also locks the table up front. Any other level, such as
      // read committed, reads the committed version of each row without locking.
      switch (conHandle.getTransactionIsolation())
      {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
          collisionCheck = false;
          lockRows = false;
          readConsistent = false;
          break;
        case Connection.TRANSACTION_REPEATABLE_READ:
          collisionCheck = true;
          lockRows = true;
          readConsistent = false;
          break;
        case Connection.TRANSACTION_SERIALIZABLE:
          collisionCheck = true;
          lockRows = true;
          readConsistent = false;
          m_table.lockTable(conHandle, false);
          break;
        default:
          // get consistent version (no dirty read)
          collisionCheck = true;
          lockRows = false;
          readConsistent = true;
      }
      // sequential read of table rows, restarted behind a lock collision
      conHandle.resetCollision();
      do
      {
        conHandle.waitIfCollided();
        synchronized (m_table.getSyncObj())
        {
          // After a collision, startKey holds the key of the colliding row, so the restarted scan
          // reads that row again and does not skip it.
          DatabaseIterator iterator = m_table.getIteratorGreaterEqual(startKey, null);
          try
          {
            while (iterator.hasNext())
            {
              newTabRow = iterator.next();
              if (! readConsistent)
              {
                // On a collision the scan stops, keeps the row key and leaves the synchronized
                // block; waitIfCollided at the top of the next pass then blocks outside the table
                // lock.
                if (collisionCheck && newTabRow.isLockCollision(conHandle, m_table))
                {
                  startKey = newTabRow.getKey();
                  break;
                } else if (newTabRow.isDeleted())
                {
                  continue;
                } else if (lockRows)
                {
                  newTabRow.lock(conHandle, m_table);
                }
              } else
              {
                // get consistent version (no dirty read)
                newTabRow = newTabRow.getConsistentRow(conHandle, m_table);
                // A null result means the row has no version visible to this connection, so it is
                // skipped.
                if (newTabRow == null)
                {
                  continue;
                }
              }
    
              if (resultSet == null) rowCount++;
              else
              {
                // rowCount takes the value returned by addRow, and the scan stops once it reaches
                // maxNoOfRows.
                rowCount = resultSet.addRow(newTabRow.getNewRowCopy());
                if (rowCount >= maxNoOfRows) break;
              }
            }
          } finally
          {
            // The iterator is closed on every exit, including a break for a collision or an
            // exception.
            iterator.close();
          }
        }
      } while (conHandle.isCollided());
      resultSet.resultCreated();
      return resultSet;
    }
    
    /**
     * remove the references of this statement from the select handler
     * or from the selected table
     */
		public void resetTableRef(DatabaseStmtHandler stmtHandle)
		{
			// A statement with a handler releases its references through the handler; a select-all
			// or remote select holds only the single table.
			if (m_selectHandler != null)
			{
				m_selectHandler.resetTableReferences(); 
			} else if (m_table != null)
			{
				m_table.removeStmtHandler(stmtHandle);
			}
		}
}
