package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * representation of a trace or check item of the database trace
 * 
 */
public interface IDM_DatabaseTraceItem extends IDM_DatabaseObject {

	/**
	 * the type of an item for tracing
	 */
	public int DM_TRACE_ITEM_TYPE_TRACE = 0;

	/**
	 * the type of an item for checking
	 */
	public int DM_TRACE_ITEM_TYPE_CHECK = 1;

	/**
	 * the unique name of the trace or check item
	 * 
	 * @return the unique name of the trace or check item
	 */
	String getName();

	/**
	 * the trace or check type
	 * 
	 * @return the trace or check type
	 */
	int getType();

	/**
	 * true if the trace or check item is active
	 * 
	 * @return true if the trace or check item is active
	 */
	IDM_BooleanValue getState();

	/**
	 * sets the trace or check state of the trace or check item
	 * 
	 * @param state of the trace or check item
	 */
	void setState(String state);

	/**
	 * sets the trace or check state of the trace or check item
	 * 
	 * @param state of the trace or check item
	 */
	void setState(int state);

	/**
	 * the level of the trace or check
	 * 
	 * @return the level of the trace or check
	 */
	String getLevel();

	/**
	 * sets the level of the trace or check
	 * 
	 * @param level of the trace or check
	 */
	void setLevel(String level);

	/**
	 * the description of the trace or check item
	 * 
	 * @return the description of the trace or check item
	 */
	String getDescription();

	/**
	 * Getter for the corresponding vTraceID
	 * 
	 * @return the vTraceID
	 */
	String getVTraceId();

}
