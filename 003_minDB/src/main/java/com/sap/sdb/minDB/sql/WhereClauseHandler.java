package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is responsible for searching a Where condition
 * and calculating the start and stop ranges.
 * One condition per where clause is supported up to read access to secondary indexes
 */
class WhereClauseHandler {
	/**
	 * The constants rank range quality in ascending numeric order, and searchStartStopKey compares
	 * them with < and >, so their numeric order must not change. Conditions also report their
	 * range state with these values.
	 */
	private static final int SCAN_ALL        = 0;
	private static final int SCAN_STOP_KEY   = 1;
	private static final int SCAN_START_KEY  = 2;
	private static final int SCAN_INDEX_KEY  = 3;
	private int              m_ownRowIndex; //index in the row list of this table
	private int              m_paramIndex;  //index in row list of the join table
	
	/**
	 * Best rank found so far across all searched keys. A later candidate replaces it only when its
	 * rank is strictly greater.
	 */
	private int              m_rangeSelectivity = SCAN_ALL;
	private DatabaseTable    m_table;
	/**
	 * Allocated only in parseWhereClause, with two slots. The single-row overloads write into it,
	 * so they need a parsed clause and row indexes of 0 or 1.
	 */
	private DatabaseRow[]    m_paramRowListNoJoin = null; 
	private AnyCondition     m_rootCondition     = null;
	private ConditionColCompare[] m_keyColConditions = null;
	private LinkedList       m_startKeyConditions= null;
	private LinkedList       m_stopKeyConditions = null;
	private DatabaseIndex    m_indexKeyTab       = null;
	
	/**
	 * @constructor
	 * @param table: table for database access 
	 * @param ownRowIndex: index in the row list where to put the row of this table
	 * @param paramIndex: index in the row list of the parameter used for NL-join
	 * @param rootCondition: where condition 
	 */
	WhereClauseHandler(DatabaseTable table, int ownRowIndex, int paramIndex, AnyCondition rootCondition)
	{
		m_ownRowIndex = ownRowIndex;
		m_paramIndex = paramIndex;
		m_table = table;
		m_rootCondition = rootCondition;
	}
	
	/**
	 * @constructor for an access to a single table
	 * @param table
	 */
	WhereClauseHandler(DatabaseTable table)
	{
		// Own row goes to slot 0 and the parameter to slot 1, which fits the two-slot array from
		// parseWhereClause.
		this(table, 0, 1, null);
	}
	
	/**
	 * Builds the key prefix from column 1 upward. Example with scanType SCAN_START_KEY and
	 * selector {_, STOP, START, ALL}: columns 1 and 2 are added and the result is SCAN_START_KEY.
	 * With {_, STOP, STOP, STOP}, all three columns are added and the result is SCAN_INDEX_KEY.
	 */
	private int createStartOrStopConditionList(int scanType,
							int[] rangeSelector, // selector with values: SCAN_STOP_KEY, SCAN_START_KEY and SCAN_INDEX_KEY
							ConditionColCompare[] condsPerCol, //ConditionColCompare for rangeSelector entries SCAN_STOP_KEY or SCAN_START_KEY
							LinkedList conditions)
	{
		int result = SCAN_ALL;
		int i = 1; //colno of primary key or index start with 1
		// Columns must follow on from column 1. The walk stops at the first column without a
		// usable condition, so a gap ends the prefix.
		while (i < rangeSelector.length && (rangeSelector[i] == SCAN_STOP_KEY || rangeSelector[i] == scanType)) {
			conditions.add(condsPerCol[i]);
			if (i==1) {
				result = (scanType == SCAN_START_KEY) ? SCAN_START_KEY : SCAN_STOP_KEY; 
			}
			// A column bound only on the side being built ends the list, and later columns are not
			// added.
			if (rangeSelector[i] == scanType) {
				break;
			}
			
			// Reached only when the last column holds SCAN_STOP_KEY, i.e. every key column is
			// bound on both sides.
			if (i+1 == rangeSelector.length) {
				result = SCAN_INDEX_KEY; //all columns are covered
			}
			i++;
		}
		// The list is empty when column 1 has no usable condition, and then no range is possible.
		return conditions.size() > 0 ? result : SCAN_ALL;
	}
	
