/*
 * Declares forward iteration over object types through hasNext and next.
 */
package com.sap.sdb.tools.usermanagement;

public interface UM_ObjectTypesIterator {
	
	public boolean				hasNext();
	public UM_ObjectType		next();
	
}
