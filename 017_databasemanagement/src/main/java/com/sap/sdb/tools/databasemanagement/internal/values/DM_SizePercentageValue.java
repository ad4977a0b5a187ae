/*
 * Pairs a size with its share of a total, held as two separate value objects: a DM_SizeValue and a
 * DM_PercentageValue. Each setValue overload builds a new size and then asks it for its percentage
 * of the total. getValues renders both as a two-element string array: size text first, percentage
 * second.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

/**
 * Size value together with its percentage of a total size
 */
public class DM_SizePercentageValue implements IDM_SizePercentageValue {
	
	private IDM_SizeValue size;
	private IDM_PercentageValue percentage;
	
	public DM_SizePercentageValue() {
		super();
		size = new DM_SizeValue();
		percentage = new DM_PercentageValue();
	}
	
	public DM_SizePercentageValue(double value, double all, int unit) {
		super();
		setValue(value, all, unit);
	}
	
	public DM_SizePercentageValue(IDM_SizeValue value, IDM_SizeValue all) {
		super();
		setValue(value, all);
	}
		
	public DM_SizePercentageValue(long value, long all, int unit) {
		super();
		setValue(value, all, unit);
	}

	public IDM_PercentageValue getPercentage() {
		return percentage;
	}

	public IDM_SizeValue getSize() {
		return size;
	}
	
	/**
	 * The total is taken in the same unit as the value, so 512 of 2048 in KB gives a size of 512
	 * KB and 25 percent.
	 */
	public void setValue(long value, long all, int unit) {
		size = new DM_SizeValue(value, unit);
		percentage = size.getPercentage(all, unit);
	}
	
	public void setValue(double value, double all, int unit) {
		size = new DM_SizeValue(value, unit);
		percentage = size.getPercentage(all, unit);
	}

	/**
	 * Here the two sizes may use different units; both are converted to KB before dividing.
	 */
	public void setValue(IDM_SizeValue value, IDM_SizeValue all) {
		size = new DM_SizeValue(value);
		percentage = size.getPercentage(all);
	}
	
	public String[] getValues(int unit) {
		String[] result = new String[2];
		result[0] = size.getText(unit);
		result[1] = percentage.getText();
		return result;
	}
	
	public void setUnknown() {
		size.setUnknown();
		percentage.setUnknown();
	}	
	
}
