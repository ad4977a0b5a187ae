/*
 * Wraps a long that may be unknown, held as a Long in the inherited value field or as null, with
 * parsing, formatting and a ratio helper. Besides getters and setters that mirror the int value,
 * getPercentage divides this value by a total. It returns a DM_PercentageValue, which clamps the
 * result to 0 through 100.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;

import java.text.NumberFormat;

/**
 * Long value
 */
public class DM_LongValue extends DM_Value implements IDM_LongValue {

	public DM_LongValue() {
		super();
	}
	
	public DM_LongValue(long longValue) {
		super();
		setValue(longValue);
	}
	
	public DM_LongValue(IDM_LongValue longValue) {
		super();
		setValue(longValue);
	}

	public DM_LongValue(String longValue) {
		super();
		setValue(longValue);
	}

	public Long getValue() {
		if (!isUnknown()) {
			return new Long(((Long)value).longValue());
		} else {
			return null;
		}
	}
	
	public long longValue() {
		if (!isUnknown()) {
			return ((Long)value).longValue();
		} else {
			return DM_LONG_VALUE_UNKNOWN;
		}
	}
	
	public String getText() {
		if (!isUnknown()) {
			return ((Long)value).toString();
		}
		return super.getText();
	}
	
	public String getText(NumberFormat format) {
		if (!isUnknown()) {
			return format.format(longValue());
		}
		return super.getText();
	}

	/**
	 * Computes value * 100.0 / all in double arithmetic, so 250 of 1000 gives 25.0, shown as
	 * "25.00 %", while 1500 of 1000 gives 150 and is clamped to 100. A total of zero or less
	 * returns an unknown percentage instead of dividing.
	 */
	public IDM_PercentageValue getPercentage(long all) {
		if (all > 0) {
			return new DM_PercentageValue((getValue().longValue() * 100.0) / all);
		} else { 
			return new DM_PercentageValue();
		}
	}

	public IDM_PercentageValue getPercentage(IDM_LongValue all) {
		return getPercentage(all.longValue());
	}	

	public void setValue(long value) {
		this.value = new Long(value);
	}

	public void setValue(IDM_LongValue value) {
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = new Long((value).getValue().longValue());
			} else {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}	

	/**
	 * Trims before parsing, and any empty, non-numeric or overflowing string leaves the value
	 * unknown.
	 */
	public void setValue(String value) {
		if (value != null) {
			if (value.length() > 0) {
				try {
					setValue(Long.parseLong(value.trim()));
					return;
				} catch (Exception e) {
				}
			}
		}
		this.value = null;
	}
	
	public boolean equals(Object o) {
		if (!isUnknown()) {
			if (o != null) {
				if (o instanceof IDM_LongValue) {
					return this.value.equals(((IDM_LongValue)o).getValue());
				}
			}
		} else {
			if (o instanceof IDM_LongValue) {
				return (((IDM_LongValue)o).getValue() == null);
			}
		}
		return false;
	}
	
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
	
	public String toString() {
		return getText();
	}
	
}
