/*
 * Wraps an int that may be unknown, kept as an Integer in the inherited value field or as null.
 * Setters build the value from an int, a string or another IDM_IntValue. Getters return a fresh
 * Integer, the raw int or the DM_INT_VALUE_UNKNOWN sentinel, and getText prints the plain or
 * formatted number.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_IntValue;

import java.text.NumberFormat;

/**
 * Integer value
 */
public class DM_IntValue extends DM_Value implements IDM_IntValue {

	public DM_IntValue() {
		super();
	}
	
	public DM_IntValue(int value) {
		super();
		setValue(value);
	}
	
	public DM_IntValue(String value) {
		super();
		setValue(value);
	}
	
	public DM_IntValue(IDM_IntValue value) {
		super();
		setValue(value);
	}

	public Integer getValue() {
		if (!isUnknown()) {
			return new Integer(((Integer)value).intValue());
		} else {
			return null;
		}
	}
	
	/**
	 * For unknown this returns the DM_INT_VALUE_UNKNOWN sentinel instead of throwing.
	 */
	public int intValue() {
		if (!isUnknown()) {
			return ((Integer)value).intValue();
		} else {
			return DM_INT_VALUE_UNKNOWN;
		}
	}

	public String getText() {
		if (!isUnknown()) {
			return ((Integer)value).toString();
		}
		return super.getText();
	}

	public String getText(NumberFormat format) {
		if (!isUnknown()) {
			return format.format(intValue());
		}
		return super.getText();
	}

	public void setValue(int value) {
		this.value = new Integer(value);
	}

	/**
	 * Trims before parsing, so " 42 " gives 42. Empty or blank input, a decimal such as "4.2", or
	 * an out-of-range number such as "3000000000" makes parseInt fail, and the value becomes
	 * unknown.
	 */
	public void setValue(String value) {
		if (value != null) {
			if (value.length() > 0) {
				try {
					setValue(Integer.parseInt(value.trim()));
					return;
				} catch (Exception e) {
				}
			}
		}
		this.value = null;
	}
	
	public void setValue(IDM_IntValue value) {
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = new Integer((value).getValue().intValue());
			} else {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}	
	
	public boolean equals(Object o) {
		if (!isUnknown()) {
			if (o != null) {
				if (o instanceof IDM_IntValue) {
					return this.value.equals(((IDM_IntValue)o).getValue());
				}
			}
		} else {
			if (o instanceof IDM_IntValue) {
				return (((IDM_IntValue)o).getValue() == null);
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