	private void findKeyColConditions()
	{
		if (m_rootCondition == null) {
			return;
		}
		// The size is one larger because key column numbers start at 1; slot 0 stays unused.
		m_keyColConditions = new ConditionColCompare[m_table.getMaxKeyColumns()+1];
		
		//search for key columns where the primary key is used in 'EQUAL' condition
		AnyCondition currentCondition = m_rootCondition;
		while (currentCondition != null) {
			if (currentCondition instanceof ConditionColCompare) {
				ConditionColCompare cond = (ConditionColCompare) currentCondition;
				if (cond.isKeyColEqualCompare()) {
					int keyCol = cond.getKeyCol();
					// The first condition per column wins. Later duplicates stay in the chain and
					// are still checked by matchesWhereClause.
					if (m_keyColConditions[keyCol] == null) { //no double indentical key conditions
						m_keyColConditions[keyCol] = cond;
					}
				}
			}
			currentCondition = currentCondition.getNextAndCondition();
		}
		
		//check if all key columns have an existing key condition
		for (int i=1; i<m_keyColConditions.length; i++) {
			// Every key column needs its own condition; a single missing one disables key access
			// entirely.
			if (m_keyColConditions[i] == null) {
				m_keyColConditions = null; //no full key definition, therefore no key access
				return;
			}
		}
		
		//remove the single conditions from the list if entire key is specified by an 'and' condition;
		//database read access is done by key access only
		currentCondition = m_rootCondition;
		AnyCondition previousCondition = null;
		while (currentCondition != null) {
			if (currentCondition instanceof ConditionColCompare) {
				ConditionColCompare cond = (ConditionColCompare) currentCondition;
				int keyCol = cond.getKeyCol();
				// Identity comparison removes only the chosen instance. A keyCol of -1 is skipped
				// before it can index the array.
				if (keyCol != -1 && cond == m_keyColConditions[keyCol]) {
					// Removing the head moves the root. The root becomes null when the clause held
					// only key conditions.
					if (previousCondition == null) {
						m_rootCondition = currentCondition.getNextAndCondition();
					} else {
						previousCondition.setNextAndCondition(currentCondition.getNextAndCondition());
					}
				}
			}
			previousCondition = currentCondition;
			currentCondition = currentCondition.getNextAndCondition();
		}
	}
	
	/**
	 * @return key table if range condition on secondary index is found otherwise null
	 */
	DatabaseIndex getIndexTable()
	{
		return m_indexKeyTab;
	}
	
	/**
	 * Get key for an entire match of the primary key conditions
	 * @param ownRow row for the table
	 * @return null if there is no entire match otherwise a primary key
	 */
	DatabaseKey getKey(DatabaseRow ownRow) throws SQLException
	{
		if (m_keyColConditions == null) {
			return null;
		}
		// Writes into the shared two-slot array, so parseWhereClause must have run.
		m_paramRowListNoJoin[m_paramIndex] = ownRow;
		return getKey(m_paramRowListNoJoin);
	}
	
	/**
	 * Get key for an entire match of the primary key conditions
	 * @param rowList used in the table where we apply the conditions
	 * @return null if there is no entire match otherwise a primary key
	 */
	DatabaseKey getKey(DatabaseRow[] rowList) throws SQLException
	{
		if (m_keyColConditions == null) {
			return null;
		}
		DatabaseKey key = m_table.getNewKey();
		// Key columns are added as 1..n in order; findKeyColConditions leaves no null slot here.
		for (int i=1; i<m_keyColConditions.length; i++) {
			ConditionColCompare cond = m_keyColConditions[i];
			key.addCol(i, cond.getLeftColDesc(), cond.getRightOperandState(rowList), cond.getRightOperand(rowList));
		}
		return key;
	}

	/**
	 * @return Root condition
	 */
	AnyCondition getRootCondition()
	{
		return m_rootCondition;
	}

