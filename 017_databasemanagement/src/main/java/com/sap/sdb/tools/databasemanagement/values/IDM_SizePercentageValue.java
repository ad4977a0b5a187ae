/*
 * Declares a pair made of a size and its percentage of a total size, set from raw numbers with a
 * unit or from two size values. It does not extend IDM_Value, so it declares its own setUnknown.
 */
package com.sap.sdb.tools.databasemanagement.values;

public interface IDM_SizePercentageValue {

	public IDM_SizeValue getSize();
	
	public IDM_PercentageValue getPercentage();
	
	public void setValue(long value, long totalSizeValue, int unit);
	
	public void setValue(double value, double totalSizeValue, int unit);

	public void setValue(IDM_SizeValue value, IDM_SizeValue totalSizeValue);
	
	public String[] getValues(int unit);
	
	public void setUnknown();
}
