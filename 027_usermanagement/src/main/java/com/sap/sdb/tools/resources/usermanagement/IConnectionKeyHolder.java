package com.sap.sdb.tools.resources.usermanagement;

/**
 * Interface for objects holding a resource for
 * a ConnectionKey object.
 * 
 *
 */
public interface IConnectionKeyHolder {
	
	/**
	 * Lets callers reach the connection key resource without knowing the holder's type.
	 */
	public IConnectionKey getConnectionKey();
}
