/*
 * Parses and executes UPDATE statements. parseSQL must run first: it resolves the table with write
 * access, builds the SET or VALUE clause handler and an optional WHERE handler, and keeps the
 * table's update trigger. executeSQL then picks a strategy: if the WHERE clause yields a single
 * key from the host variables, updateDirect changes at most one row; otherwise updateSequential
 * scans the table, limited to a primary key range when the WHERE clause provides one. Both repeat
 * their work while the connection reports a collision, change rows while holding the table's sync
 * object, and undo partial before/after-image logging when an SQLException occurs; triggers run
 * outside the synchronized block.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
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
import java.util.LinkedList;
import java.util.ListIterator;

/* UPDATE table-name [[AS] correl-name] SET column-name = common-expr,...
 *                                                        [search-condition]
 */

class UpdateHandler implements SQLStatement {

	private boolean           m_verboseResult;
	private Console           m_strategyTrace;
	private DatabaseTable     m_table = null;
	private TriggerHandler    m_trigger = null;
	private WhereClauseHandler   m_whereClause = null;
	private SetClauseHandler  m_setClause = null;
	/**
	 * Created only when the table has an update trigger, and passed to every executeTrigger call
	 * of this statement.
	 */
	private HashMap           m_triggerPrepStmtMap = null;


	UpdateHandler (boolean verbose, Console strategyTrace) {
		m_verboseResult = verbose;
		m_strategyTrace = strategyTrace;
	}


	/**
	 * @see com.sap.sdb.minDB.sql.SQLStatement#executeSQL(com.sap.sdb.minDB.sql.ConnectionHandle, com.sap.sdb.minDB.common.DatabaseRow)
	 */
	public int executeSQL(ConnectionHandle connection, 
						  DatabaseRow hostVars) throws IOException, SQLException {

		int row_cnt = 0;
		DatabaseKey direct_key = null;
		
		// Without a WHERE clause there is no key, so every row is updated through
		// updateSequential.
		if (m_whereClause != null) {
			direct_key = m_whereClause.getKey (hostVars);
		}

		if (direct_key != null) {
			row_cnt = updateDirect (connection, direct_key, hostVars);
		}
		else {
			row_cnt = updateSequential (connection, hostVars);	
		}

		if (m_verboseResult) {
			connection.println ("   updated rows: " + row_cnt);
		}

		return row_cnt;
	}

	
	/**
	 * @see com.sap.sdb.minDB.sql.SQLStatement#parseSQL(com.sap.sdb.minDB.sql.PrepStmtHandler, com.sap.sdb.minDB.sql.CommandTokenizer)
	 */
	public int parseSQL(PrepStmtHandler stmtHandler,
					     					CommandTokenizer tokenizer) throws SQLException {

	   	int result;		
	   
		// The result of testing for OF is discarded, so its presence does not change how parsing
		// continues.
		tokenizer.tokenEquals ("OF");			// ignored

		// get and check table
		m_table = stmtHandler.getTableCheckWriteAccess (tokenizer);
		m_trigger = (TriggerHandler) m_table.getUpdateTrigger ();
		// Cleared so that parsing again without a WHERE clause does not keep the handler from an
		// earlier parse.
		m_whereClause = null;
		
		// SET or VALUE clause
		m_setClause = new SetClauseHandler (m_table);
		
		if (m_table.getUpdateTrigger () != null) {
			m_triggerPrepStmtMap = new HashMap ();
		}
		
		// The value returned by the SET or VALUE parse is handed to the WHERE parse, which returns
		// the value this method finally reports.
		if (tokenizer.tokenEquals("SET") ) {
			result = m_setClause.parseSetClause (tokenizer, true);
		}
		else {
			result = m_setClause.parseValueClause (tokenizer, true);
		}
		
		// WHERE clause
		if (tokenizer.tokenEquals("WHERE")) {
			m_whereClause = new WhereClauseHandler (m_table);
			result = m_whereClause.parseUpdateWhereClause (stmtHandler, 
				                                      tokenizer, 
				                                      result);
		} 
		
		tokenizer.checkEndOfStatement ();

		return result;
	}


	/**
	 * @see com.sap.sdb.minDB.sql.SQLStatement#resetTableRef(com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler)
	 */
	public void resetTableRef (DatabaseStmtHandler stmtHandle) {
		// Only a parsed statement holds a table, so an unparsed one has nothing to remove.
		if (m_table != null) {
			m_table.removeStmtHandler (stmtHandle);
		}
	}


	/* ---------- helper methods ---------- */


