/*
 * Collects cache configuration sizes and owns the six per-cache monitors. refresh first reads
 * configuration parameters from a version-dependent table into valuesParam and converts them into
 * size and flag values. From DM_VERSION_7403 on, it also reads CONFIGURATION rows into
 * valuesConfig, which replace the data and converter sizes with kilobyte values and feed the
 * derived I/O buffer and miscellaneous sizes. It then refreshes every sub-cache without events,
 * even when offline, so they mark themselves unknown. Sub-caches are created lazily by their
 * getters, and refresh reaches them only through those getters.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_CacheCatalog;
import com.sap.sdb.tools.databasemanagement.IDM_CacheData;
import com.sap.sdb.tools.databasemanagement.IDM_CacheHistoryUndo;
import com.sap.sdb.tools.databasemanagement.IDM_CacheOMSData;
import com.sap.sdb.tools.databasemanagement.IDM_CacheSQLData;
import com.sap.sdb.tools.databasemanagement.IDM_CacheSequence;
import com.sap.sdb.tools.databasemanagement.IDM_Caches;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DM_Caches extends DM_DatabaseMonitorObject implements IDM_Caches
{
	/**
	 * Each name is both a map key and a literal in the generated WHERE clause, compared with an
	 * upper-cased column, so it must be written in upper case.
	 */
	private static final String		ID_CACHE_SIZE = "CACHE_SIZE";
	private static final String		ID_ROLLBACK_CACHE = "ROLLBACK_CACHE";
	private static final String		ID_SEQUENCE_CACHE = "SEQUENCE_CACHE";
	private static final String		ID_CAT_CACHE_SUPPLY = "CAT_CACHE_SUPPLY";
	private static final String		ID_USE_MEM_ENHANCE = "USE_MEM_ENHANCE";
	private static final String		ID_MEM_ENHANCE_LIMIT = "MEM_ENHANCE_LIMIT";
	private static final String		ID_DATA_CACHE = "DATA_CACHE";
	private static final String		ID_CONVERTER_CACHE = "CONVERTER_CACHE";
	/**
	 * These four contain spaces and are matched against DESCRIPTION in the CONFIGURATION table,
	 * not against parameter names.
	 */
	private static final String		ID_AWE_MAPPED_SIZE = "AWE MAPPED SIZE";
	private static final String		ID_AWE_UNMAPPED_SIZE = "AWE UNMAPPED SIZE";
	private static final String		ID_DATACACHE_SIZE = "DATACACHE SIZE";
	private static final String		ID_CONVERTER_SIZE = "CONVERTER SIZE";
	
	/**
	 * Keys are fixed in the constructor; refresh only replaces values of existing keys, so a
	 * parameter the database omits keeps its previous value.
	 */
	private HashMap<String, String>		valuesParam = new HashMap<String, String>();
	/**
	 * Same scheme as valuesParam, for the CONFIGURATION rows read from DM_VERSION_7403 on.
	 */
	private HashMap<String, String>		valuesConfig = new HashMap<String, String>();

	private IDM_SizeValue			cacheSize = new DM_SizeValue();
	private IDM_SizeValue			rollbackSize = new DM_SizeValue();
	private IDM_SizeValue			sequenceSize = new DM_SizeValue();
	private IDM_SizeValue			catalogSize = new DM_SizeValue();
	private IDM_BooleanValue		useMemEnhance = new DM_BooleanValue();
	private IDM_SizeValue			memEnhanceLimitSize = new DM_SizeValue();
	private IDM_SizeValue			dataSize = new DM_SizeValue();
	private IDM_SizeValue			converterSize = new DM_SizeValue();
	private IDM_SizeValue			aweMappedSize = new DM_SizeValue();
	private IDM_SizeValue			aweUnmappedSize = new DM_SizeValue();
	/**
	 * ioBufferSize and miscSize are computed from other sizes, never read directly.
	 */
	private IDM_SizeValue			ioBufferSize = new DM_SizeValue();
	private IDM_SizeValue			miscSize = new DM_SizeValue();

	/**
	 * Each stays null until its getter first runs; after that the getter returns the same
	 * instance.
	 */
	private IDM_CacheData			dataCache = null;
	private IDM_CacheSQLData		sqlDataCache = null;
	private IDM_CacheOMSData		omsDataCache = null;
	private IDM_CacheHistoryUndo	historyUndoCache = null;
	private IDM_CacheCatalog		catalogCache = null;
	private IDM_CacheSequence		sequenceCache = null;

	public DM_Caches(IDM_Database database)
	{
		super(database);

		// The keys must be registered before the first refresh, because getWhereClause builds each
		// query from the map's key set.
		addFields
		(
			valuesParam,
			new String[] { ID_CACHE_SIZE, ID_ROLLBACK_CACHE, ID_SEQUENCE_CACHE, ID_CAT_CACHE_SUPPLY, ID_MEM_ENHANCE_LIMIT, ID_USE_MEM_ENHANCE, ID_DATA_CACHE, ID_CONVERTER_CACHE }
		);
		addFields
		(
			valuesConfig,
			new String[] { ID_AWE_MAPPED_SIZE, ID_AWE_UNMAPPED_SIZE, ID_DATACACHE_SIZE, ID_CONVERTER_SIZE }
		);
	}

	public int getEventType()
	{
		return IDM_Event.DM_EVENT_CACHES_REFRESHED;
	}

	/**
	 * Synchronized so overlapping refreshes cannot interleave updates to the two maps and the size
	 * values.
	 */
	public synchronized void refresh(boolean event) throws DM_Exception
	{
		boolean releaseDB = false;

		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				// Set only after connectDB succeeds, so the finally block never releases a
				// connection it did not take.
				releaseDB = true;

				StringBuffer sql = new StringBuffer();
				// the parameter table differs between database versions
				if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76)
				{
					// From DM_VERSION_76 on, parameters come from ACTIVECONFIGURATION and are
					// named in PARAMETERNAME.
					sql.append("SELECT PARAMETERNAME,VALUE FROM SYSINFO.ACTIVECONFIGURATION ");
					sql.append("WHERE ");
					sql.append(getWhereClause(valuesParam, "PARAMETERNAME"));
				}
				else
				{
					// Before DM_VERSION_7403 the rows come from XPARAMETERS, and from there up to
					// DM_VERSION_76 from DBPARAMETERS; both name the parameter in DESCRIPTION.
					sql.append("SELECT DESCRIPTION,VALUE FROM ");
					if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403)
					{
						sql.append("SYSDD.XPARAMETERS ");
					}
					else
					{
						sql.append("SYSDBA.DBPARAMETERS ");
					}
					sql.append("WHERE ");
					sql.append(getWhereClause(valuesParam, "DESCRIPTION"));
				}
				DM_Select select = new DM_Select(database, sql.toString());
				select.open();
				try
				{
				ArrayList row = null;
				while ( (row = select.getRow()) != null )
				{
					// The name is upper-cased to match the keys, and the containsKey check keeps
					// unrequested rows from adding keys that would then enter the next WHERE
					// clause.
					String name = ((String)row.get(0)).toUpperCase();
					if (valuesParam.containsKey(name)) valuesParam.put(name, (String)row.get(1));
				}
				// Most parameters are page counts, while MEM_ENHANCE_LIMIT is read in megabytes.
				cacheSize.setValue(getValueParam(ID_CACHE_SIZE), IDM_SizeValue.DM_SIZE_UNIT_PAGES);
				rollbackSize.setValue(getValueParam(ID_ROLLBACK_CACHE), IDM_SizeValue.DM_SIZE_UNIT_PAGES);
				sequenceSize.setValue(getValueParam(ID_SEQUENCE_CACHE), IDM_SizeValue.DM_SIZE_UNIT_PAGES);
				catalogSize.setValue(getValueParam(ID_CAT_CACHE_SUPPLY), IDM_SizeValue.DM_SIZE_UNIT_PAGES);
				useMemEnhance.setValue(getValueParam(ID_USE_MEM_ENHANCE));
				memEnhanceLimitSize.setValue(getValueParam(ID_MEM_ENHANCE_LIMIT), IDM_SizeValue.DM_SIZE_UNIT_MB);
				// dataSize and converterSize are set here in pages, and on DM_VERSION_7403 and
				// later the block below overwrites both in kilobytes.
				dataSize.setValue(getValueParam(ID_DATA_CACHE), IDM_SizeValue.DM_SIZE_UNIT_PAGES);
				converterSize.setValue(getValueParam(ID_CONVERTER_CACHE), IDM_SizeValue.DM_SIZE_UNIT_PAGES);
				}
				finally
				{
					select.close();
				}

				// Below DM_VERSION_7403 this block is skipped, leaving the AWE, I/O buffer and
				// miscellaneous sizes unchanged.
				if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_7403)
				{
					sql = new StringBuffer();
					sql.append("SELECT DESCRIPTION, NUMERIC_VALUE FROM SYSDBA.CONFIGURATION ");
					sql.append("WHERE ");
					sql.append(getWhereClause(valuesConfig, "DESCRIPTION"));
					select = new DM_Select(database, sql.toString());
					select.open();
					try
					{
					ArrayList row = null;
					while ( (row = select.getRow()) != null )
					{
						String name = ((String)row.get(0)).toUpperCase();
						if (valuesConfig.containsKey(name)) valuesConfig.put(name, (String)row.get(1));
					}
					aweMappedSize.setValue(getValueConfig(ID_AWE_MAPPED_SIZE), IDM_SizeValue.DM_SIZE_UNIT_KB);
					aweUnmappedSize.setValue(getValueConfig(ID_AWE_UNMAPPED_SIZE), IDM_SizeValue.DM_SIZE_UNIT_KB);
					// Replaces the page-based value from the first query with the configured size
					// in kilobytes.
					dataSize.setValue(getValueConfig(ID_DATACACHE_SIZE), IDM_SizeValue.DM_SIZE_UNIT_KB);
					converterSize.setValue(getValueConfig(ID_CONVERTER_SIZE), IDM_SizeValue.DM_SIZE_UNIT_KB);

					// isUnknown is checked first, so getValue is read only when the flag holds a
					// value.
					if ( !useMemEnhance.isUnknown() && useMemEnhance.getValue())
					{
						// All operands are converted to kilobytes before adding. Example: cache
						// 100000 KB, unmapped 20000 KB, mapped 60000 KB and converter 5000 KB give
						// an I/O buffer of 120000 KB and a misc size of 100000 − 60000 − 5000 =
						// 35000 KB.
						ioBufferSize.setValue(cacheSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue() + aweUnmappedSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue(), IDM_SizeValue.DM_SIZE_UNIT_KB);
						miscSize.setValue(cacheSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue() - aweMappedSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue() - converterSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue(), IDM_SizeValue.DM_SIZE_UNIT_KB);
					}
					else
					{
						// Without memory enhancement, the I/O buffer equals the cache size. Misc
						// is cache minus data minus converter; for example, 100000 − 80000 − 5000
						// = 15000 KB.
						ioBufferSize.setValue(cacheSize);
						miscSize.setValue(cacheSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue() - dataSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue() - converterSize.getValue(IDM_SizeValue.DM_SIZE_UNIT_KB).doubleValue(), IDM_SizeValue.DM_SIZE_UNIT_KB);
					}
					}
					finally
					{
						select.close();
					}
				}
			}
			else
			{
				cacheSize.setUnknown();
				rollbackSize.setUnknown();
				sequenceSize.setUnknown();
				catalogSize.setUnknown();
				useMemEnhance.setUnknown();
				memEnhanceLimitSize.setUnknown();
				dataSize.setUnknown();
				converterSize.setUnknown();
				aweMappedSize.setUnknown();
				aweUnmappedSize.setUnknown();
				ioBufferSize.setUnknown();
				miscSize.setUnknown();
			}
			// Reached in both branches, so the sub-caches clear themselves when offline; false
			// keeps them from signalling separately. An exception earlier in the block skips them,
			// though super.refresh still runs.
			getDataCache().refresh(false);
			getSQLDataCache().refresh(false);
			getOMSDataCache().refresh(false);
			getHistoryUndoCache().refresh(false);
			getCatalogCache().refresh(false);
			getSequenceCache().refresh(false);
		}
		finally
		{
			if (releaseDB) database.releaseDB();
			// Runs after the connection is released, so it is reached even when a query fails.
			super.refresh(event);
		}
	}

	public IDM_SizeValue getCacheSize()
	{
		return cacheSize;
	}

	public IDM_SizeValue getRollbackSize()
	{
		return rollbackSize;
	}

	public IDM_SizeValue getSequenceSize()
	{
		return sequenceSize;
	}

	public IDM_SizeValue getCatalogSize()
	{
		return catalogSize;
	}

	public IDM_BooleanValue getUseMemEnhance()
	{
		return useMemEnhance;
	}

	public IDM_SizeValue getMemEnhanceLimitSize()
	{
		return memEnhanceLimitSize;
	}

	public IDM_SizeValue getDataSize()
	{
		return dataSize;
	}

	public IDM_SizeValue getConverterSize()
	{
		return converterSize;
	}

	public IDM_SizeValue getAweMappedSize()
	{
		return aweMappedSize;
	}

	public IDM_SizeValue getAweUnmappedSize()
	{
		return aweUnmappedSize;
	}

	public IDM_SizeValue getIOBufferSize()
	{
		return ioBufferSize;
	}

	public IDM_SizeValue getMiscSize()
	{
		return miscSize;
	}

	/**
	 * Lazy getters give refresh and outside callers the same sub-cache instance.
	 */
	public IDM_CacheData getDataCache()
	{
		if (dataCache == null)
		{
			dataCache = new DM_CacheData(database);
		}
		return dataCache;
	}

	public IDM_CacheSQLData getSQLDataCache()
	{
		if (sqlDataCache == null)
		{
			sqlDataCache = new DM_CacheSQLData(database);
		}
		return sqlDataCache;
	}

	public IDM_CacheOMSData getOMSDataCache()
	{
		if (omsDataCache == null)
		{
			omsDataCache = new DM_CacheOMSData(database);
		}
		return omsDataCache;
	}

	public IDM_CacheHistoryUndo getHistoryUndoCache()
	{
		if (historyUndoCache == null)
		{
			historyUndoCache = new DM_CacheHistoryUndo(database);
		}
		return historyUndoCache;
	}

	public IDM_CacheCatalog getCatalogCache()
	{
		if (catalogCache == null)
		{
			catalogCache = new DM_CacheCatalog(database);
		}
		return catalogCache;
	}

	public IDM_CacheSequence getSequenceCache()
	{
		if (sequenceCache == null)
		{
			sequenceCache = new DM_CacheSequence(database);
		}
		return sequenceCache;
	}

	/**
	 * Registers each name as a key with a blank starting value; a repeated name collapses into one
	 * key.
	 */
	private void addFields(HashMap<String, String> values, String[] fields)
	{
		for (int i = 0; i < fields.length; i++)
		{
			values.put(fields[i], "");
		}
	}

	/**
	 * Builds an OR of case-insensitive equality tests over the map's keys, for example
	 * UPPER(DESCRIPTION)='CACHE_SIZE' OR UPPER(DESCRIPTION)='DATA_CACHE'. Term order follows
	 * HashMap iteration, which does not matter to the OR.
	 */
	private String getWhereClause(HashMap<String, String> values, String name)
	{
		StringBuffer where = new StringBuffer();
		int n = 0;
		Iterator<String> i = values.keySet().iterator();
		while (i.hasNext())
		{
			// n counts the terms already written, so OR goes only between terms, never before the
			// first.
			if (n > 0)
			{
				where.append(" OR ");
			}
			where.append("UPPER(");
			where.append(name);
			where.append(")='");
			where.append(i.next());
			where.append("'");
			n++;
		}
		return where.toString();
	}

	/**
	 * Returns the latest value refresh stored for the id, or the starting value if no row has
	 * supplied it yet.
	 */
	private String getValueParam(String id)
	{
		return valuesParam.get(id);
	}

	private String getValueConfig(String id)
	{
		return valuesConfig.get(id);
	}
}
