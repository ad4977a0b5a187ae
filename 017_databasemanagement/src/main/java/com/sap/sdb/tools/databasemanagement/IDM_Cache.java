package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

/**
 * Database Cache Interface
 * 
 */
public interface IDM_Cache extends IDM_DatabaseObject, IDM_MonitorObject {
	
	/**
	 * Returns the name of the cache.
	 * @return cache name
	 * */
	public String getName();
	
	/**
	 * Returns the size of the cache.
	 * @return cache size
	 * */
	public IDM_SizeValue getSize();
	
	/**
	 * Returns the number of all accesses of the cache.
	 * @return cache access count
	 * */
	public IDM_LongValue getAccesses();
	
	/**
	 * Returns the number of all successful accesses of the cache.
	 * @return cache successful access count
	 * */
	public IDM_LongValue getSuccessful();
	
	/**
	 * Returns the number of all unsuccessful accesses of the cache.
	 * @return cache unsuccessful access count
	 * */
	public IDM_LongValue getUnsuccessful();
	
	/**
	 * Returns the hit rate of the cache.
	 * @return hit rate
	 * */
	public IDM_PercentageValue getHitRate();
	
}
