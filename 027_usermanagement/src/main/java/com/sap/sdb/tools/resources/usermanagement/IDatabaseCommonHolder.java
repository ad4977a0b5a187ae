package com.sap.sdb.tools.resources.usermanagement;

/**
 * Interface for objects holding a resource for
 * Database_Common.
 *
 */
public interface IDatabaseCommonHolder {
	
	/**
	 * Get the aggregated database instance.
	 * 
	 * @return	an instance of IDatabaseCommon
	 */
	public IDatabaseCommon getDatabase();
}
