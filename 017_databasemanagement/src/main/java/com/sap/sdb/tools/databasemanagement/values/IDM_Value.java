/*
 * Common contract for every value type: an unknown state, a text form and a reset.
 */
package com.sap.sdb.tools.databasemanagement.values;

public interface IDM_Value {
	
	public static final String UNKNOWN_VALUE_TEXT = "";
	
	public boolean isUnknown();
	
	public String getText();
	
	public void setUnknown();

}
