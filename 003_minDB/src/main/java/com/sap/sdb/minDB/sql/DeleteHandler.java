/*
 * Parses and runs a DELETE on one table. parseSQL resolves the table, its delete trigger and an
 * optional WHERE clause. executeSQL then picks a path: if the WHERE clause yields a primary key,
 * deleteDirect removes at most one row; otherwise deleteSequential scans, over an index range when
 * the clause offers one. Both paths retry under the table's sync object while the connection
 * reports a collision, undo logged work on SQLException, and commit in their finally blocks. The
 * static deleteRow reuses deleteDirect to delete a single key with the table's trigger.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

class DeleteHandler implements SQLStatement {
	private boolean   m_verboseResult;
	private Console   m_strategyTrace;
	// input fields for parsing
	private DatabaseTable    m_table = null;
	private TriggerHandler m_trigger = null;
	private WhereClauseHandler m_whereClause = null;
	/**
	 * Passed to every trigger execution; initTrigger creates it only when the table has a delete
	 * trigger.
	 */
	private HashMap   m_triggerPrepStmtMap = null;
	
	
	DeleteHandler(boolean verboseResult, Console strategyTrace) {
		m_verboseResult = verboseResult;
		m_strategyTrace = strategyTrace;
	}
	
	/*   SQL: DELETE   */
	public int executeSQL(ConnectionHandle  con, DatabaseRow  pars) throws IOException, SQLException {
		DatabaseKey   primKey;
		int        resultCount;
		
		// primKey stays null without a WHERE clause or when getKey finds no full key, and that
		// selects the sequential scan.
		primKey = null;
		if (m_whereClause != null) 
			primKey = m_whereClause.getKey(pars);
		if (primKey != null) 
			resultCount = deleteDirect(con, primKey, pars);
		else 
			resultCount = deleteSequential(con, pars);
		if (m_verboseResult) 
			con.println("   deleted rows: " + resultCount);
		return resultCount;
	}
	
	private int deleteDirect(ConnectionHandle con,
			DatabaseKey      primKey,
					DatabaseRow      paramRow) throws IOException, SQLException {
		DatabaseLogentry  logentry;
		DatabaseTableRow rowPtr;
		boolean commitFlag;
		
		if (m_verboseResult || m_strategyTrace != null) 
			con.println("   --- delete direct, key: " + primKey.toString());
		// Cleared first so that the loop condition only sees collisions raised while running this
		// statement.
		con.resetCollision();
		// With a trigger, auto-commit is held back so that the commit happens once in finally,
		// after the trigger has run.
		if (m_trigger != null) 
			con.suspendAutoCommit();
		// Set to true only on normal returns; an exception leaves it false, so finally neither
		// commits nor passes true to resume.
		commitFlag = false;
		logentry = null;
		try {
			// A continue jumps to the loop condition, so it retries only when the connection is
			// collided; otherwise the loop ends and the method returns 0.
			do {
				con.waitIfCollided();
				synchronized(m_table.getSyncObj()) {
					m_table.checkLoaded();
					rowPtr = m_table.findRow(primKey);
					if (rowPtr == null) {
						commitFlag = true;
						return 0;
					}
					if (m_whereClause != null && !m_whereClause.matchesWhereClause(rowPtr, paramRow)) {
						commitFlag = true;
						return 0;
					}
					// In this mode the row is removed at once, with no log entry to roll back.
					if (con.isAutoCommitAndNonPersistent()) {
						// for no logging
						if (rowPtr.isLockCollision(con, m_table))
							continue;
						if (rowPtr.isDeleted()) {
							commitFlag = true;
							return 0;
						}
						m_table.removeRow(rowPtr.getKey(), false);
						commitFlag = true;
						return 1;
					}
					// A null entry means the row was not marked; the loop retries on a collision
					// and otherwise reports 0 rows.
					logentry = m_table.markRowDeletedWithLogging(con, rowPtr);
					if (logentry == null) {
						if (con.isCollided()) 
							continue;
						commitFlag = true;
						return 0;
					}
				}
				// trigger execution
				if (m_trigger != null) 
					m_trigger.executeTrigger(con, m_triggerPrepStmtMap, rowPtr, null);
				commitFlag = true;
				return 1;
			} while (con.isCollided());
			commitFlag = true;
			return 0;
		} catch(SQLException sqlE) {
			// Uses this row's log entry to undo the mark before the exception is rethrown.
			if (logentry != null) {
				con.partialBeforeImageRollback(logentry);
				con.partialAfterImageClear(logentry);
			}
			throw sqlE;
		} finally {
			if (m_trigger != null) {
				con.resumeAndPerformAutoCommit(commitFlag);
			} else if (commitFlag) {
				con.performAutoCommit();
			}
		}
	}
	

	 /**
	    Deletes the row with the given key of the given table, firing its delete trigger.
	*/
	 static int deleteRow(ConnectionHandle  con,
			  HashMap triggerPrepStmtMap,
			  DatabaseTable       table,
			  DatabaseKey         primKey) throws IOException, SQLException {
		 DeleteHandler  delHand;
		 
		 // The new handler has no WHERE clause, so deleteDirect deletes by key alone, and the null
		 // parameter row is never read.
		 delHand = new DeleteHandler(con.isVerboseResult(), con.getDatabaseCatalog().getSelectTrace());
		 delHand.m_table = table;
		 // Must follow setting m_table; the caller's map is assigned afterwards so it replaces the
		 // one initTrigger may create.
		 delHand.initTrigger();
		 delHand.m_triggerPrepStmtMap = triggerPrepStmtMap;
		 
		 return delHand.deleteDirect(con, primKey, null);
	 }
	 
	 private int deleteSequential(ConnectionHandle con,
				 DatabaseRow paramRow) throws IOException, SQLException {
		 DatabaseLogentry    logentry;
		 DatabaseLogentry    rowLogentry;
		 DatabaseTableRow   rowPtr;
		 DatabaseIterator    rowEnum;
		 DatabaseKey         indexKey;  
		 DatabaseKey         stopKey;    
		 int              idx;
		 int              foundRows;
		 boolean          locCollision;
		 LinkedList       garbageList;
		 LinkedList       triggerRowList;
		 boolean          commitFlag;
		 
		 // Stays NIL_INDEX_NO, meaning a scan without an index, unless the WHERE clause has range
		 // access and a non-null start key.
		 idx = DatabaseIndex.NIL_INDEX_NO;
		 indexKey = stopKey = null;
		 if (m_whereClause != null && m_whereClause.hasRangeAccess()) {
			 indexKey = m_whereClause.getStartKey(paramRow);
			 // For a direct index the start key doubles as the stop key, so the scan ends after
			 // the last row equal to it.
			 if (m_whereClause.isDirectIndex()) 
				 stopKey = indexKey;
			 else
				 stopKey = m_whereClause.getStopKey(paramRow);
			 if (indexKey != null) 
				 idx = indexKey.getIndexNo();
		 }
		 if (m_strategyTrace != null) {
			 boolean directIdx = (m_whereClause == null)?false:m_whereClause.isDirectIndex();
			 SelectHandler.verboseSelectStrategy(m_strategyTrace, "   --- delete", m_table, idx, directIdx, indexKey, stopKey);
		 }
		 con.resetCollision();
		 // Always suspended here, so every row deleted by the scan is committed at once in
		 // finally.
		 con.suspendAutoCommit();
		 commitFlag = false;
		 foundRows = 0;
		 logentry = null;
		 try {
			 // Rows are collected so that triggers run after the scan, once the table lock has
			 // been released.
			 triggerRowList = (m_trigger == null)?null:new LinkedList();
			 do {
				 locCollision = false;
				 con.waitIfCollided();
				 synchronized(m_table.getSyncObj()) {
					 m_table.checkLoaded();
					 garbageList = null;
					 // On a retry after a collision, indexKey holds the key of the collided row,
					 // so the scan resumes there.
					 rowEnum = m_table.getIteratorGreaterEqual(indexKey, null);
					 try {
						 while (rowEnum.hasNext()) {
							 rowPtr = rowEnum.next();
							 // During an index scan, deleted dummy rows are not deleted again: a
							 // lock by another transaction aborts the pass, and rows not locked by
							 // this transaction are gathered as garbage index entries.
							 if (idx != DatabaseIndex.NIL_INDEX_NO && rowPtr.isDeletedDummyRow()) {
								 if (rowPtr.isLockedByOtherTrans(con, m_table)) {
									 locCollision = true;
									 break;
								 }
								 if (!rowPtr.isLockedByOwnTrans(con)) { 
									 if (garbageList == null)
										 garbageList = new LinkedList();
									 garbageList.add(rowPtr.getKey(idx));
								 }
								 continue;
							 }
							 // Rows past the stop key end the range; for example, with stop key 10
							 // the first row with key 11 breaks the loop.
							 if (stopKey != null && rowPtr.getKey(idx).isGreaterStopKey(stopKey))
								 break;
							 if (m_whereClause != null && !m_whereClause.matchesWhereClause(rowPtr, paramRow))
								 continue;
							 rowLogentry = m_table.markRowDeletedWithLogging(con, rowPtr);
							 // A null entry without a collision means the row is skipped and the
							 // scan goes on.
							 if (rowLogentry == null) {
								 if (con.isCollided()) {
									 indexKey = rowPtr.getKey(idx);
									 break;
								 }
							 } else {
								 if (m_verboseResult) 
									 con.println("   delete: " + rowPtr.getKey().toString());
								 // Only the first entry is kept; the rollback calls below are
								 // given it.
								 if (logentry == null) 
									 logentry = rowLogentry;
								 if (triggerRowList != null) 
									 triggerRowList.addLast(rowPtr);
								 ++foundRows;
							 }
						 }
					 } finally {
						 rowEnum.close();
					 }
					 // Garbage entries are removed only after the iterator is closed.
					 if (garbageList != null) 
						 m_table.removeGarbageIndexRows(idx, garbageList);
					 if (locCollision) {
						 // After a lock collision the index range is dropped, so the next pass
						 // starts from the beginning without a stop key.
						 indexKey = stopKey = null;
						 idx = -1;
					 }
				 }
			 } while (con.isCollided() || locCollision);
			 // trigger execution
			 if (m_trigger != null && foundRows > 0) {
				 Iterator iter = triggerRowList.iterator();
				 while (iter.hasNext()) 
					 m_trigger.executeTrigger(con, m_triggerPrepStmtMap, (DatabaseRow)iter.next(), null);
			 }
			 commitFlag = true;
		 } catch(SQLException sqlE) {
			 if (logentry != null) {
				 con.partialBeforeImageRollback(logentry);
				 con.partialAfterImageClear(logentry);
			 }
			 throw sqlE;
		 } finally {
			 // Always resumes auto-commit; it commits only when commitFlag is true.
			 con.resumeAndPerformAutoCommit(commitFlag);
		 }
		 // Counts rows marked deleted over all passes of the loop.
		 return foundRows;
	 }
	 
	 /**
	  * Calls getDeleteTrigger twice; the map is created only when a trigger exists.
	  */
	 private void initTrigger() {
		 m_trigger = (TriggerHandler)m_table.getDeleteTrigger();
		 if (m_table.getDeleteTrigger() != null) 
			 m_triggerPrepStmtMap = new HashMap();
	 }	 
	/*   PARSER TOKENS: DELETE   */
	public int parseSQL(PrepStmtHandler parsHand, CommandTokenizer  tokenizer) throws SQLException {
		int  paramCount;
		
		paramCount = 0;
		// The boolean result is ignored, so the statement parses with or without FROM.
		tokenizer.tokenEquals("FROM");             
		m_table = parsHand.getTableCheckWriteAccess(tokenizer);
		initTrigger();
		if (tokenizer.tokenEquals("WHERE")) {
			m_whereClause = new WhereClauseHandler(m_table);
			// Parameter numbering starts at 0; the count returned is the statement's parameter
			// count.
			paramCount = m_whereClause.parseUpdateWhereClause(parsHand, tokenizer, 0);
		}
		tokenizer.checkEndOfStatement();    
		return paramCount;
	} 
	
	public void resetTableRef(DatabaseStmtHandler stmtHand) {
		// Detaches the statement handler from the table it was parsed against.
		if (m_table != null) 
			m_table.removeStmtHandler(stmtHand);
	}
}
