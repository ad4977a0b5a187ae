/*
 * Declares an int value that can be set from an int, from text or from another int value, and
 * printed through a NumberFormat.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_IntValue;

import java.text.NumberFormat;

public interface IDM_IntValue extends IDM_Value {

	public static final int DM_INT_VALUE_UNKNOWN = -1;
	
	public static final IDM_IntValue UNKNOWN = new DM_IntValue();

	/**
	 * Boxed form of the value; intValue gives the primitive.
	 */
	public Integer getValue();
	
	public int intValue();

	public String getText(NumberFormat numberFormat);

	public void setValue(int value);

	public void setValue(String value);

	public void setValue(IDM_IntValue value);

}
