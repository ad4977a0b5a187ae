package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.TableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

class SetClauseHandler {
	
	/** Number of columns */
	private int    m_colCount    = 0;
	
	/** Number of parameters */
	private int    m_paramCount  = 0;
	
	/** Values of the SET clause */
	private DatabaseRow m_values  = null;
	
	/** List of table column numbers used for the insert/update */
	private int[] m_colNoList;
	
	/** Handling of each column: parameter, value, transaction, sequence current or next value */
	private byte[] m_colHandlingList;
	
	/** List of column descriptors used for the insert/update */
	private ColumnDesc[] m_colDescList;
	
	/** The table, the columns belong to */
	private DatabaseTable m_table;
	
	/** Constants for column handling list */
	private static final byte IS_PARAMETER = 0;
	private static final byte IS_SEQUENCE_CURR = 1;
	private static final byte IS_SEQUENCE_NEXT = 2;
	private static final byte IS_TRANSACTION = 3;
	private static final byte IS_VALUE = 4;
	
	
	/**
	 * Constructor
	 */
	SetClauseHandler(DatabaseTable table) {
		m_table = table;
		m_colNoList = new int[m_table.getMaxColNo()];
		m_colHandlingList = new byte[m_colNoList.length];
		m_colDescList = new ColumnDesc[m_colNoList.length];
	}
	
	/**
	 * Add a value specification to the set clause list
	 * @param tokenizer The command tokenizer
	 * @param colNo     The column number
	 */
	void addValueSpecification(CommandTokenizer tokenizer, int colNo) throws SQLException {
		if (m_colCount >= m_colNoList.length)
			throw ErrorMsg.invalidStmt("Too many values");
		
		m_colNoList[m_colCount] = colNo;
		m_colDescList[m_colCount] = m_table.getColumnDesc(colNo);
		
		if (tokenizer.isParameterSymbol()) {
			m_colHandlingList[m_colCount] = IS_PARAMETER;
			m_colCount++;
			m_paramCount++;
			return;
		}
		
		if (m_values == null)
			m_values = new Row(m_colNoList.length, m_colNoList.length);
		
		m_colHandlingList[m_colCount] = IS_VALUE;
		
		if (tokenizer.tokenEquals("NULL")) {
			m_values.setNull(m_colCount);
			m_colCount++;
			return;
		}
		
		if (tokenizer.tokenEquals("TRANSACTION")) {
			m_colHandlingList[m_colCount] = IS_TRANSACTION;
			m_colCount++;
			return;
		}
		
		Object obj = tokenizer.tryGetStringLiteral();
		if (obj == null)
			obj = tokenizer.tryGetNumberObject();
		
		if (obj != null) {
			m_values.setCol(m_colCount, m_colDescList[m_colCount], ColumnType.getObjectColumnType(obj), obj);
			m_colCount++;
			return;
		}
		
		String schema = null;
		String name = tokenizer.getIdentifier("sequence name");
		
		tokenizer.checkDotSymbol();
		
		if (tokenizer.tokenEquals("NEXTVAL"))
			m_colHandlingList[m_colCount] = IS_SEQUENCE_NEXT;
		else if (tokenizer.tokenEquals("CURRVAL"))
			m_colHandlingList[m_colCount] = IS_SEQUENCE_CURR;
		else {
			schema = name;
			name = tokenizer.getIdentifier("sequence name");
			tokenizer.checkDotSymbol();
			
			if (tokenizer.tokenEquals("NEXTVAL"))
				m_colHandlingList[m_colCount] = IS_SEQUENCE_NEXT;
			else {
				tokenizer.checkToken("CURRVAL");
				m_colHandlingList[m_colCount] = IS_SEQUENCE_CURR;
			}
		}
		
		TableName tableName = new TableName(schema, name);
		m_values.setObjectCol(m_colCount, tableName);
		m_colCount++;
	}
	
	/**
	 * Check if key value update is allowed; throw exception otherwise
	 * @param colNo   Column number to be checked
	 * @param colName Column name to be checked
	 */
	private void checkKeyColUpdate(int colNo, String colName) throws SQLException {
		if (m_table.getKeyColumnNo(colNo) > 0)
			throw ErrorMsg.newSQLException("Update of key column not allowed: " + colName, ErrorMsg.RC_KEY_UPDATE_NOT_ALLOWED);
	}
	
	/**
	 * Get number of parameters
	 * @return Number of parameters
	 */
	int getParameterCount() {
		return m_paramCount;
	}
	
