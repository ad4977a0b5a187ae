/*
 * Declares a string value; in DM_StringValue, getValue returns null while the value is unknown.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_StringValue;

public interface IDM_StringValue extends IDM_Value {
	
	public static final IDM_StringValue UNKNOWN = new DM_StringValue();

	public String getValue();

	public void setValue(String value);

}