	private int updateDirect(ConnectionHandle connection,
	                  DatabaseKey key, DatabaseRow hostVars) throws IOException, SQLException {

		boolean logging;
		boolean has_index;
		boolean bApplied = false;
		boolean bCommit = false;
		DatabaseTableRow tableRow;
		DatabaseLogentry beforeLogentry = null;
		DatabaseLogentry afterLogentry = null;

		if (m_verboseResult  ||  m_strategyTrace != null) {
			connection.println (
				"   --- update direct, key: " + key.toString ());
		}
		// Cleared before the retry loop so that a collision left over from earlier work does not
		// cause an extra pass.
		connection.resetCollision ();
		// With a trigger, auto-commit is suspended and resumed in the finally block with bCommit,
		// so no commit is performed before the trigger has run.
		if (m_trigger != null) {
			connection.suspendAutoCommit ();
		}
		
		try {
			do {
				connection.waitIfCollided ();
				
				synchronized (m_table.getSyncObj()) {
					m_table.checkLoaded ();

					has_index = m_table.existsIndex();
	
					logging = false;
					// Logging is switched on when the table has an index or the connection is not
					// both auto-commit and non-persistent; otherwise the row is changed in place
					// after a lock check.
					if (has_index  ||  !connection.isAutoCommitAndNonPersistent()) {
						logging = true;
					}
					
					tableRow = m_table.findRow (key);
					// A key with no row counts as a successful update of 0 rows, so bCommit is
					// still set.
					if (tableRow == null) {
						bCommit = true;
						return 0;
					}
					if (m_whereClause != null) {
						bApplied = m_whereClause.matchesWhereClause (tableRow, hostVars);
						if (!bApplied) {
							bCommit = true;
							return 0;
						}
					}
					
					if (logging) {
						beforeLogentry = tableRow.prepareForUpdate (connection, m_table);
						// A null log entry means the row could not be prepared; bApplied stays
						// false and the loop is repeated only if the connection is collided.
						bApplied = (beforeLogentry != null);
					}
					else {
						if (tableRow.isLockCollision (connection, m_table)) {
							bApplied = false;
						}
						else if (tableRow.isDeleted ()) {
							bCommit = true;
							return 0;
						} else {
							bApplied = true;
							m_table.markTableUpdated ();
						}
					}
					
					// Order matters: the column values change first, then the persistent row, the
					// index entries and finally the after-image log entry are brought in line with
					// them.
					if (bApplied) {
						m_setClause.updateColumnValues(connection, tableRow, hostVars);
						m_table.replacePersistentRow (tableRow, beforeLogentry);
						if (has_index) {
							m_table.updateRowIndexEntries (connection, tableRow);
						}
						// log after image
						afterLogentry = m_table.afterImageRowLogging(connection, tableRow);	
					}
				}  // synchronized
				// The trigger runs after the lock on the sync object is released, with the logged
				// before row and the changed row.
				if (bApplied) {
					if (m_trigger != null) {
						m_trigger.executeTrigger (connection,
												  m_triggerPrepStmtMap,
												  beforeLogentry.getRow (),
												  tableRow);
					}
					bCommit = true;
					return 1;
				}
				
			} while (connection.isCollided ());
			// Reached when the loop ends without applying the update, for example when the row
			// could not be prepared and no collision was reported: 0 rows, but the work still
			// counts as finished.
			bCommit = true;
		}
		catch (SQLException sqlex) {
			// Any before-image entry is rolled back and any after-image entry cleared before
			// rethrowing; bCommit stays false, so the finally block does not commit.
			if (beforeLogentry != null) {
				connection.partialBeforeImageRollback (beforeLogentry);
			}
			if (afterLogentry != null) {
				connection.partialAfterImageClear (afterLogentry);
			}
			throw sqlex;
		}
		finally {
			if (m_trigger != null) {
				connection.resumeAndPerformAutoCommit (bCommit);
			}
			else if (bCommit) {
				connection.performAutoCommit ();
			}
		}
		
		return 0;
	}

	
	/**
	 * Updates every row that matches, within an optional key range, and returns how many were
	 * changed.
	 */
	private int updateSequential(ConnectionHandle connection,
	                      DatabaseRow hostVars) throws IOException, SQLException {

		int row_cnt;
		boolean bApplied;
		boolean bCommit = false;
		boolean logging;
		boolean cached;
		boolean has_index;
		DatabaseTableRow tableRow;
		DatabaseKey start_key = null;
		DatabaseKey stop_key = null;
		DatabaseIterator myiter;
		DatabaseLogentry beforeLogentry = null;
		DatabaseLogentry afterLogentry = null;
		DatabaseLogentry myLogentry = null;
		
		row_cnt = 0;
		
		// After images are logged only for non-temporary tables, and the persistent row is
		// replaced only for cached tables.
		logging = !m_table.isTemporary();
		cached = m_table.isCachedTable();
		
		if (m_whereClause != null) {
			// Without primary key range access both keys stay null, and the scan starts at the
			// first row and runs to the last.
			if (m_whereClause.hasPrimaryKeyRangeAccess()) {
				start_key = m_whereClause.getStartKey (hostVars);
				stop_key = m_whereClause.getStopKey (hostVars);
			}
		}

		if (m_strategyTrace != null) {
			SelectHandler.verboseSelectStrategy(m_strategyTrace, "   --- update",
												m_table, -1,
												false, start_key, stop_key);
		}

		connection.resetCollision ();
		// Auto-commit is always suspended here, so all rows of the statement are committed
		// together in the finally block.
		connection.suspendAutoCommit ();
		
		BeforeAndAfterImage beforeAndAfterImage = null;
		LinkedList beforeAndAfterImageContainer = null;
		try {
			// Before and after rows are collected so that triggers run once per updated row after
			// the scan, outside the synchronized block.
			if (m_trigger != null) {
				beforeAndAfterImageContainer = new LinkedList();
			}
			do {
				connection.waitIfCollided ();
				
				synchronized (m_table.getSyncObj()) {
					m_table.checkLoaded ();
	
					has_index = m_table.existsIndex();
	
					// On a retry start_key holds the key of the row that collided, so the scan
					// resumes there instead of at the beginning. Example: rows k1 and k2 are
					// updated, k3 collides, and the next pass starts at k3 while row_cnt keeps its
					// count of 2.
					myiter = m_table.getIteratorGreaterEqual (start_key, null);
					try {
						while (myiter.hasNext ()) {
							tableRow = myiter.next();
		
							// Rows are read in key order, so the first key past the stop key ends
							// the scan.
							if (stop_key != null && tableRow.getKey ().isGreaterStopKey(stop_key)) {
								break;
							}
		
							if (m_whereClause != null) {
								bApplied = m_whereClause.matchesWhereClause (tableRow, hostVars);
								if (!bApplied) {
									continue;
								}
							}
		
							myLogentry = tableRow.prepareForUpdate (connection, m_table);
							bApplied = (myLogentry != null);
							
							if (bApplied) {
								if (m_verboseResult) {
									 connection.println ("   update: " 
										+ tableRow.getKey().toString ());
								}
								// Only the first entries of this statement are kept; the catch
								// block hands them to partialBeforeImageRollback and
								// partialAfterImageClear.
								if (beforeLogentry == null) {
									beforeLogentry = myLogentry;
								}
								m_setClause.updateColumnValues(connection, tableRow, hostVars);
								if (cached) {
									m_table.replacePersistentRow (tableRow, myLogentry);
								}
								if (has_index) {
									m_table.updateRowIndexEntries (connection, tableRow);
								}
								if (beforeAndAfterImageContainer != null) {
									beforeAndAfterImage = new BeforeAndAfterImage (myLogentry.getRow(), tableRow);
									beforeAndAfterImageContainer.addLast(beforeAndAfterImage);
								}
								if (logging) {
									// log after image
									myLogentry = m_table.afterImageRowLogging(connection, tableRow);
									if (afterLogentry == null) {
										afterLogentry = myLogentry;
									}
								}
								row_cnt++;
							}
							else if (connection.isCollided ()) {
								start_key = tableRow.getKey ();
								break;
							}
						}
					}
					finally {
						// The iterator is closed even when an update throws.
						myiter.close ();
					}
				}  // synchronized

			} while (connection.isCollided ());
			// Triggers fire in the order the rows were updated, only after all of them were
			// changed.
			if (m_trigger != null && row_cnt > 0) {
				ListIterator it = beforeAndAfterImageContainer.listIterator();
				while (it.hasNext()) {
					beforeAndAfterImage = (BeforeAndAfterImage) it.next();
					m_trigger.executeTrigger (connection, m_triggerPrepStmtMap, beforeAndAfterImage.m_beforeImage, beforeAndAfterImage.m_afterImage);
				}
			}
			bCommit = true;
		}
		catch (SQLException sqlex) {
			if (beforeLogentry != null) {
				connection.partialBeforeImageRollback (beforeLogentry);
			}
			if (afterLogentry != null) {
				connection.partialAfterImageClear (afterLogentry);
			}
			throw sqlex;
		}
		finally {
			// Commits only when the whole scan and all triggers completed, and resumes auto-commit
			// in every case.
			connection.resumeAndPerformAutoCommit (bCommit);
		}
		
		return row_cnt;
	}

	/**
	 * Holds the before row and the after row of one updated table row until its trigger runs.
	 */
	private class BeforeAndAfterImage {
		DatabaseRow m_beforeImage;
		DatabaseRow m_afterImage;
		
		BeforeAndAfterImage(DatabaseRow beforeImage, DatabaseRow afterImage) {
			m_beforeImage = beforeImage;
			m_afterImage = afterImage;
		}
	}
}
