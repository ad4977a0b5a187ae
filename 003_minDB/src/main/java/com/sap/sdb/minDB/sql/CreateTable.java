/*
 * Parses and runs CREATE TABLE. parseSQL reads one of two forms: a LIKE clause that names a
 * template table, or a parenthesized list of column definitions with an optional PRIMARY KEY. It
 * then picks the storage kind, either from a CACHED, PINNED or TEMPORARY keyword or from the
 * connection's settings, and builds a Table that it keeps in m_table. executeSQL only hands that
 * prepared table to the connection's catalog, so it relies on parseSQL having succeeded first.
 * resetTableRef removes the statement handler from the built table, if any.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccess.Table;
import com.sap.sdb.minDB.dataAccess.TableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;

//---------------------------------------------------------------------------------------//
class CreateTable implements SQLStatement {

  private static final String OPTION_PINNED="PINNED";
  private static final String OPTION_CACHED="CACHED";
  private static final String OPTION_TEMPORARY="TEMPORARY";
  
  /**
   * The table being created.
   */
  private DatabaseTable m_table = null ;

  //---------------------------------------------------------------------------------------//
  
  /**
   * Adds the new table to the database catalog.
   */
  public int executeSQL(ConnectionHandle statement, DatabaseRow parameters)
    throws IOException, SQLException
  {
    // The Table object was fully built during parsing; execution adds nothing to it and returns no
    // rows.
    statement.getDatabaseCatalog().addTable( m_table ) ;
    return 0 ; // no returned rows
  }
  
  //-----------------------------------------------------------------------------------//
  // Determines the storage type of the table to be created.
  //
  private int getTableType(PrepStmtHandler handler, CommandTokenizer cmdTok)
		throws SQLException {
	// The -1 is never returned, because every branch below assigns a storage kind.
	int storageSpec = -1;
	if (cmdTok.tokenEquals(OPTION_CACHED)) {
		storageSpec = Table.TAB_CACHED_READ_WRITE;
	} else if (cmdTok.tokenEquals(OPTION_PINNED)) {
		storageSpec = Table.TAB_IN_MEMORY_READ_WRITE;
	} else if (cmdTok.tokenEquals(OPTION_TEMPORARY)) {
		storageSpec = Table.TAB_TEMPORARY_READ_WRITE;
	} else {
		// Check persistence of the database. If not persistent, force temp
		// table.
		if (!handler.getConnection().isPersistent()) {
			// A database that is not persistent gets a temporary table whenever no storage keyword
			// is given, so such statements pass the check below.
			storageSpec = Table.TAB_TEMPORARY_READ_WRITE;
		} else if (handler.getConnection().isCaching()) {
			// By default, if the cache is on, create a cached table.
			storageSpec = Table.TAB_CACHED_READ_WRITE;
		} else {
			// By default, create a pinned table if the cache is off.
			storageSpec = Table.TAB_IN_MEMORY_READ_WRITE;
		}
	}
	// An explicit CACHED or PINNED on a database that is not persistent is rejected. For example,
	// CREATE TABLE t (...) CACHED on such a database throws here, while the same statement without
	// CACHED yields a temporary table.
	if ((storageSpec != Table.TAB_TEMPORARY_READ_WRITE)
			&& (!handler.getConnection().isPersistent())) {
		throw ErrorMsg.newSQLException("Database is not persistent",
				ErrorMsg.RC_INVALID_STATEMENT);
	}
	return storageSpec;
}
  
  //-----------------------------------------------------------------------------------//
  private LinkedList parsePrimaryKeySpec(CommandTokenizer cmdTok)
    throws SQLException
  {
    // The caller has already consumed PRIMARY, so KEY must follow directly.
    cmdTok.checkToken("KEY");
    
    cmdTok.checkOpenParenthesis();
    LinkedList primaryKeyColNames = new LinkedList();
    
    // Collects names separated by commas until a token is not a comma. For example, KEY (A, B)
    // yields [A, B]; the closing parenthesis is then required.
    while (cmdTok.hasMore()) {
      
      primaryKeyColNames.addLast(cmdTok.getIdentifier("key column"));
      if (! cmdTok.isCommaSymbol()) break;
    }
    cmdTok.checkCloseParenthesis();
    return primaryKeyColNames;
  }
  
  //-----------------------------------------------------------------------------------//
  public int parseSQL(PrepStmtHandler handler, CommandTokenizer cmdTok)
    throws SQLException
  {
		// Creating tables requires resource privilege, which is checked before any token of the
		// name is read.
		handler.checkResourcePrivilege();

		DatabaseTableName tabName = handler
				.getTableName(cmdTok);
		String simpleTableName = tabName.getIdentifier();
		// create table is not allowed for remote tables or the DOMAIN system tables
		if (tabName.isRemoteTable()
				|| (tabName.getSchema().equals("DOMAIN") && (simpleTableName
						.equals("SCHEMAS") || simpleTableName.equals("SYSTEM") || simpleTableName
						.equals("TABLES")))) {
			// Remote tables and the DOMAIN tables SCHEMAS, SYSTEM and TABLES are refused with the
			// same error as an existing table.
			throw tabName.getExceptionDuplicateTable();
		}

		if (cmdTok.tokenEquals("LIKE")) {
			// The template table is fetched even if it is not loaded, and the handler's reference
			// to it is removed in the finally block. This holds even when the storage keyword or
			// the end-of-statement check throws.
			Table likeTable = (Table) handler.getTableMayBeUnloaded(cmdTok);
			try {
				int tabKind = getTableType(handler, cmdTok);
				cmdTok.checkEndOfStatement();
				// The new table takes its layout from likeTable; no column list is parsed in this
				// form.
				m_table = new Table((TableName) tabName, tabKind, likeTable);
			} finally {
				likeTable.removeStmtHandler(handler);
			}
			return 0; // no result columns
		}
		cmdTok.checkOpenParenthesis();

		LinkedList columnDescs = new LinkedList();
		LinkedList primaryKeyColNames = null;
		
		// colnum is counted up for each column but is not read anywhere else in this method.
		int colnum = 0;
		
		while (cmdTok.hasMore()) {
			colnum++;
			ColumnDesc newColumn = null;
			String colName = cmdTok.getColumnIdentifier();
			
			if (cmdTok.tokenEquals("BLOB")) {
                // Without an explicit (n), a BLOB gets the maximum int value as its length.
                long length = 2147483647L ;
                if ( cmdTok.isOpenParenthesis() ) {
                    length = cmdTok.getNumber();
                    cmdTok.checkCloseParenthesis(); }
                newColumn = new ColumnDesc(ColumnType.IS_BLOB,
                        length, colName);
            } else if (cmdTok.tokenEquals("BOOLEAN")) {
				// BOOLEAN is stored as a numeric column of length 1.
				newColumn = new ColumnDesc(ColumnType.IS_NUMERIC, 1L, colName);
			} else if (cmdTok.tokenEquals("CHAR")
					|| cmdTok.tokenEquals("VARCHAR")) {
				cmdTok.checkOpenParenthesis();
				long length = cmdTok.getNumber();
				cmdTok.checkCloseParenthesis();
				int datatype = ColumnType.IS_CHAR;
				// CHAR(n) BYTE becomes a binary column. ASCII and UNICODE are consumed but leave
				// the type as character.
				if (cmdTok.tokenEquals("BYTE")) {
					datatype = ColumnType.IS_BINARY;
				} else if (cmdTok.tokenEquals("ASCII")) {
				} else if (cmdTok.tokenEquals("UNICODE")) {
				}
				newColumn = new ColumnDesc((byte) datatype, length, colName);
			} else if (cmdTok.tokenEquals("CLOB")) {
                // Without an explicit (n), a CLOB gets length 32767.
                long length = 32767L;
                if ( cmdTok.isOpenParenthesis() ) {
                    length = cmdTok.getNumber();
                    cmdTok.checkCloseParenthesis(); }
                newColumn = new ColumnDesc(
                        ColumnType.IS_CLOB,
                        length, colName);
            } else if (cmdTok.tokenEquals("DATE")) {
				// DATE, TIME and TIMESTAMP are character columns sized to their text forms: 10, 8
				// and 29 characters.
				newColumn = new ColumnDesc(
						ColumnType.IS_CHAR, 10L, colName); // "YYYY-MM-DD"
			} else if (cmdTok.tokenEquals("TIME")) {
				newColumn = new ColumnDesc(
						ColumnType.IS_CHAR, 8L, colName); // "HH:MM:SS"
			} else if (cmdTok.tokenEquals("TIMESTAMP")) {
				newColumn = new ColumnDesc(
						ColumnType.IS_CHAR, 29L, colName); // "YYYY-MM-DD HH:MM:SS.ffffff"
			} else if (cmdTok.tokenEquals("DECIMAL")
					|| cmdTok.tokenEquals("FIXED")
					|| cmdTok.tokenEquals("NUMERIC")) {
				cmdTok.checkOpenParenthesis();
				long precision = cmdTok.getNumber();
				int scale = 0;
				if (cmdTok.isCommaSymbol()) {
					// The scale is read only after a comma; otherwise it stays 0.
					scale = cmdTok.getInteger();
				}
				cmdTok.checkCloseParenthesis();
				int datatype = ColumnType.IS_NUMERIC;
				// A precision above NUMERIC_PRECISION or any positive scale makes the column
				// decimal. For example, DECIMAL(10,2) has scale 2 and becomes IS_DECIMAL, while
				// INT maps to numeric with precision 10.
				if ((precision > ColumnType.NUMERIC_PRECISION) || (scale > 0)) {
					datatype = ColumnType.IS_DECIMAL;
				}
				newColumn = new ColumnDesc((byte) datatype, precision, scale,
						colName);
			} else if (cmdTok.tokenEquals("FLOAT")) {
				cmdTok.checkOpenParenthesis();
				long precision = cmdTok.getNumber();
				cmdTok.checkCloseParenthesis();
				newColumn = new ColumnDesc(
						ColumnType.IS_DOUBLE, precision, colName);
			} else if (cmdTok.tokenEquals("INT")
					|| cmdTok.tokenEquals("INTEGER")) {
				newColumn = new ColumnDesc(
						ColumnType.IS_NUMERIC, 10L, colName);
			} else if (cmdTok.tokenEquals("OBJECT")) {
                newColumn = new ColumnDesc(
                        ColumnType.IS_OBJECT,
                        2147483647L,
                        colName);
			} else if (cmdTok.tokenEquals("SMALLINT")) {
				newColumn = new ColumnDesc(
						ColumnType.IS_NUMERIC, 5L, colName);
			} else {
				// Any other type keyword aborts the parse, and the rejected token is named in the
				// message.
				throw ErrorMsg.notSupported("Datatype '"
						+ cmdTok.getToken() + "'");
			}
			// An inline PRIMARY KEY appends the column to the key list in declaration order and
			// also makes the column NOT NULL.
			if (cmdTok.tokenEquals("PRIMARY")) {
				cmdTok.checkToken("KEY");
				if ((primaryKeyColNames == null)) {
					primaryKeyColNames = new LinkedList();
				}
				primaryKeyColNames.addLast(colName);
				newColumn.setNotNull();
			}
			if (cmdTok.tokenEquals("NOT")) {
				if (cmdTok.tokenEquals("NULL")) {
					newColumn.setNotNull();
					// PRIMARY KEY is also accepted after NOT NULL, so both orders of these two
					// clauses add the column to the key.
					if (cmdTok.tokenEquals("PRIMARY")) {
						cmdTok.checkToken("KEY");
						if ((primaryKeyColNames == null)) {
							primaryKeyColNames = new LinkedList();
						}
						primaryKeyColNames.addLast(colName);
					}
				}
			}
			// Any tokens left in this column definition are skipped before the column is recorded.
			cmdTok.skipToCommaOrCloseParenthesis();
			columnDescs.addLast(newColumn);
			
			if (cmdTok.isCommaSymbol()) {
				if (cmdTok.tokenEquals("PRIMARY")) {
					// A trailing PRIMARY KEY (...) clause replaces any key list built from inline
					// declarations, and ends the column loop.
					primaryKeyColNames = parsePrimaryKeySpec(cmdTok);
					break; // the only table clause is the primary key spec
				}
			} else {
				break; // no more table clauses anyway
			}
		}
		// A table with no key declaration passes a null key list to the Table constructor.
		cmdTok.checkCloseParenthesis();

		// The storage keyword comes after the closing parenthesis, as in the LIKE form.
		int tabKind = getTableType(handler, cmdTok);

		cmdTok.checkEndOfStatement();

		m_table = new Table((TableName) tabName, tabKind, columnDescs,
				primaryKeyColNames);
		
    return 0; // no result columns
  }
  
  //-----------------------------------------------------------------------------------//
  public void resetTableRef(DatabaseStmtHandler stmtHandler)
  {
    if (m_table != null) {
      m_table.removeStmtHandler(stmtHandler);
    }
  }
  
  //-----------------------------------------------------------------------------------//
}