	/**
	 * Initialize column/parameter number mapping for Insert
	 * @param colCount Column count
	 */
	void initParamColNumbers(int colCount) throws SQLException {
		if (colCount > m_colNoList.length)
			throw ErrorMsg.invalidStmt("Too many parameters");
		
		m_paramCount = colCount;
		for (int i = 1; i <= colCount; i++) {
			m_colNoList[m_colCount] = i;
			m_colHandlingList[m_colCount] = IS_PARAMETER;
			m_colDescList[m_colCount] = m_table.getColumnDesc(i);
			m_colCount++;
		}
	}
	
	/**
	 * Parse set clause
	 * @param tokenizer The command tokenizer
	 * @return          Number of parameters
	 */
	int parseSetClause(CommandTokenizer tokenizer, boolean checkKeyCol) throws SQLException {
		while (tokenizer.hasMore()) {
			String colName = tokenizer.getColumnIdentifier();
			tokenizer.checkToken("=");
			int colNo = m_table.getColumnNo(colName);
			
			if (checkKeyCol)
				checkKeyColUpdate(colNo, colName);
			
			addValueSpecification(tokenizer, colNo);
			
			if (!tokenizer.isCommaSymbol())
				break;
		}
		
		if (m_colCount == 0)
			throw ErrorMsg.invalidStmt("Empty column list");
		
		return m_paramCount;
	}
	
	/**
	 * Parse value list
	 * @param tokenizer The command tokenizer
	 * @return          Number of parameters
	 */
	int parseValueClause(CommandTokenizer tokenizer, boolean checkKeyCol) throws SQLException {
	    tokenizer.checkOpenParenthesis();
	    LinkedList colNoList = new LinkedList();
	    
	    while (tokenizer.hasMore()) {
			colNoList.addLast(tokenizer.getColumnIdentifier());
			
			if (!tokenizer.isCommaSymbol())
				break;
	    }
	    
	    tokenizer.checkCloseParenthesis();
	    
	    if (colNoList.size() == 0)
	    	throw ErrorMsg.invalidStmt("Empty column list");
	    
	    tokenizer.checkToken("VALUES");
	    tokenizer.checkOpenParenthesis();
	    
	    for (Iterator iterator = colNoList.iterator(); tokenizer.hasMore() && iterator.hasNext();) {
	    	String val = (String)iterator.next();
	    	int colNo = m_table.getColumnNo(val);
	    	
	    	if (checkKeyCol)
	    		checkKeyColUpdate(colNo, val);
	    	
	    	addValueSpecification(tokenizer, colNo);
			
	    	if (!tokenizer.isCommaSymbol())
	    		break;
	    }
	    
	    if (m_colCount != colNoList.size())
			throw ErrorMsg.invalidStmt(m_colCount < colNoList.size()? "Too few values" : "Too many values");
	    
	    tokenizer.checkCloseParenthesis();
	    return m_paramCount;
	}
	
	/**
	 * Update row with column values
	 * @param conHandle      Connection handle
	 * @param updateTableRow Table row to be updated
	 * @param row            Row of actual values
	 */
	void updateColumnValues(ConnectionHandle conHandle, DatabaseTableRow updateTableRow, DatabaseRow row) throws SQLException {
		for (int i = 0, parameterNo = 0; i < m_colCount; i++) {
			int colNo = m_colNoList[i];
			
			switch (m_colHandlingList[i]) {
			case IS_PARAMETER:
				updateTableRow.setColumnValue(conHandle, m_table, colNo, m_colDescList[i], row, ++parameterNo);
				break;
			case IS_VALUE:
				updateTableRow.setColumnValue(conHandle, m_table, colNo, m_colDescList[i], m_values, i);
				break;
				
			case IS_TRANSACTION:
				updateTableRow.setCol(colNo, m_colDescList[i], ColumnType.IS_NUMERIC, new Long(conHandle.getTransactionID()));
				break;
				
			case IS_SEQUENCE_CURR:
			case IS_SEQUENCE_NEXT:
				TableName tableName = (TableName)m_values.getObjectCol(i);
				long value = (m_colHandlingList[i] == IS_SEQUENCE_CURR)?
							    conHandle.getSequenceCurrval(tableName) : conHandle.getSequenceNextval(tableName);
				
				updateTableRow.setCol(colNo, m_colDescList[i], ColumnType.IS_NUMERIC, new Long(value));
				break;
			}
		}
	}
}
