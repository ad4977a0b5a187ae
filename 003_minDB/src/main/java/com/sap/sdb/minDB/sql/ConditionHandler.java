/*
 * Parses a SQL where-clause from a tokenizer into a chain of condition objects, then tests rows
 * against that chain. parseWhereClause drives the work: each comparison goes to
 * parseColumnExpression, which resolves columns through getColumnDesc and builds the fitting
 * condition kind, handing IN lists to parseInClauseValues or parseInClauseSelect. m_currCondition,
 * m_andClauseHead and m_currLevel are shared parse state that track the last condition, the
 * condition receiving the and-clause table number, and the open parenthesis level. After parsing,
 * AND-only parenthesis levels are flattened and, with several tables, the chain is split into
 * per-table roots read by getFirstCondition. The statement parameter position is threaded through
 * every parse method and returned.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;

/**
 * This class maintains the list of conditions.
 * 
 */
class ConditionHandler {

	/**
	 * Supplies the catalog's where-clause trace console and is passed on to IN-subquery parsing.
	 */
	private PrepStmtHandler m_stmtHandler;

	/**
	 * Array length of the table list, or 1 for the single-table constructor; bounds every
	 * table-number search and the per-table root array.
	 */
	private int m_tableCount;
	private DatabaseTable[] m_tabList;
	/**
	 * May be null with the first constructor; getTableNoUsingRefName then matches table
	 * identifiers instead.
	 */
	private String[] m_tabRefNameList;

	/**
	 * Empty sentinel created in each constructor; parsed conditions chain after it, and
	 * getNextAndCondition on it yields the first real condition.
	 */
	private AnyCondition m_rootCondition;
	/**
	 * Last condition built; each new condition is constructed with it as predecessor.
	 */
	private AnyCondition m_currCondition;
	/**
	 * Condition that receives setAndClauseTabNo after each comparison; starts at the root and
	 * moves to a LevelCondition or OrCondition as parentheses and OR appear.
	 */
	private AnyCondition m_andClauseHead;
	/**
	 * Innermost open parenthesis level, or null at top level; a non-null value after parsing means
	 * an unmatched open parenthesis.
	 */
	private LevelCondition m_currLevel;
	/**
	 * Optional; when non-null, every resolved column is recorded in it by table and column number.
	 */
	private SelectUsedColumns m_usedRemoteCols;
	
	/**
	 * One chain head per table, filled only when more than one table takes part; stays null
	 * otherwise.
	 */
	private AnyCondition[] m_rootList = null;

	ConditionHandler(PrepStmtHandler stmtHandler,
	                 DatabaseTable[] tabList, String[] tabRefNameList,
	                 SelectUsedColumns usedRemoteCols) {
		
		m_stmtHandler = stmtHandler;
		m_tabList = tabList;
		m_tabRefNameList = tabRefNameList;
		// Requires a non-null table array; its length fixes the valid table numbers 0 to length
		// minus 1.
		m_tableCount = tabList.length;
		m_rootCondition = new AnyCondition();
		m_currCondition = m_rootCondition;
		m_andClauseHead = m_rootCondition;
		m_currLevel = null;
		m_usedRemoteCols = usedRemoteCols;
	}
	
	ConditionHandler(PrepStmtHandler stmtHandler,
	                 DatabaseTable tab, String tabRefName,
	                 SelectUsedColumns usedRemoteCols) {

		m_stmtHandler = stmtHandler;
		m_tableCount = 1;
		m_tabList = new DatabaseTable[1];
		m_tabList[0] = tab;
		m_tabRefNameList = new String[1];
		m_tabRefNameList[0] = tabRefName;
		m_rootCondition = new AnyCondition();
		m_currCondition = m_rootCondition;
		m_andClauseHead = m_rootCondition;
		m_currLevel = null;
		m_usedRemoteCols = usedRemoteCols;
	}
	
