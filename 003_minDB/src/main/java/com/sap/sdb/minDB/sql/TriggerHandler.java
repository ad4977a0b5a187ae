package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTrigger;
import com.sap.sdb.minDB.triggerInterface.Trigger;
import com.sap.sdb.minDB.triggerInterface.TriggerParamSet;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TriggerHandler implements DatabaseTrigger, SQLStatement, TriggerParamSet {
	
	/** Trigger type */
	private int m_triggerType = UNDEF_TRIGGER;
	
	/** Name of the Java class implementing the trigger */
	private String m_className = null;
	
	/** Trigger instance */
	private Trigger m_trigger = null;
	
	/** The table */
	private DatabaseTable m_table = null;
	 
	/** List of key/value pairs passed to the trigger */
	private HashMap m_paramList = null;

	/** Undefined trigger type */
	private static final int UNDEF_TRIGGER = -1;
	/**
	 * Execute CREATE TRIGGER
	 */
	public int executeSQL(ConnectionHandle conHandle, DatabaseRow row) throws IOException, SQLException {
		try {
			m_trigger = (Trigger)Class.forName(m_className).newInstance();
		} catch (Exception e) {
			throw ErrorMsg.errorFileIO(e);
		}
		
		m_table.addTrigger(this);
		return 0;
	}
	
	/**
	 * Execute Trigger for a row
	 * @param conHandle   Connection handle
	 * @param paramList   List of trigger parameters
	 * @param newRowValue Inserted/new row values
	 * @param oldRowValue Deleted/old row values
	 */
	void executeTrigger(ConnectionHandle conHandle, HashMap paramList, DatabaseRow newRowValue, DatabaseRow oldRowValue) throws SQLException {
		TriggerImageHandling handler = new TriggerImageHandling(m_table, newRowValue, oldRowValue);
		
		synchronized (conHandle) {
			conHandle.setTriggerExecution(true, m_className);
			boolean errorOccured = false;
			
			try {
				if (m_trigger == null)
					m_trigger = (Trigger)Class.forName(m_className).newInstance();
				m_trigger.executeTrigger(conHandle, paramList, this, handler);
			} catch (SQLException se) {
				if (conHandle.isVerboseTrigger())
					conHandle.println(se.toString());
				
				// Add trigger class name
				throw ErrorMsg.newSQLException(se.getMessage() + " in " + m_className, se.getErrorCode());
			} catch (Exception e) {
				if (conHandle.isVerboseTrigger())
					conHandle.printStackTrace(e);
				
				throw ErrorMsg.invalidStmt(e.toString() + " in " + m_className);
			} catch (Error e) {
				errorOccured = true;
				throw e;
			} finally {
				if (!errorOccured)
					conHandle.setTriggerExecution(false, m_className);
			}
		}
	}
	
	/**
	 * Get int parameter list
	 * @param parameterName The parameter name as specified in the CREATE TRIGGER statement
	 * @return              The parameter value
	 */
	public int getInt(String parameterName) throws SQLException {
		return (int)getLong(parameterName);
	}
	
	/**
	 * Get long parameter list
	 * @param parameterName The parameter name as specified in the CREATE TRIGGER statement
	 * @return              The parameter value
	 */
	public long getLong(String parameterName) throws SQLException {
		Object entry = m_paramList.get(parameterName);
		
		if (entry instanceof Long)
			return ((Long)entry).longValue();
		
		throw ErrorMsg.unknownColumn("Unknown trigger parameter name: " + parameterName);
	}
	
	/**
	 * Get string parameter list
	 * @param parameterName The parameter name as specified in the CREATE TRIGGER statement
	 * @return              The parameter value
	 */
	public String getString(String parameterName) throws SQLException {
		Object entry = m_paramList.get(parameterName);
		
		if (entry == null)
			throw ErrorMsg.unknownColumn("Unknown trigger parameter name: " + parameterName);
		
		return (entry instanceof String)? (String)entry : null;
	}
	
	/**
	 * Trigger type
	 * @return Trigger type
	 */
	public int getTriggerType() {
		return m_triggerType;
	}
	
	/**
	 * Parse SQL statement
	 * @param stmtHandle       The prepared statement handle
	 * @param tokenizer        The command tokenizer
	 * @return                 0
	 */
	public int parseSQL(PrepStmtHandler stmtHandle, CommandTokenizer tokenizer) throws SQLException {
		stmtHandle.checkResourcePrivilege();
		// Determine trigger type
		m_triggerType = parseTriggerType(tokenizer);
		m_table = stmtHandle.getTableMayBeUnloaded(tokenizer);
		
		tokenizer.checkToken("CLASS");
		m_className = tokenizer.tryGetStringLiteral();
		
		// Optional SET clause
		m_paramList = new HashMap();
		
		if (tokenizer.tokenEquals("SET")) {
			do {
				if (!tokenizer.hasMore())
					break;
				
				String name = tokenizer.getIdentifier("property name");
				Object value = null;
				tokenizer.checkToken("=");
				
				if (tokenizer.tokenEquals("NULL"))
					value = new Object();
				else {
					value = tokenizer.tryGetStringLiteral();
					
					if (value == null)
						value = new Long(tokenizer.getNumber());
				}
				
				if (m_paramList.containsKey(name))
					throw ErrorMsg.invalidStmt("Duplicate trigger parameter name: " + name);
				
				m_paramList.put(name, value);
			} while (tokenizer.isCommaSymbol());
		}
		
		tokenizer.checkEndOfStatement();
		return 0;
	}
	
	/**
	 * Parse trigger type
	 * @param tokenizer        The command tokenizer
	 * @return                 The trigger type
	 */
	static int parseTriggerType(CommandTokenizer tokenizer) throws SQLException {
		int triggerType = UNDEF_TRIGGER;
		
		if (tokenizer.tokenEquals("DELETE"))
			triggerType = DELETE_TRIGGER;
		else if (tokenizer.tokenEquals("INSERT"))
			triggerType = INSERT_TRIGGER;
		else {
			tokenizer.checkToken("UPDATE");
			triggerType = UPDATE_TRIGGER;
		}
		
		tokenizer.checkToken("FOR");
		return triggerType;
	}
	
	/**
	 * Read trigger from input stream
	 * @param inStream The input stream
	 */
	public synchronized void readFromStream(DatabaseInputStream inStream) throws IOException {
		m_table = null;
		m_triggerType = inStream.readInt();
		m_className = inStream.readString();
		m_paramList = new HashMap();
		
		int paramCount = inStream.readInt();
		for (int i = 0; i < paramCount; i++) {
			String key = inStream.readString();
			Object value = null;
			byte type = inStream.readByte();
			
			if (type == ColumnType.IS_CHAR)
				value = inStream.readString();
			else if (type == ColumnType.IS_NUMERIC)
				value = new Long(inStream.readLong());
			else
				value = new Object();
			
			m_paramList.put(key, value);
		}
		
		try {
			m_trigger = (Trigger)Class.forName(m_className).newInstance();
		} catch (Exception e) {
			// The table stays readable; executeTrigger loads the class again and reports the error.
		}
	}
	
	/**
	 * Set table reference
	 * @param table The table
	 */
	public synchronized void setTable(DatabaseTable table) {
		if (m_table == null)
			m_table = table;
	}
	
	/**
	 * Trigger as string
	 */
	public synchronized String toString() {
		String type = null;
		
		switch (m_triggerType) {
		case DELETE_TRIGGER:
			type = "delete";
			break;
		case INSERT_TRIGGER:
			type = "insert";
			break;
		case UPDATE_TRIGGER:
			type = "update";
			break;
		default:
			return "undefined trigger";
		}
		
		String triggerAsString = type + " trigger " + m_className;
		
		if (m_paramList.size() == 0)
			return triggerAsString;
		
		triggerAsString += " ("; 
		boolean first = true;
		
		for (Iterator i = m_paramList.entrySet().iterator(); i.hasNext();) {
			if (first)
				first = false;
			else
				triggerAsString += ", ";
			
			Map.Entry entry = (Map.Entry)i.next();
			triggerAsString += (String)entry.getKey() + "=";
			Object value = entry.getValue();
			
			if (value != null && value instanceof String)
				triggerAsString += (String)value;
			else if (value != null && value instanceof Long)
				triggerAsString += ((Long)value).toString();
			else
				triggerAsString += "null";
		}
		
		triggerAsString += ")"; 
		return triggerAsString;
	}
	
	/**
	 * Write trigger to output stream
	 * @param outStream The output stream
	 */
	public synchronized void writeToStream(DatabaseOutputStream outStream) throws IOException {
		outStream.writeInt(m_triggerType);
		outStream.writeString(m_className);
		outStream.writeInt(m_paramList.size());
		
		for (Iterator i = m_paramList.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			String key = (String)entry.getKey();
			Object value = entry.getValue();
			
			outStream.writeString(key);
			
			if (value != null && value instanceof String) {
				outStream.writeByte(ColumnType.IS_CHAR);
				outStream.writeString((String)value);
			} else if (value != null && value instanceof Long) {
				outStream.writeByte(ColumnType.IS_NUMERIC);
				outStream.writeLong(((Long)value).longValue());
			} else
				outStream.writeByte(0);
		}
	}
	
	/**
	 * Reset statement handler
	 * @param stmtHandle    The statement handler
	 */
	public void resetTableRef(DatabaseStmtHandler stmtHandle) {
		if (m_table != null)
			m_table.removeStmtHandler(stmtHandle);
	}
}