	/**
	 * Get the start key if scan goes from the beginning
	 * @param ownRow or null
	 * @return null if there if the start range starts from the beginning
	 */
	DatabaseKey getStartKey(DatabaseRow ownRow) throws SQLException
	{
		m_paramRowListNoJoin[m_paramIndex] = ownRow;
		return getStartKey(m_paramRowListNoJoin);
	}
	
	/**
	 * Get the start key if scan goes from the beginning
	 * @param rowList used in the table where we apply the conditions
	 * @return null if there if the start range starts from the beginning
	 */
	DatabaseKey getStartKey(DatabaseRow[] rowList) throws SQLException
	{
		if (m_startKeyConditions == null) {
			// An index scan that has only a stop bound gets an empty index key instead of null.
			return (m_indexKeyTab != null && m_stopKeyConditions != null) ? m_indexKeyTab.getNewIndexKey() : null;
		} else {
			return getRangeKey(rowList, m_startKeyConditions.iterator());
		}
	}
	
	/**
	 * Get the end key if scan up to the end
	 * @param ownRow or null
	 * @return null if there if the end range ends never
	 */
	DatabaseKey getStopKey(DatabaseRow ownRow) throws SQLException
	{
		if (m_stopKeyConditions == null) {
			return null;
		} else {
			m_paramRowListNoJoin[m_paramIndex] = ownRow;
			return getRangeKey(m_paramRowListNoJoin, m_stopKeyConditions.iterator());
		}
	}
	
	/**
	 * Get the end key if scan up to the end
	 * @param rowList used in the table where we apply the conditions
	 * @return null if there if the end range ends never
	 */
	DatabaseKey getStopKey(DatabaseRow[] rowList) throws SQLException
	{
		if (m_stopKeyConditions == null) {
			return null;
		} else {
			return getRangeKey(rowList, m_stopKeyConditions.iterator());
		}
	}
	
	DatabaseKey getRangeKey(DatabaseRow[] rowList, Iterator it) throws SQLException
	{
		// Key column numbers start at 1 and follow list order, which
		// createStartOrStopConditionList builds in ascending column order. The key kind follows
		// the chosen index, or the primary key when m_indexKeyTab is null.
		DatabaseKey key = (m_indexKeyTab == null) ? m_table.getNewKey() : m_indexKeyTab.getNewIndexKey();
		int i = 0;
		while (it.hasNext()) {
			i++;
			ConditionColCompare cond = (ConditionColCompare) it.next();
			key.addCol(i, cond.getLeftColDesc(), cond.getRightOperandState(rowList), cond.getRightOperand(rowList));
		}
		return key;
	}

	/**
	 * @return true if a primary key access is possible
	 */
	boolean hasKeyAccess()
	{
		return m_keyColConditions != null;
	}
	
	/**
	 * @return true if a range lookup can be implemented
	 */
	boolean hasPrimaryKeyRangeAccess()
	{
		// A null m_indexKeyTab means the selected range lies on the primary key.
		return m_rangeSelectivity != SCAN_ALL && m_indexKeyTab == null;
	}
	
	boolean hasRangeAccess()
	{
		return m_rangeSelectivity != SCAN_ALL;
	}

	/**
	 * @return true if all columns in a secondary key are defined
	 */
	boolean isDirectIndex() 
	{
		// SCAN_INDEX_KEY is reached only when the condition list covers every column of the chosen
		// key.
		return m_rangeSelectivity == SCAN_INDEX_KEY;
	}

	/**
	 * Check if rows are matching the where clause
	 * @param ownRow of the current table
	 * @param joinRow join table if any
	 * @return false if one where condition is not fulfilled
	 */
	boolean matchesWhereClause(DatabaseRow ownRow, DatabaseRow joinRow) throws SQLException
	{
		if (m_rootCondition == null) {
			return true;
		}
		// Both slots of the shared array are overwritten on every call.
		m_paramRowListNoJoin[m_ownRowIndex] = ownRow;
		m_paramRowListNoJoin[m_paramIndex]  = joinRow;
		return matchesWhereClause(m_paramRowListNoJoin);
	}
		