	/**
	 * Add column to column condition.
	 */
	private void addColumnCondition(ColumnDesc leftColDesc,
	                                byte compareOp,
	                                ColumnDesc rightColDesc)
	throws SQLException {
		
		// Stores right-side table and column numbers; for a placeholder these are m_tableCount and
		// the parameter number rather than a real table and column.
		m_currCondition = new ConditionColumn(m_currCondition,
		                                      leftColDesc.m_tab,
		                                      leftColDesc.m_tabNo,
		                                      leftColDesc.m_colNo,
		                                      leftColDesc.m_sqlFunction,
		                                      compareOp,
		                                      rightColDesc.m_tabNo,
		                                      rightColDesc.m_colNo,
		                                      rightColDesc.m_sqlFunction);
		// Reports the left column's table number to the current and-clause head, the value later
		// used to assign the condition to a per-table root.
		m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);
	}

	/**
	 * Get column desc consisting of table number, table, 
	 * column number, SQL function and isParam information.
	 */
	private ColumnDesc getColumnDesc(CommandTokenizer tokenizer) 
	throws SQLException {

		SQLFunctionBasis sqlFunction;
		sqlFunction = tokenizer.tryGetSQLFunction();
		// Both stay -1 for a placeholder operand, so the descriptor carries no table.
		int tabNo = -1;
		int colNo = -1;
		boolean isParam = false;

		if (tokenizer.isParameterSymbol()) {
			isParam = true;
		
		} else {
			String identifier;
			identifier = tokenizer.getColumnIdentifier();
			// A dot means the identifier just read was a table reference name, and the real column
			// name follows it.
			if (tokenizer.isDotSymbol()) {
				tabNo = getTableNoUsingRefName(identifier);
				identifier = tokenizer.getColumnIdentifier();
			} else {
				// Without a qualifier the column goes to the first table that contains it, so a
				// name present in tables 0 and 2 resolves to 0.
				tabNo = getTableNoUsingColName(identifier);
			}
			colNo = m_tabList[tabNo].getColumnNo(identifier);
			if (m_usedRemoteCols != null) {
				m_usedRemoteCols.setUsedColumn(tabNo, colNo);
			}
		}

		// A function read before the operand needs its closing parenthesis right after the
		// operand.
		if (sqlFunction != null) {
			if (!tokenizer.isCloseParenthesis()) {
				throw ErrorMsg.invalidStmt("Missing close parenthesis in where-clause");
			}
		} 
		ColumnDesc colDesc = new ColumnDesc(tabNo, colNo, sqlFunction, isParam);
		return colDesc;
	}

	/**
	 * Returns the first condition table elements which starts
	 * an and-clause.
	 */
	AnyCondition getFirstCondition(int tableNo) {
		AnyCondition nextAndStartCondition;
		// With one table no per-table roots exist; with several, m_rootList is filled only by
		// parseWhereClause, which must run first.
		if (m_tableCount == 1) {
			nextAndStartCondition = m_rootCondition.getNextAndCondition();
		} else {
			nextAndStartCondition = m_rootList[tableNo].getNextAndCondition();
		}
		
		return nextAndStartCondition;
	}
	
    /**
     * Get escape character from where-clause condition.
     * @return escape character
     */
    String getLikeEscapeChar(CommandTokenizer tokenizer)
    throws SQLException {
    	
    	String escapeChar = null;
    	// Returns null when no ESCAPE follows; ESCAPE without a string literal is a conversion
    	// error.
    	if (tokenizer.tokenEquals("ESCAPE")) {
    		escapeChar = tokenizer.tryGetStringLiteral();
    		if (escapeChar == null) {
    			throw ErrorMsg.conversionError("Missing escape character");
    		}
    	}
    	
        return escapeChar;
    }	
	
	private int getTableNoUsingColName(String colName) throws SQLException {
		
		for (int i=0; i<m_tableCount; i++) {
			if (m_tabList[i].containsColumn(colName)) return i;
		}		
		throw ErrorMsg.unknownColumn("Unknown column name: " + colName);
	}

	private int getTableNoUsingRefName(String tabRefName) throws SQLException {
		// Reference names take precedence when the list exists; otherwise the table identifiers
		// themselves serve as reference names.
		if (m_tabRefNameList != null) {
			for (int i=0; i<m_tableCount; i++) {
				if (m_tabRefNameList[i].equals(tabRefName)) return i;
			}
		} else {
			for (int i=0; i<m_tableCount; i++) {
				if (m_tabList[i].getTableIdentifier().equals(tabRefName)) return i;
			}
		}

		throw ErrorMsg.newSQLException(
			"Unknown table reference name: " + tabRefName, 
			ErrorMsg.RC_UNKNOWN_TABLE_NAME);
	}	

	/**
	 * Returns true if given row matches for condition set
	 *
	 * @param rows row to check
	 * @throws SQLException SQL exception
	 * @return true if matched
	 */
	boolean matches(DatabaseRow[] rows) throws SQLException {
		// Evaluation is delegated entirely to the root chain.
		return m_rootCondition.matches(rows);
	}
	
	private int parseColumnExpression(CommandTokenizer tokenizer,
			                          int posInStmt) 
	throws SQLException {
		
		ColumnDesc leftColDesc = getColumnDesc(tokenizer);
		// Only the right side may be a placeholder; the left must resolve to a real table column.
		if (leftColDesc.m_isParam) throw ErrorMsg.conversionError(
															 "Parameter on left " +
															 "side of condition " +
															 "not supported");
		
		byte compareOp = tokenizer.getCompareOperator();
		String tokenChars;
		SQLFunctionBasis sqlFunction;


		// Both IN forms require an opening parenthesis, after which a leading SELECT selects the
		// subquery path.
		if ((compareOp == CommandTokenizer.OP_IN)
			|| (compareOp == CommandTokenizer.OP_NOT_IN)) {


			tokenizer.checkOpenParenthesis();
			if (tokenizer.tokenEquals("SELECT")) {
				posInStmt = 
					parseInClauseSelect(
						m_stmtHandler,
						tokenizer, posInStmt, 
						leftColDesc, compareOp);			
			} else {
				posInStmt = parseInClauseValues(tokenizer, posInStmt,
                    leftColDesc, compareOp);
			}			

		
		} else if ((compareOp == CommandTokenizer.OP_IS_NULL)
			|| (compareOp == CommandTokenizer.OP_IS_NOT_NULL)) {
			m_currCondition = new ConditionIsNull(m_currCondition, leftColDesc.m_tab,
											      leftColDesc.m_tabNo, 
											      leftColDesc.m_colNo,
											      leftColDesc.m_sqlFunction,
											      compareOp);
			m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);            
            
        } else {
			
			// Tries a function wrapping the right operand before deciding which kind of operand it
			// is.
			sqlFunction = tokenizer.tryGetSQLFunction();
			if (tokenizer.isParameterSymbol()) {
				// Placeholders use table number m_tableCount, one past the last table, and
				// parameter number posInStmt + 1; with posInStmt 0 this is parameter 1.
				ColumnDesc rightColDesc = new ColumnDesc(m_tableCount,
										posInStmt + 1, 
										sqlFunction,
										true);

				if (sqlFunction != null) {
					tokenizer.checkCloseParenthesis();
				}
				// One placeholder consumed, so the returned position grows by one.
				posInStmt++;

				if ((compareOp == CommandTokenizer.OP_LIKE)
					|| (compareOp == CommandTokenizer.OP_NOT_LIKE)) {

					String escapeChar = getLikeEscapeChar(tokenizer);
					m_currCondition = new ConditionColumnLike(
											  m_currCondition,
											  leftColDesc.m_tab,
											  leftColDesc.m_tabNo,
											  leftColDesc.m_colNo,
											  leftColDesc.m_sqlFunction,
											  compareOp,
									
											  rightColDesc.m_tabNo,
											  rightColDesc.m_colNo,
											  rightColDesc.m_sqlFunction,
											  escapeChar);
					m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);
					
				} else {

					addColumnCondition(leftColDesc,
									   compareOp,
									   rightColDesc);
				}
			} else {

				// Right operand tried first as a string literal, then a number, then a column.
				tokenChars = tokenizer.tryGetStringLiteral();

				if (tokenChars != null) {

					if (sqlFunction != null) {
						tokenizer.checkCloseParenthesis();
					}

					if ((compareOp == CommandTokenizer.OP_LIKE)
						|| (compareOp == CommandTokenizer.OP_NOT_LIKE)) {

						String escapeChar = getLikeEscapeChar(tokenizer);
						m_currCondition = new ConditionLiteralLike(
											      m_currCondition,
											      leftColDesc.m_tab,
											      leftColDesc.m_tabNo,
											      leftColDesc.m_colNo,
											      leftColDesc.m_sqlFunction,
											      compareOp,
											      tokenChars,
										      	  sqlFunction,
											      escapeChar);
						m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);
						
					} else {
						
						// String literals are compared as character values.
						m_currCondition = new ConditionLiteral(
											      m_currCondition,
											      leftColDesc.m_tab,
											      leftColDesc.m_tabNo,
											      leftColDesc.m_colNo,
											      leftColDesc.m_sqlFunction,
											      compareOp,
											      ColumnType.IS_CHAR,
											      tokenChars,
										      	  sqlFunction);
						m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);
					}
				} else {
			
					Object numberObj = tokenizer.tryGetNumberObject();

					if (numberObj != null) {

						if (sqlFunction != null) {
							tokenizer.checkCloseParenthesis();
						}

						m_currCondition = new ConditionLiteral(
										      m_currCondition,
									          leftColDesc.m_tab,
										      leftColDesc.m_tabNo,
										      leftColDesc.m_colNo,
										      leftColDesc.m_sqlFunction,
										      compareOp,
										      numberObj,
									      	  sqlFunction);
						m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);
					} else {

						// Last resort: the token must name a column, otherwise getColumnDesc
						// throws unknown column.
						ColumnDesc rightColDesc = getColumnDesc(tokenizer);

						if (sqlFunction != null) {
							tokenizer.checkCloseParenthesis();
							// The function read before the operand is attached to the right
							// descriptor.
							rightColDesc.m_sqlFunction = sqlFunction;
						}


						/* positioning of columns inside statement different
						 * than positioning in environment used for
						 * evaluation.
						 * - Parameter number no longer valid
						 * - Order changed because table with lower number
						 *   inverted (if left is lower in from-clause).
						 */
						if (leftColDesc.m_tabNo >= rightColDesc.m_tabNo) {
							// Keeps the higher table number on the left; for t1.b = t0.a the
							// condition stays as written and is assigned to table 1.
							addColumnCondition(leftColDesc,
											   compareOp,
											   rightColDesc);

						} else {
							// Swaps operands and inverts the operator so the higher table is on
							// the left; t0.a < t1.b becomes t1.b > t0.a, assigned to table 1.
							addColumnCondition(rightColDesc,
											   CommandTokenizer.getInverseOp(compareOp),
											   leftColDesc);
						}
					}
				}
			}
		}
		
		return posInStmt;
	}
	
	private int parseInClauseSelect(
		PrepStmtHandler stmtHandler, 
                CommandTokenizer tokenizer,
                int posInStmt,
                ColumnDesc leftColDesc,
                byte compareOp) throws SQLException {

		// Counts parentheses opened inside the subquery; the IN's own opening parenthesis was
		// consumed before this call.
		int subQueryOpenCount = 0;
		StringBuffer inClauseBuffer = new StringBuffer(128);

		// Copies tokens and blanks verbatim until the parenthesis that closes the IN list.
		while (tokenizer.hasMore()) {
			String token = tokenizer.getTokenOrBlank();
			if (token.equals("(")) {
				subQueryOpenCount++;

			} else if (token.equals(")")) {
				// Dropping below zero marks the IN list's closing parenthesis, which is not
				// appended; in "IN (SELECT a FROM t WHERE b IN (1,2))" the inner pair goes 1 then
				// 0, the last parenthesis gives -1.
				if (--subQueryOpenCount < 0) break;
			}
			inClauseBuffer.append(token);
		}
		// Reaching the end of input without that closing parenthesis leaves the counter at zero or
		// above.
		if (subQueryOpenCount >= 0) throw ErrorMsg.invalidStmt(
			"Invalid end of subquery: '" 
			+ inClauseBuffer.toString() + "'");

		tokenizer.skipBlanks();
		// The collected text is parsed by a separate tokenizer, so the outer tokenizer stays
		// positioned after the IN list.
		CommandTokenizer inClauseTokenizer = new CommandTokenizer(inClauseBuffer.toString());

		Select subSelect = new Select();
		// The subquery may contain placeholders, so the parameter position it returns becomes the
		// new position.
		int resultPosInStmt = subSelect.parseSelect(stmtHandler, inClauseTokenizer,
									    posInStmt);
			                              
		// Keeps both the parsed subquery and its text.
		m_currCondition = new ConditionSubQuery(stmtHandler, m_currCondition,
		                                        leftColDesc.m_tab,
		                                        leftColDesc.m_tabNo,
		                                        leftColDesc.m_colNo,
		                                        leftColDesc.m_sqlFunction,
		                                        compareOp,
		                                        subSelect,
		                                        inClauseBuffer.toString());
		m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);

		return resultPosInStmt;
	}		


	private int parseInClauseValues(CommandTokenizer tokenizer,
                                    int posInStmt,
                                    ColumnDesc leftColDesc,
                                    byte compareOp) throws SQLException {

		String tokenChars;
		Object numberObj;
		SQLFunctionBasis sqlFunction;
		// Advanced once per placeholder in the list, so (?, 5, ?) starting at 2 uses parameters 3
		// and 4 and returns 4.
		int newPosInStmt = posInStmt;
        // The IN condition collects each list element as its own equality sub-condition.
        ConditionIn inCondition = new ConditionIn(m_currCondition,
                                          leftColDesc.m_tab,
		                                  leftColDesc.m_tabNo, 
		                                  leftColDesc.m_colNo,
		                                  leftColDesc.m_sqlFunction,
		                                  compareOp);
		 
		while (tokenizer.hasMore()) {
			sqlFunction = tokenizer.tryGetSQLFunction();
			if (tokenizer.isParameterSymbol()) {
				inCondition.addColumn(m_tableCount, newPosInStmt + 1, sqlFunction);
				newPosInStmt++;
				
			} else {
				tokenChars = tokenizer.tryGetStringLiteral();
				numberObj = null;
				
				if (tokenChars == null) {
					numberObj = tokenizer.tryGetNumberObject();
				}
				
				if (tokenChars != null) { // literal
					inCondition.addLiteral(tokenChars, sqlFunction);
					
				} else if (numberObj != null) { // number
					inCondition.addLiteral(numberObj,
	                                         sqlFunction);
	                                         
				} else  { // column
							  
					ColumnDesc rightColDesc = getColumnDesc(tokenizer);
					
					// A list column from a higher-numbered table than the left column is rejected,
					// asking for the from-clause order to be changed.
					if (leftColDesc.m_tabNo < rightColDesc.m_tabNo) {
						throw ErrorMsg.newSQLException(
							"In-clause with column from outer table not " +
							"supported, reorder from-clause: " +
							m_tabList[rightColDesc.m_tabNo].getTableIdentifier() + ", " +
							m_tabList[leftColDesc.m_tabNo].getTableIdentifier(),
							ErrorMsg.RC_NOT_SUPPORTED);
					}
					
					inCondition.addColumn(rightColDesc.m_tabNo, 
					                      rightColDesc.m_colNo, 
					                      sqlFunction);
				}                
			}

			if (sqlFunction != null) {
				tokenizer.checkCloseParenthesis();
			}
			// A missing comma ends the list; the closing parenthesis must then follow.
			if (tokenizer.isCommaSymbol() == false) break;
		}
		
		tokenizer.checkCloseParenthesis();

		// The IN condition is built with m_currCondition as predecessor but only becomes current
		// once the whole list parsed.
		m_currCondition = inCondition;
		m_andClauseHead.setAndClauseTabNo(leftColDesc.m_tabNo);

		return newPosInStmt;	
    }	

	/**
	 * Parse where-clause and insert conditions.
	 * @param tokenizer the command tokenizer
	 * @param posInStmt used to get statement parameter number
	 * @return parameter number after parsing where-clause
	 */
	int parseWhereClause(CommandTokenizer tokenizer,
	                     int posInStmt) 
	throws SQLException {
		
		// Running parameter position returned to the caller after the clause.
		int newPosInStmt = posInStmt;

		parseExpression:
		while (tokenizer.hasMore()) {

			// condition level open parenthesis
			if (tokenizer.isOpenParenthesis() == true) {
				// An open parenthesis starts a level that remembers the current condition, the
				// and-clause head and the enclosing level; the level becomes both current
				// condition and and-clause head.
				m_currLevel = new LevelCondition(m_currCondition,
				                                 m_andClauseHead, 
				                                 m_currLevel);

				m_currCondition = m_currLevel;
				m_andClauseHead = m_currLevel;
				continue;
			}

			// Every comparison, even after parentheses, is parsed by parseColumnExpression, which
			// returns the updated parameter position.
			newPosInStmt = parseColumnExpression(tokenizer, newPosInStmt);

			// Several closing parentheses in a row each pop one level.
			while (tokenizer.isCloseParenthesis() == true) {
				if (m_currLevel == null) throw ErrorMsg.invalidStmt(
					"Missing open parenthesis in where-clause");
				
				// An OR group ends with its level, so later conditions chain behind the OR.
				if (m_andClauseHead instanceof OrCondition) {
					((OrCondition) m_andClauseHead).closeGetAndClauseHead();
				}
				// The closed level becomes the current condition, and the and-clause head and
				// level in effect before its parenthesis are restored.
				m_currCondition = m_currLevel;
				m_andClauseHead = m_currLevel.getAndClauseHead();
				m_currLevel = m_currLevel.closeGetUpperLevel();
			}

			// AND needs no extra node; the next comparison simply links after the current
			// condition.
			if (tokenizer.tokenEquals("AND")) {
				continue parseExpression;
			}
			
			if (tokenizer.tokenEquals("OR")) {
				
				// A running OR chain is closed first so the new OR node attaches to that chain's
				// head.
				if (m_andClauseHead instanceof OrCondition) {
					m_andClauseHead = ((OrCondition) 
					                                m_andClauseHead
					                       ).closeGetAndClauseHead();
				}
				// The OR node links from the and-clause head and becomes both current condition
				// and new and-clause head.
				m_currCondition = new OrCondition(m_andClauseHead, m_currLevel);
				m_andClauseHead = m_currCondition;
				
			} else {
				// Any other token ends the clause and stays in the tokenizer for the caller.
				break parseExpression;
			}
		}

		if (m_currLevel != null) {
			throw ErrorMsg.invalidStmt("Missing close parenthesis in where-clause");
		}

		Console whereClauseTraceConsole = m_stmtHandler.getCatalog().getWhereClauseTrace();

		// Flattening runs before splitting so conditions taken out of AND-only levels are split
		// per table on their own.
		removeUnnecessaryLevels(whereClauseTraceConsole);
		
		// Only multi-table statements get per-table roots; a single table keeps the root chain,
		// which is only traced here.
		if (m_tableCount > 1) {
			splitConditionsIntoTableDependentRoots(whereClauseTraceConsole);
		
		} else if (whereClauseTraceConsole != null) {
			m_rootCondition.verboseQualificationSQL(whereClauseTraceConsole, 
					m_tabList[0],0);
		}
		
		return newPosInStmt;
	}

	private void removeUnnecessaryLevels(Console c) {
		
		boolean lookForUnnecessaryLevel;
		boolean conditionsRemoved = false;

		if (c != null) {
			c.writeLineFeed();
			m_rootCondition.printConditions(c,"      * ");
		}
		
		do {
			lookForUnnecessaryLevel = false;

			// Walks the top-level AND chain; lastLookedAtCondition is the node that the next kept
			// condition must be linked from.
			AnyCondition reference = m_rootCondition.getNextAndCondition();
			AnyCondition lastLookedAtCondition = m_rootCondition;

			while (reference != null) {

				AnyCondition nextCondition = reference.getNextAndCondition();

				// A node is kept when it is not a level, contains an OR, or is followed by an OR
				// node, since flattening would change the logic.
				if ((reference instanceof LevelCondition) == false
					 || reference.containsOrClause()
					 || ((nextCondition != null) 
							&& (nextCondition instanceof OrCondition))
				   ) {

					lastLookedAtCondition = reference;
				} else {

					AnyCondition referenceLowerLevelRoot =
					      ((LevelCondition) reference).getFirstSub();

					// An empty level has nothing to splice in and is kept.
					if (referenceLowerLevelRoot == null) {
						lastLookedAtCondition = reference;
						
					} else {

						AnyCondition referenceLowerLevelLeaf =
						             referenceLowerLevelRoot;

						// Finds the last condition of the level's AND chain.
						while (referenceLowerLevelLeaf.getNextAndCondition() != null) {
							referenceLowerLevelLeaf =
								referenceLowerLevelLeaf.getNextAndCondition();
						}

						// connect last condition of lower level with next condition
						if (nextCondition != null) {
							// The level's last condition now points to what followed the level.
							referenceLowerLevelLeaf.setUpperLevelNextAndCondition(
							                            nextCondition);
						}

						// connect upper level with first condition from lower level
						lastLookedAtCondition.setUpperLevelNextAndCondition(
						                      referenceLowerLevelRoot);

						// Conditions spliced in are not revisited in this pass, so a nested level
						// found among them needs another pass, signalled by this flag.
						lastLookedAtCondition = referenceLowerLevelLeaf;
						lookForUnnecessaryLevel = true;
						conditionsRemoved = true;
					}
				}

				reference = nextCondition;
			}
		} while (lookForUnnecessaryLevel == true);

		// Trace output shows the chain again only when some level was removed.
		if (conditionsRemoved == true && c != null) {
			c.writeLineFeedAndLine("      --- Condition levels removed ---");
			m_rootCondition.printConditions(c,"      * ");
		}
	}

	private void splitConditionsIntoTableDependentRoots(Console whereClauseTraceConsole) 
	{
		
		m_rootList = new AnyCondition[m_tableCount];

		// Holds the current tail of each table's chain, starting at its empty root.
		AnyCondition[] rootedConditionsList = new AnyCondition[m_tableCount];
		
		for (int i=0; i<m_tableCount; i++) {
			m_rootList[i] = new AnyCondition(i);
			rootedConditionsList[i] = m_rootList[i];
		}
		
		/*
		 * Generate m_rootList[i] for all involved tables.
		 * m_rootCondition root is not used any longer.
		 * rootedConditionsList for building m_rootList[i].
		 */
		
		AnyCondition reference = m_rootCondition.getNextAndCondition();
		AnyCondition nextCondition; 
		
		while (reference != null) {
			nextCondition = reference.getNextAndCondition();
			// Detaching the condition before appending stops it from carrying its old successors
			// into another table's chain.
			reference.setUpperLevelNextAndCondition(null);
			int tableNo = reference.getAndClauseTabNo();
			
			// Appends at the tail, keeping the original order within each table; tables 1, 0, 1
			// give root 0 with the second condition and root 1 with the first and third.
			rootedConditionsList[tableNo].setUpperLevelNextAndCondition(reference);
			rootedConditionsList[tableNo] = reference;
			
			reference = nextCondition;
		}

		if (whereClauseTraceConsole != null) {
			whereClauseTraceConsole.writeLineFeedAndLine(
					"      --- table specific conditions ---"); 
			for (int i=0; i < m_tableCount; i++) {
				m_rootList[i].printConditions(whereClauseTraceConsole, "      " + i + " ");
				m_rootList[i].verboseQualificationSQL(whereClauseTraceConsole, 
						m_tabList[0], i);
				whereClauseTraceConsole.writeLineFeed();
			}
		}
	}
	
	// ==================================================================
	
	/**
	 * Column descriptor used by condition handler to return
	 * column details.
	 */
	private class ColumnDesc {
	
		/**
		 * Table number, or -1 for a left-side placeholder and m_tableCount for a right-side
		 * placeholder.
		 */
		int m_tabNo;
		/**
		 * Column number, or the parameter number for a right-side placeholder.
		 */
		int m_colNo;
		boolean m_isParam;
		DatabaseTable m_tab;
		/**
		 * Function applied to the operand, or null.
		 */
		SQLFunctionBasis m_sqlFunction;
		
		ColumnDesc(int tabNo,
		           int colNo,
		           SQLFunctionBasis sqlFunction,
		           boolean isParam) {
		
			m_tabNo = tabNo;
			m_colNo = colNo;
			// No table for a placeholder, since its table number is not a valid index into
			// m_tabList.
			m_tab = isParam ? null : m_tabList[tabNo];
			m_sqlFunction = sqlFunction;
			m_isParam = isParam;
		}
	}
}
