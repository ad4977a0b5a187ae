/*
 * Wraps a String in the shared value field, where null means unknown and any non-null string is a
 * known value. getText, equals and hashCode all branch on that null test, so two unknown values
 * are equal and both hash to 0.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_StringValue;

public class DM_StringValue extends DM_Value implements IDM_StringValue {

	public DM_StringValue() {}

	public DM_StringValue(String stringValue) {
		setValue(stringValue);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_Value#getText()
	 */
	public String getText() {
		if (!isUnknown()) {
			return (String) value;
		}
		return super.getText();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StringValue#getValue()
	 */
	public String getValue()
	{
		// When unknown this returns null, whereas getText falls back to the base class text.
		return (String) value;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StringValue#setValue(java.lang.String)
	 */
	public void setValue(String value)
	{
		// The reference is stored directly, and passing null makes the value unknown.
		this.value = value;			
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!isUnknown()) {
			// Check for null, class and equal value
			if (obj != null && obj instanceof IDM_StringValue) {
				// This is a case-sensitive String.equals against the other value; an unknown other
				// value gives null and so false.
				return value.equals(((IDM_StringValue) obj).getValue());				
			}						
		} else if (obj instanceof IDM_StringValue) {
			// Check if unknown
			return ((IDM_StringValue) obj).getValue() == null;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getText();
	}

}
