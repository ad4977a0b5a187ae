package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

/**
 * Database Caches Interface
 * 
 */
public interface IDM_Caches extends IDM_DatabaseObject, IDM_MonitorObject {
	
	/**
	 * Returns the size of cache.
	 * @return cache size
	 * */
	public IDM_SizeValue getCacheSize();
	
	/**
	 * Returns the size of rollback cache.
	 * @return rollback cache size
	 * */
	public IDM_SizeValue getRollbackSize();
	
	/**
	 * Returns the size of sequence cache.
	 * @return sequence cache size
	 * */
	public IDM_SizeValue getSequenceSize();
	
	/**
	 * Returns the size of catalog cache.
	 * @return catalog cache size
	 * */
	public IDM_SizeValue getCatalogSize();
	
	/**
	 * Returns true if using MemEnhance is enabled.
	 * @return true if MemEnhance is enabled
	 * */
	public IDM_BooleanValue getUseMemEnhance();
	
	/**
	 * Returns the size of MemEnhance limit.
	 * It returns the number of bytes if unit of size values is bytes.
	 * @return MemEnhance limit size
	 * */
	public IDM_SizeValue getMemEnhanceLimitSize();
	
	/**
	 * Returns the size of data cache.
	 * It returns the number of bytes if unit of the cache size is bytes.
	 * @return data cache size
	 * */
	public IDM_SizeValue getDataSize();
	
	/**
	 * Returns the size of converter cache.
	 * It returns the number of bytes if unit of the cache size is bytes.
	 * @return converter cache size
	 * */
	public IDM_SizeValue getConverterSize();
	
	/**
	 * Returns the mapped size of Windows AWE.
	 * It returns the number of bytes if unit of the cache size is bytes.
	 * @return AWE cache size
	 * */
	public IDM_SizeValue getAweMappedSize();
	
	/**
	 * Returns the unmapped size of Windows AWE.
	 * It returns the number of bytes if unit of the cache size is bytes.
	 * @return AWE cache size
	 * */
	public IDM_SizeValue getAweUnmappedSize();
	
	/**
	 * Returns the size of IO buffer cache.
	 * It returns the number of bytes if unit of the cache size is bytes.
	 * Always 0 if IO Buffer Cache is disabled.
	 * @return IO buffer cache size
	 * */
	public IDM_SizeValue getIOBufferSize();
	
	/**
	 * Returns the size of misc cache.
	 * It returns the number of bytes if unit of the cache size is bytes.
	 * @return misc cache size = cache size - AWE mapped size - all other cache groups
	 * */
	public IDM_SizeValue getMiscSize();
	
	/**
	 * Returns data cache object with statistical values.
	 * @return data cache
	 * */
	public IDM_CacheData getDataCache();
	
	/**
	 * Returns SQL data cache object with statistical values.
	 * @return SQL data cache
	 * */
	public IDM_CacheSQLData getSQLDataCache();
	
	/**
	 * Returns OMS data cache object with statistical values.
	 * @return OMS data cache
	 * */
	public IDM_CacheOMSData getOMSDataCache();
	
	/**
	 * Returns history/undo cache object with statistical values.
	 * @return history undo cache
	 * */
	public IDM_CacheHistoryUndo getHistoryUndoCache();
	
	/**
	 * Returns catalog cache object with statistical values.
	 * @return catalog cache
	 * */
	public IDM_CacheCatalog getCatalogCache();
	
	/**
	 * Returns sequence cache object with statistical values.
	 * @return sequence cache or null if not available
	 * */
	public IDM_CacheSequence getSequenceCache();
	
}
