/*
 * Declares a long value with boxed and primitive getters and NumberFormat printing. It can also
 * produce its percentage of a maximum given either as a long or as another long value.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;

import java.text.NumberFormat;

public interface IDM_LongValue extends IDM_Value {

	/**
	 * Declared as int; Java widens it to -1L wherever it is compared with a long.
	 */
	public static final int DM_LONG_VALUE_UNKNOWN = -1;
	
	public static final IDM_LongValue UNKNOWN = new DM_LongValue();

	public Long getValue();

	public long longValue();

	public String getText(NumberFormat numberFormat);

	public IDM_PercentageValue getPercentage(long maxValue);

	public IDM_PercentageValue getPercentage(IDM_LongValue maxValue);

	public void setValue(long value);

	public void setValue(IDM_LongValue value);

	public void setValue(String value);

}
