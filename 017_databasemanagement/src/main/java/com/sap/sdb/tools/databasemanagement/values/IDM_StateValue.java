/*
 * Declares the database state value, its int codes, and one shared instance for each state.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_StateValue;

public interface IDM_StateValue extends IDM_Value {
	
	/**
	 * Unknown is 0 here rather than the -1 used by the other value interfaces. DM_StateValue turns
	 * 0 into null on set and returns 0 again from intValue.
	 */
	public static final int DM_STATE_VALUE_UNKNOWN = 0;
	public static final int DM_STATE_VALUE_OFFLINE = 1;
	public static final int DM_STATE_VALUE_ADMIN = 2;
	public static final int DM_STATE_VALUE_ONLINE = 3;
	public static final int DM_STATE_VALUE_STANDBY = 4;
	
	/**
	 * One shared instance per code. DM_StateValue.equals compares codes, so a new DM_StateValue(3)
	 * equals ONLINE.
	 */
	public static final IDM_StateValue UNKNOWN = new DM_StateValue();
	public static final IDM_StateValue OFFLINE = new DM_StateValue(DM_STATE_VALUE_OFFLINE);
	public static final IDM_StateValue ADMIN = new DM_StateValue(DM_STATE_VALUE_ADMIN);
	public static final IDM_StateValue ONLINE = new DM_StateValue(DM_STATE_VALUE_ONLINE);
	public static final IDM_StateValue STANDBY = new DM_StateValue(DM_STATE_VALUE_STANDBY);

	public Integer getValue();

	public int intValue();

	public void setValue(int value);

	public void setValue(String value);

	public void setValue(IDM_StateValue value);

}
