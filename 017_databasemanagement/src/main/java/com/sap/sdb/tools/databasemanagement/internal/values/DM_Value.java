/*
 * Abstract base that keeps one untyped value field for the concrete value classes, with null as
 * the single marker for an unknown value.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_Value;

public abstract class DM_Value implements IDM_Value {
	
	/**
	 * Subclasses cast this to their own type, such as Integer or String; setting it to null has
	 * the same effect as setUnknown.
	 */
	protected Object value = null;

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_Value#isUnknown()
	 */
	public boolean isUnknown()
	{
		if (value == null) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_Value#getText()
	 */
	public String getText() {
		// Text for an unknown value; subclasses reach it through super when their field is null.
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.values.IDM_Value#setUnknown()
	 */
	public void setUnknown()
	{
		value = null;	
	}

}
