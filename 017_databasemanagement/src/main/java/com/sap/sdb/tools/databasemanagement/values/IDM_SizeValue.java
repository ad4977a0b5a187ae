/*
 * Declares a size stored together with a unit. It can be read as a boxed or primitive number in
 * its own unit or in another unit, printed with or without a unit postfix, and turned into a
 * percentage of a total size.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;

public interface IDM_SizeValue extends IDM_Value {

	public static final int DM_SIZE_VALUE_UNKNOWN = -1;

	public static final int DM_SIZE_UNIT_UNKNOWN = -1;
	/**
	 * Unit codes passed as the int unit argument of the getters, setters and text methods; codes 0
	 * to 3 grow from byte to GB, and PAGES is counted separately.
	 */
	public static final int DM_SIZE_UNIT_BYTE = 0;
	public static final int DM_SIZE_UNIT_KB = 1;
	public static final int DM_SIZE_UNIT_MB = 2;
	public static final int DM_SIZE_UNIT_GB = 3;
	public static final int DM_SIZE_UNIT_PAGES = 4;
	
	/**
	 * Postfix texts named after the unit codes above, offered for the text methods that take a
	 * postFix argument.
	 */
	public static final String DM_SIZE_POSTFIX_BYTE = "BYTE";
	public static final String DM_SIZE_POSTFIX_KB = "KB";
	public static final String DM_SIZE_POSTFIX_MB = "MB";
	public static final String DM_SIZE_POSTFIX_GB = "GB";
	public static final String DM_SIZE_POSTFIX_PAGES = "PAGES";
	
	/**
	 * Shared instance built by the no-argument constructor.
	 */
	public static final IDM_SizeValue UNKNOWN = new DM_SizeValue();

	public Double getValue();

	public Double getValue(int unit);

	public double doubleValue();

	public double doubleValue(int unit);

	public long longValue();

	public long longValue(int unit);

	public int getUnit();

	public String getText(int unit);

	public String getText(int unit, String postFix);

	public String getTextWithoutUnit(int unit);

	public String getTextWithoutUnit(int unit, String postFix);

	public IDM_PercentageValue getPercentage(IDM_SizeValue totalSizeValue);

	public IDM_PercentageValue getPercentage(double totalSizeValue, int unit);

	public void setValue(long value, int unit);

	public void setValue(double value, int unit);

	public void setValue(String value, int unit);

	public void setValue(String value);

	public void setValue(IDM_SizeValue value);

}
