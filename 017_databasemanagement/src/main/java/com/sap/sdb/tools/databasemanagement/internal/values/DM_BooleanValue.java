/*
 * Holds a three-state boolean in the inherited value field: a Boolean for true or false, or null
 * for unknown. The int, String and interface setters write null when their input is not
 * recognised. Constructors delegate to the matching setValue overload. The getters check isUnknown
 * before casting, so unknown comes back as null, the unknown int code, false or the inherited
 * text, depending on the accessor. Text output is a fixed word pair chosen by a format code.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Boolean value that can take three states: <code>true</code>, <code>false</code>, <code>unknown</code>
 */
public class DM_BooleanValue extends DM_Value implements IDM_BooleanValue {

	public DM_BooleanValue() {
		super();
	}
	
	public DM_BooleanValue(int booleanValue) {
		super();
		setValue(booleanValue);
	}
	
	public DM_BooleanValue(boolean booleanValue) {
		super();
		setValue(booleanValue);
	}
	
	public DM_BooleanValue(String booleanValue) {
		super();
		setValue(booleanValue);
	}
	
	public DM_BooleanValue(IDM_BooleanValue booleanValue) {
		super();
		setValue(booleanValue);
	}

	/**
	 * Returns a fresh Boolean rather than the stored one; null means unknown.
	 */
	public Boolean getValue() {
		if (!isUnknown()) {
			return new Boolean(((Boolean)value).booleanValue());
		} else {
			return null;
		}
	}
	
	public int intValue() {
		if (!isUnknown()) {
			if (((Boolean)value).booleanValue()) {
				return DM_BOOLEAN_VALUE_TRUE;
			} else {
				return DM_BOOLEAN_VALUE_FALSE;
			}
		} else {
			return DM_BOOLEAN_VALUE_UNKNOWN;
		}
	}
	
	/**
	 * Unknown collapses to false here, so callers that must tell unknown from false should use
	 * intValue or getValue.
	 */
	public boolean value() {
		if (!isUnknown()) {
			return ((Boolean)value).booleanValue();
		} else {
			return false;
		}
	}

	public String getText() {
		return getText(DM_BOOLEAN_TEXT_FORMAT_DEFAULT);
	}
	
	/**
	 * Picks the word pair by format code, and any code not listed, including the default, gives
	 * TRUE or FALSE. AVAILABLE and UNAVAILABLE are not accepted back by setValue(String), which
	 * maps them to unknown.
	 */
	public String getText(int format) {
		if (!isUnknown()) {
			if (((Boolean)value).booleanValue()) {
				switch (format) {
					case DM_BOOLEAN_TEXT_FORMAT_AVAILABLE_UNAVAILABLE: {
						return "AVAILABLE";
					}
					case DM_BOOLEAN_TEXT_FORMAT_YES_NO: {
						return "YES";
					}
					case DM_BOOLEAN_TEXT_FORMAT_ON_OFF: {
						return "ON";
					}
					case DM_BOOLEAN_TEXT_FORMAT_1_0: {
						return "1";
					}
					default: {
						return "TRUE";
					}
				}
			} else {
				switch (format) {
					case DM_BOOLEAN_TEXT_FORMAT_AVAILABLE_UNAVAILABLE: {
						return "UNAVAILABLE";
					}
					case DM_BOOLEAN_TEXT_FORMAT_YES_NO: {
						return "NO";
					}
					case DM_BOOLEAN_TEXT_FORMAT_ON_OFF: {
						return "OFF";
					}
					case DM_BOOLEAN_TEXT_FORMAT_1_0: {
						return "0";
					}
					default: {
						return "FALSE";
					}
				}
			}
		} else {
			return super.getText();
		}
	}

	/**
	 * Only the exact codes for true and false are kept; any other int, such as the unknown code or
	 * 7, makes the value unknown.
	 */
	public void setValue(int value) {
		if (value == DM_BOOLEAN_VALUE_TRUE) {
			this.value = new Boolean(true);
		} else if (value == DM_BOOLEAN_VALUE_FALSE) {
			this.value = new Boolean(false);
		} else {
			this.value = null;
		}
	}

	public void setValue(boolean value) {
		this.value =  new Boolean(value);
	}

	/**
	 * Matching is case-insensitive but whole-string, so "yes" gives true while " yes" with a
	 * leading space, "maybe" or null gives unknown.
	 */
	public void setValue(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase("FALSE")) {
				this.value =  new Boolean(false);
			}
			else if (value.equalsIgnoreCase("NO")) {
				this.value =  new Boolean(false);
			}
			else if (value.equalsIgnoreCase("OFF")) {
				this.value =  new Boolean(false);
			}
			else if (value.equalsIgnoreCase("NOT EXISTS")) {
				this.value =  new Boolean(false);			
			}
			else if (value.equalsIgnoreCase("0")) {
				this.value =  new Boolean(false);															
			}
			else if (value.equalsIgnoreCase("TRUE")) {
				this.value =  new Boolean(true);	
			}
			else if (value.equalsIgnoreCase("YES")) {
				this.value =  new Boolean(true);				
			}
			else if (value.equalsIgnoreCase("ON")) {
				this.value =  new Boolean(true);				
			}
			else if (value.equalsIgnoreCase("EXISTS")) {
				this.value =  new Boolean(true);				
			}
			else if (value.equalsIgnoreCase("1")) {
				this.value =  new Boolean(true);				
			}
			else {
				this.value =  null;
			}
		} else {
			this.value = null;
		}
	}
	
	public void setValue(IDM_BooleanValue value) {
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = new Boolean(value.getValue().booleanValue());
			} else {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}	
	
	/**
	 * An unknown value equals only another IDM_BooleanValue that is also unknown. A known value
	 * compares its Boolean with the other's getValue, so it never equals an unknown one.
	 */
	public boolean equals(Object o) {
		if (!isUnknown()) {
			if (o != null) {
				if (o instanceof IDM_BooleanValue) {
					return this.value.equals(((IDM_BooleanValue)o).getValue());
				}
			}
		} else {
			if (o instanceof IDM_BooleanValue) {
				return (((IDM_BooleanValue)o).getValue() == null);
			}
		}
		return false;
	}
	
	/**
	 * Unknown hashes to 0, in line with equals, which treats all unknown values as equal.
	 */
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
	
	public String toString() {
		return getText();
	}
	
}
