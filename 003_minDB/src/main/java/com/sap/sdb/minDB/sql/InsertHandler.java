/*
 * Parses and runs INSERT. Rows come from a VALUES list holding only parameter markers, which
 * copies the parameter row whole, from VALUES, SET or a bare value clause evaluated by
 * SetClauseHandler, or from a SELECT whose result rows are inserted one at a time. insertOneRow
 * does the single-row work under the table lock: it reuses a deleted row with the same key,
 * ignores a duplicate, rejects it, or deletes it and inserts again for UPDATE DUPLICATES. The
 * insert trigger runs after the lock is released. executeSQL holds back auto-commit whenever more
 * than one change may occur.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

class InsertHandler implements SQLStatement {
	private boolean   m_verboseResult;
	private boolean   m_ignoreDuplicates  = false;
	private boolean   m_updateDuplicates  = false;
	/**
	 * True when VALUES holds only parameter markers, one per column, so the parameter row becomes
	 * the new row.
	 */
	private boolean   m_copyParam         = false;
	/**
	 * After-images are logged only for tables that are not temporary.
	 */
	private boolean   m_writeAfterImage   = false;
	private DatabaseTable     m_table           = null;
	private TriggerHandler    m_trigger         = null;
	private SetClauseHandler  m_valueHandler    = null;
	private Select     m_select          = null;
	private HashMap   m_triggerPrepStmtMap = null;
	
	
	InsertHandler(boolean verboseResult) { 
		m_verboseResult  = verboseResult;
	}
	
	/*   SQL: INSERT   */
	public int executeSQL(ConnectionHandle  con, DatabaseRow pars) throws IOException, SQLException {
		DatabaseTableRow  row;
		int            resultCount;
		boolean        threeWayTransaction;
		boolean        commitFlag;
		
		row = null;
		// For the SELECT form row stays null; a row is built for each result row instead.
		if (m_copyParam) {
			row = m_table.getNewRowCopyParam(con, pars);
		} else if (m_select == null) {
			row = m_table.getNewRow();
			m_valueHandler.updateColumnValues(con, row, pars);
		}
		con.resetCollision();
		// A duplicate update, a trigger or a SELECT may cause several changes, so auto-commit is
		// suspended and a single commit runs in finally.
		threeWayTransaction = m_updateDuplicates || m_trigger != null || m_select != null;
		if (threeWayTransaction) 
			con.suspendAutoCommit();
		commitFlag = false;
		try {
			if (m_select == null) {
				resultCount = insertOneRow(con, row);
			} else {
				resultCount = insertResult(con, pars);
			}
			commitFlag = true;
		} finally {
			if (threeWayTransaction) {
				con.resumeAndPerformAutoCommit(commitFlag);
			} else if (commitFlag) {
				con.performAutoCommit();
			}
		}
		if (m_verboseResult) 
			con.println("   inserted rows: " + resultCount);
		return resultCount;
	}
	
	private int insertOneRow(ConnectionHandle  con,
			DatabaseTableRow row) throws IOException, SQLException {
		DatabaseTableRow     oldRow;
		DatabaseLogentry  logentry;
		DatabaseLogentry afterLogentry;
		boolean        garbageCollection;
		
		logentry = null;
		afterLogentry = null;
		try {
			do {
				garbageCollection = false;
				con.waitIfCollided();
				synchronized(m_table.getSyncObj()) {
					// A continue jumps to the loop condition; it retries only when collided and
					// otherwise returns 0.
					if (!m_table.prepareRowForInsert(con, row)) 
						continue;
					oldRow = m_table.findRow(row.getKey());
					if (oldRow != null) {
						if (oldRow.isLockCollision(con, m_table)) 
							continue;
						if (oldRow.isDeleted()) {
							// A deleted row with the same key is linked to the new row, which is
							// then inserted normally.
							row.setConsistentRow(oldRow);
						} else {
							if (m_ignoreDuplicates) 
								return 0;
							if (!m_updateDuplicates) 
								throw ErrorMsg.newSQLException("Duplicate key: " + row.getKey().toString(), ErrorMsg.RC_DUPLICATE_KEY);
							// For UPDATE DUPLICATES, key 7 already present makes the first pass
							// delete row 7 after the lock is released; the next pass finds it
							// deleted and inserts.
							garbageCollection = true;
						}
					}
					if (!garbageCollection) {
						logentry = m_table.insertRowWithLogging(con, row);
						// Without a log entry nothing was inserted; 0 is returned with no retry.
						if (logentry == null) 
							return 0;
						if (m_writeAfterImage) 
							afterLogentry = m_table.afterImageRowLogging(con, row);
					}
				}
				if (!garbageCollection) {
					// trigger execution
					if (m_trigger != null) 
						m_trigger.executeTrigger(con, m_triggerPrepStmtMap, null, row);
					return 1;
				}
				// Fires the delete trigger with this statement's map; garbageCollection keeps the
				// loop going.
				DeleteHandler.deleteRow(con, m_triggerPrepStmtMap, m_table, row.getKey());
			} while (con.isCollided() || garbageCollection);
			return 0;
		} catch(SQLException sqlE) {
			// Undoes the before-image and clears the after-image of this insert, then rethrows.
			if (logentry != null) 
				con.partialBeforeImageRollback(logentry);
			if (afterLogentry != null) 
				con.partialAfterImageClear(afterLogentry);
			throw sqlE;
		}
	}
	
	private int insertResult(ConnectionHandle    con,
			DatabaseRow      pars) throws IOException, SQLException {
		ResultSetImpl  resultSet;
		int         resultCount;
		boolean     sqlError;
		
		resultCount = 0;
		resultSet =  (ResultSetImpl)m_select.executeQuery(con, pars, Integer.MAX_VALUE);
		if (m_verboseResult) 
			resultSet.printContents(con.getDatabaseCatalog().getCons(), con.m_classID);
		sqlError = false;
		try {
			// Each result row is copied into a new table row; ignored duplicates add 0 to the
			// count.
			while (resultSet.next())
				resultCount += insertOneRow(con, m_table.getNewRowCopyParam(con, resultSet.getCurrentRow()));
		} catch(Error err) {
			sqlError = true;
			throw err;
		} finally {
			if (!sqlError) 
				resultSet.close();
		}
		return resultCount;
	}
	
	/**
	 * Called after parCount leading markers have been read; numbering continues from there, so
	 * VALUES (?, ?, 5) adds the literal as item 3.
	 */
	private int parseOutstandingValues(CommandTokenizer tokenizer, int  parCount) throws SQLException {
		m_valueHandler.initParamColNumbers(parCount);
		while (tokenizer.hasMore()) {
			++parCount;
			m_valueHandler.addValueSpecification(tokenizer, parCount);
			if (!tokenizer.isCommaSymbol()) 
				break;
		}
		return m_valueHandler.getParameterCount();
	}
	
	/*   PARSER TOKENS: INSERT INTO   */
	public int parseSQL(PrepStmtHandler parsHand, CommandTokenizer  tokenizer) throws SQLException {
		int  parCount;
		
		parCount = 0;
		tokenizer.tokenEquals("INTO");            
		m_table = parsHand.getTableCheckWriteAccess(tokenizer);
		m_trigger = (TriggerHandler)m_table.getInsertTrigger();
		m_writeAfterImage = !m_table.isTemporary();
		m_valueHandler = new SetClauseHandler(m_table);
		if (m_trigger != null) 
			m_triggerPrepStmtMap = new HashMap();
		if (tokenizer.tokenEquals("VALUES")) {
			tokenizer.checkOpenParenthesis();
			m_copyParam = true;
			while (tokenizer.hasMore()) {
				if (!tokenizer.isParameterSymbol()) {
					m_copyParam = false;
					parCount = parseOutstandingValues(tokenizer, parCount);
					break;
				}
				++parCount;
				if (!tokenizer.isCommaSymbol()) 
					break;
			}
			tokenizer.checkCloseParenthesis();
			// Each column needs a marker: a 3-column table with VALUES (?, ?) is rejected.
			if (m_copyParam && parCount != m_table.getMaxColNo()) 
				throw ErrorMsg.invalidStmt("Too few parameters: " + parCount + " specified, " + m_table.getMaxColNo() + " expected");
		} else if (tokenizer.tokenEquals("SELECT")) {
			m_select = new Select();
			parCount = m_select.parseSelect(parsHand, tokenizer, 0);
		} else if (tokenizer.tokenEquals("SET")) {
			parCount = m_valueHandler.parseSetClause(tokenizer, false);
		} else {
			// Without VALUES, SELECT or SET, the rest is read as a value clause.
			parCount = m_valueHandler.parseValueClause(tokenizer, false);
		}
		// Optional suffix, IGNORE DUPLICATES or UPDATE DUPLICATES, at most one of the two.
		if (tokenizer.tokenEquals("IGNORE")) {
			tokenizer.checkToken("DUPLICATES");
			m_ignoreDuplicates = true;
		} else if (tokenizer.tokenEquals("UPDATE")) {
			tokenizer.checkToken("DUPLICATES");
			m_updateDuplicates = true;
		}
		tokenizer.checkEndOfStatement();   
		return parCount;
	}
	
	public void resetTableRef(DatabaseStmtHandler stmtHand) {
		if (m_table != null) 
			m_table.removeStmtHandler(stmtHand);
	}
}
