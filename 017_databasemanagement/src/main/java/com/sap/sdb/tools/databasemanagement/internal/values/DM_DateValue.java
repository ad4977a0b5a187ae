/*
 * Wraps a java.util.Date that may be unknown, storing null in the inherited value field for that
 * state. Setters clone the incoming Date and turn null or unparsable input into unknown. getText
 * renders through the shared DATEFORMAT or through a caller's SimpleDateFormat.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date value
 */
public class DM_DateValue extends DM_Value implements IDM_DateValue {

	public DM_DateValue() {
		super();
	}
	
	public DM_DateValue(Date dateValue) {
		super();
		setValue(dateValue);
	}
	
	public DM_DateValue(DM_DateValue dateValue) {
		super();
		setValue(dateValue);
	}
	
	public DM_DateValue(String dateValue, SimpleDateFormat format) {
		super();
		setValue(dateValue, format);
	}

	/**
	 * Returns the stored Date itself rather than a clone, so changing the returned object changes
	 * this value.
	 */
	public Date getValue() {
		if (!isUnknown()) {
			return (Date)value;
		} else {
			return null;
		}
	}

	public String getText() {
		if (!isUnknown()) {
			return DATEFORMAT.format((Date)value);
		}
		return super.getText();
	}

	public String getText(SimpleDateFormat format) {
		if (!isUnknown()) {
			return format.format((Date)value);
		}
		return super.getText();
	}

	public void setValue(Date value) {
		this.value = value.clone();
	}
	
	public void setValue(IDM_DateValue value) {
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = value.getValue().clone();
			} else {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}	
	
	/**
	 * A string the format cannot parse makes the value unknown instead of throwing ParseException.
	 */
	public void setValue(String value, SimpleDateFormat format) {
		if (value != null) { 
			try {
				this.value = format.parse(value);
			} catch (ParseException e) {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}

	/**
	 * Unknown equals only another unknown IDM_DateValue; known values compare by Date.equals, that
	 * is by millisecond time.
	 */
	public boolean equals(Object o) {
		if (!isUnknown()) {
			if (o != null) {
				if (o instanceof IDM_DateValue) {
					return this.value.equals(((IDM_DateValue)o).getValue());
				}
			}
		} else {
			if (o instanceof IDM_DateValue) {
				return (((IDM_DateValue)o).getValue() == null);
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
