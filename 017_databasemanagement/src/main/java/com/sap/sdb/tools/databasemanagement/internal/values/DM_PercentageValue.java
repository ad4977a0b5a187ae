/*
 * Holds a percentage as a Double in the inherited value field, or as null when unknown. Numeric
 * input is clamped to 0 through 100 unless it equals DM_PERCENTAGE_VALUE_UNKNOWN, which
 * doubleValue also returns for the unknown state. getText prints two decimals followed by a
 * percent sign.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;

import java.text.MessageFormat;

/**
 * Percentage value
 */
public class DM_PercentageValue extends DM_Value implements IDM_PercentageValue {
	
	public DM_PercentageValue() {
		super();
	}
	
	public DM_PercentageValue(double doubleValue) {
		super();
		setValue(doubleValue);
	}
	
	public DM_PercentageValue(IDM_PercentageValue value) {
		super();
		setValue(value);
	}
	
	public void setValue(double value) {
		// The sentinel check comes before clamping, so the sentinel marks the value unknown
		// instead of being pulled into range; otherwise -5 becomes 0 and 130 becomes 100.
		if (value != DM_PERCENTAGE_VALUE_UNKNOWN) {
			if (value < 0) {
				value = 0;
			}
			if (value > 100) {
				value = 100;
			}			
			this.value = new Double(value);
		} else {
			this.value = null;
		}
	}
	
	/**
	 * Copies the other value as it is, without clamping again.
	 */
	public void setValue(IDM_PercentageValue value) {
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = new Double(value.getValue().doubleValue());
			} else {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}	

	public Double getValue() {
		if (!isUnknown()) {
			return new Double(((Double)value).doubleValue());
		} else {
			return null;
		}
	}
	
	public double doubleValue() {
		if (!isUnknown()) {
			return ((Double)value).doubleValue();
		} else {
			return DM_PERCENTAGE_VALUE_UNKNOWN;
		}
	}

	public String getText() {
		if (!isUnknown()) {
			Object[] objs = {this.value};			
			// For example, 33.333 prints as "33.33 %"; the decimal separator follows the default
			// locale.
			return MessageFormat.format("{0,number,0.00} %", objs);			
		} else {
			return super.getText();		
		}		
	}

	public boolean equals(Object o) {
		if (!isUnknown()) {
			if (o != null) {
				if (o instanceof IDM_PercentageValue) {
					return this.value.equals(((IDM_PercentageValue)o).getValue());
				}
			}
		} else {
			if (o instanceof IDM_PercentageValue) {
				return (((IDM_PercentageValue)o).getValue() == null);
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
