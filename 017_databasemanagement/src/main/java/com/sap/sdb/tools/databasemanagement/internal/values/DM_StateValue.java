/*
 * Holds a database state as an Integer code from IDM_StateValue, or null in the inherited field
 * when the state is unknown. A code can be set from an int, from text or from another state value,
 * and any unknown input clears the field to null. The code is read back through getValue, intValue
 * or getText. Text parsing accepts six names, but getText prints only four, so COLD and WARM fold
 * onto the ADMIN and ONLINE codes. equals and hashCode both work from the code, so every unknown
 * state equals every other.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;

public class DM_StateValue extends DM_Value implements IDM_StateValue {

	/**
	 * setValue(String) reads all six names without regard to case, but getText never writes COLD
	 * or WARM.
	 */
	private static final String DM_STATE_NAME_OFFLINE = "OFFLINE";
	private static final String DM_STATE_NAME_ADMIN = "ADMIN";
	private static final String DM_STATE_NAME_ONLINE = "ONLINE";
	private static final String DM_STATE_NAME_STANDBY = "STANDBY";
	private static final String DM_STATE_NAME_COLD = "COLD";
	private static final String DM_STATE_NAME_WARM = "WARM";
	
	public DM_StateValue() {}
	
	public DM_StateValue(int value) {
		setValue(value);		
	}
	
	public DM_StateValue(String value) {
		setValue(value);		
	}

	public DM_StateValue(IDM_StateValue value) {
		setValue(value);		
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StateValue#getValue()
	 */
	public Integer getValue()
	{
		// When unknown this returns null rather than the unknown code 0; intValue is the variant
		// that returns the code.
		if (!isUnknown()) {
			return new Integer(((Integer) value).intValue());			
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StateValue#intValue()
	 */
	public int intValue() {
		if (!isUnknown()) {
			return ((Integer) value).intValue();			
		}
		// An unknown state reads as 0, the same code that setValue(int) turns back into unknown.
		return DM_STATE_VALUE_UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StateValue#setValue(int)
	 */
	public void setValue(int value)
	{
		// Passing 0 clears the value, so new DM_StateValue(0) equals UNKNOWN. Any other int is
		// stored as it is, even one outside 1 to 4, and getText then prints it as "Unknown".
		if (value != DM_STATE_VALUE_UNKNOWN) {
			this.value = new Integer(value);			
		} else {
			this.value = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StateValue#setValue(java.lang.String)
	 */
	public void setValue(String value)
	{
		// The value must not be null, because equalsIgnoreCase is called on it. For example,
		// "warm" matches the WARM branch and stores the ONLINE code 3, and "Cold" stores 2. Any
		// unmatched text leaves the state unknown.
		if (value.equalsIgnoreCase(DM_STATE_NAME_OFFLINE)) {
			this.value = new Integer(DM_STATE_VALUE_OFFLINE);			
		} else if (value.equalsIgnoreCase(DM_STATE_NAME_ADMIN)) {
			this.value = new Integer(DM_STATE_VALUE_ADMIN);			
		} else if (value.equalsIgnoreCase(DM_STATE_NAME_COLD)) {
			this.value = new Integer(DM_STATE_VALUE_ADMIN);			
		} else if (value.equalsIgnoreCase(DM_STATE_NAME_ONLINE)) {
			this.value = new Integer(DM_STATE_VALUE_ONLINE);			
		} else if (value.equalsIgnoreCase(DM_STATE_NAME_WARM)) {
			this.value = new Integer(DM_STATE_VALUE_ONLINE);			
		} else if (value.equalsIgnoreCase(DM_STATE_NAME_STANDBY)) {
			this.value = new Integer(DM_STATE_VALUE_STANDBY);			
		} else {
			this.value = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_StateValue#setValue(com.sap.sdb.tools.databasemanagement.values.IDM_StateValue)
	 */
	public void setValue(IDM_StateValue value)
	{
		// A null source and an unknown source both clear this value. Otherwise the code is copied
		// through intValue, so later changes to the source do not reach this object.
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = new Integer(value.intValue());				
			}else{
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.values.DM_Value#getText()
	 */
	public String getText() 
	{
		if (!isUnknown()) {
			// This unboxes the stored Integer and is reached only when the field is non-null.
			switch( (Integer) value ) {
				case DM_STATE_VALUE_OFFLINE:
					return DM_STATE_NAME_OFFLINE;
				case DM_STATE_VALUE_ADMIN:
					return DM_STATE_NAME_ADMIN;
				case DM_STATE_VALUE_ONLINE:
					return DM_STATE_NAME_ONLINE;
				case DM_STATE_VALUE_STANDBY:
					return DM_STATE_NAME_STANDBY;
			}
			// This is reached for codes stored through setValue(int) outside 1 to 4, such as 9.
			return "Unknown";
		}
		// An unknown state falls back to the base class text.
		return super.getText();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// A known value matches any IDM_StateValue whose getValue returns an equal Integer. An
		// unknown value matches any whose getValue is null, and objects of other types never
		// match.
		if (!isUnknown()) {
			// Check for null, class and equal value
			if (obj != null && obj instanceof IDM_StateValue) {
				return value.equals(((IDM_StateValue) obj).getValue());				
			}						
		} else if (obj instanceof IDM_StateValue) {
			// Check if unknown
			return ((IDM_StateValue) obj).getValue() == null;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Consistent with equals: same code gives same hash, unknown hashes as 0.
		return intValue();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getText();
	}
}
