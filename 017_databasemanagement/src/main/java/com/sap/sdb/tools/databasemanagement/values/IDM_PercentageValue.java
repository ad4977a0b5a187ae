/*
 * Declares a percentage held as a double, returned boxed by getValue or as a primitive by
 * doubleValue.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_PercentageValue;

public interface IDM_PercentageValue extends IDM_Value {
	
	/**
	 * The double counterpart of the -1 markers used by the other value interfaces.
	 */
	public static final double DM_PERCENTAGE_VALUE_UNKNOWN = -1d;
	
	public static final IDM_PercentageValue UNKNOWN = new DM_PercentageValue();
	
	public void setValue(double value);
	
	public void setValue(IDM_PercentageValue percentage);

	public Double getValue();
	
	public double doubleValue();	
		
}