	/**
	 * Check if rows are matching the where clause
	 * @param rowList with all table rows used in this table for the condition check
	 * @return false if one where condition is not fulfilled
	 */
	boolean matchesWhereClause(DatabaseRow[] rowList) throws SQLException
	{
		if (m_rootCondition == null) {
			return true;
		}
		return m_rootCondition.matches(rowList);
	}
	
	/**
	 * Parse the where clause of an update statement
	 */
	int parseUpdateWhereClause( PrepStmtHandler stmt,
								CommandTokenizer cmd, 
								int paramIndex 
								)
								throws SQLException
	{
		int o_paramIndex = parseWhereClause(stmt, cmd, paramIndex, m_table.getTableIdentifier(), null);
		// No ORDER BY is passed, so the range search may pick any key.
		parsingFinished(null);
		return o_paramIndex;
	}
	
	/**
	 * Parse the where clause
	 */
	int parseWhereClause(  PrepStmtHandler stmt,
								  CommandTokenizer cmd, 
								  int paramIndex, 
								  String tableIdentifier,
								  SelectUsedColumns usedColTab
								)
								throws SQLException
	{
		ConditionHandler condHandler = new ConditionHandler(stmt, m_table, tableIdentifier, usedColTab);
		paramIndex = condHandler.parseWhereClause(cmd, paramIndex);
		m_rootCondition = condHandler.getFirstCondition(0); //because only one table in the list
		// Two slots are enough because only one table takes part.
		m_paramRowListNoJoin = new DatabaseRow[2]; //paramIndex and 0
		return paramIndex;
	}
	
	void parsingFinished(OrderByHandler orderBy) throws SQLException
	{
		// This must run first. It may consume conditions and null the root, and a full key match
		// skips the range search below.
		findKeyColConditions(); //search the key condition list
		if (m_rootCondition == null) {
			return;
		}
		if (m_keyColConditions == null) {
			// With ORDER BY on the primary key, only a primary-key range is searched, so no
			// secondary index is chosen.
			if (orderBy != null && orderBy.isPrimaryKeyOrder()) {
				searchStartStopKey(null); //search rangeSelector
			} else {
				searchRange(); //searches all column conditions and the rangeselector
			}
		}
	}

	//search the best range entry independently of the order
	private void searchRange()
	{
		// Each condition resolves its column against the table's indexes before
		// getIndexRangeKeyState is asked.
		if (m_table.existsIndex()) {
			//primary or secondary key access is not possible
			//search all key column conditions if they are within a range
			AnyCondition currentCondition = m_rootCondition;
			while (currentCondition != null) {
				if (currentCondition instanceof ConditionColCompare) {
					ConditionColCompare cond = (ConditionColCompare) currentCondition;
					cond.searchIndexOfLeftOperand(m_table);
				}
				currentCondition = currentCondition.getNextAndCondition();
			}
		}
		//search the index tables first, the primary key only if no range was found
		boolean moreToCome = true;
		// Indexes are tried first. The primary key (a null index) is tried once, only after the
		// enumeration is exhausted with no range found; a null enumeration goes straight to the
		// primary key.
		Enumeration indexTableIterator = m_table.getIndexTableIterator();
		while (moreToCome) {
			DatabaseIndex indexKeyTab = null;
			//search all key table for range selectivity
			if (indexTableIterator != null && indexTableIterator.hasMoreElements()) {
				indexKeyTab = (DatabaseIndex) indexTableIterator.nextElement();
			} else {//check if we found another range key
				if (m_rangeSelectivity != SCAN_ALL) {
					return;
				} else {
					moreToCome = false;
				}
			}
			searchStartStopKey(indexKeyTab);
		}
	}

