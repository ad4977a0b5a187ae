package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_ObjectType;

/**
 * This interface represents an object type.
 *
 */
public interface IObjectType {
	
	/**
	 * @return objecttype
	 */
	public UM_ObjectType getObjectType();
}
