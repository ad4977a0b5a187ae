/*
 * Declares a three-state boolean value with int codes, text format selectors and shared constant
 * instances, implemented by DM_BooleanValue.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;

public interface IDM_BooleanValue extends IDM_Value {
	
	/**
	 * Unknown takes -1 so that the three codes run -1, 0, 1.
	 */
	public static final int DM_BOOLEAN_VALUE_UNKNOWN = -1;
	public static final int DM_BOOLEAN_VALUE_FALSE = 0;
	public static final int DM_BOOLEAN_VALUE_TRUE = 1;
	
	/**
	 * Selectors passed to getText(int) to choose how true and false are worded.
	 */
	public static final int DM_BOOLEAN_TEXT_FORMAT_DEFAULT = 0;
	public static final int DM_BOOLEAN_TEXT_FORMAT_YES_NO = 1;
	public static final int DM_BOOLEAN_TEXT_FORMAT_ON_OFF = 2;
	public static final int DM_BOOLEAN_TEXT_FORMAT_AVAILABLE_UNAVAILABLE = 3;
	public static final int DM_BOOLEAN_TEXT_FORMAT_1_0 = 4;
	
	/**
	 * These are created once when the interface is initialized and shared by every user. The
	 * interface declares setters, so a change made through one reference is seen through all of
	 * them.
	 */
	public static final IDM_BooleanValue UNKNOWN = new DM_BooleanValue();
	public static final IDM_BooleanValue FALSE = new DM_BooleanValue(false);
	public static final IDM_BooleanValue TRUE = new DM_BooleanValue(true);

	public Boolean getValue();

	public int intValue();

	public boolean value();

	public String getText(int format);

	public void setValue(int value);

	public void setValue(boolean value);

	public void setValue(String value);

	public void setValue(IDM_BooleanValue value);

}