	private void searchStartStopKey(DatabaseIndex indexKeyTab)
	{
		int maxKeyCols = indexKeyTab == null ? m_table.getMaxKeyColumns() : indexKeyTab.getMaxIndexColumns();
		int[] rangeStart  = new int[maxKeyCols+1]; //one greater because colno start with one
		int[] rangeEnd    = new int[maxKeyCols+1];
		ConditionColCompare[] startCond   = new ConditionColCompare[maxKeyCols+1];
		ConditionColCompare[] stopCond    = new ConditionColCompare[maxKeyCols+1];
		Arrays.fill(rangeStart, SCAN_ALL);
		Arrays.fill(rangeEnd, SCAN_ALL);
		boolean        scanWithStartKey = false;
		boolean        scanWithStopKey  = false;

		//search selectivity for indexkey table != null
		//search selectivity of primary key access if indexKeyTab == null
		AnyCondition   currentCondition = m_rootCondition;
		while (currentCondition != null) {
			if (!(currentCondition instanceof ConditionColCompare)) {
				currentCondition = currentCondition.getNextAndCondition();
				continue;
			}
			
			ConditionColCompare cond = (ConditionColCompare) currentCondition;
			// The condition advances before any continue, so the loop always progresses.
			currentCondition = currentCondition.getNextAndCondition();
			int rangeState = indexKeyTab == null
						   ? cond.getPrimaryRangeKeyState()
						   : cond.getIndexRangeKeyState(indexKeyTab);
			if (rangeState == SCAN_ALL) { //normal for index key table
				continue;
			}
			
			// keyCol indexes the arrays and must lie in 1..maxKeyCols.
			int keyCol = indexKeyTab == null ? cond.getKeyCol() : cond.getIndexRangeKeyColNo();
			// SCAN_STOP_KEY feeds both arrays, SCAN_START_KEY only the start arrays, and
			// SCAN_INDEX_KEY only the stop arrays.
			if (rangeState != SCAN_INDEX_KEY) {
				scanWithStartKey = true;
				rangeStart[keyCol] = rangeState;
				startCond[keyCol]  = cond;
			}
			if (rangeState != SCAN_START_KEY) {
				scanWithStopKey = true;
				rangeEnd[keyCol] = rangeState;
				stopCond[keyCol]  = cond;
			}
		}
		
		if (!scanWithStartKey && !scanWithStopKey) {
			return; //no range support for uses key column
		}
		
		int startKeySelectivity = SCAN_ALL;
		LinkedList       startKeyConditions = null;
		LinkedList       stopKeyConditions = null;
		
		
		//postcondition: is scanWithStartKey == true if corresponding entries are != SCAN_ALL in rangeStart[];
		if (scanWithStartKey) {
			startKeyConditions = new LinkedList();
			startKeySelectivity = createStartOrStopConditionList( SCAN_START_KEY,
																  rangeStart,
																  startCond,
																  startKeyConditions);
			if (startKeySelectivity == SCAN_ALL) {
				startKeyConditions = null; //the selectivity for this key is unclear
			}
		}
		
		int stopKeySelectivity = SCAN_ALL;
		//postcondition: is scanWithStopKey == true if corresponding entries are != SCAN_ALL in rangeEnd[]
		//it is only additional interesting if start key is not the index key select
		if (scanWithStopKey && startKeySelectivity != SCAN_INDEX_KEY) {
			stopKeyConditions = new LinkedList();
			// SCAN_INDEX_KEY as scanType lets a stop-only condition close the list.
			stopKeySelectivity = createStartOrStopConditionList( SCAN_INDEX_KEY,
																 rangeEnd,
																 stopCond,
																 stopKeyConditions);
			if (stopKeySelectivity == SCAN_ALL) {
				stopKeyConditions = null; //the selectivity for this key is unclear
			}
			// The higher rank of the start and stop lists counts for this key.
			if (startKeySelectivity < stopKeySelectivity) {
				startKeySelectivity = stopKeySelectivity;
			}
		}

		// Strictly greater, so on equal rank the key searched earlier keeps it. The index and both
		// lists are replaced together.
		if (startKeySelectivity > m_rangeSelectivity) {
			m_rangeSelectivity = startKeySelectivity; 
			m_indexKeyTab = indexKeyTab;
			m_startKeyConditions = startKeyConditions;
			m_stopKeyConditions = stopKeyConditions;
		}
	}
}
