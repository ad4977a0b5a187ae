/*
 * Abstract base for one monitored cache: refresh reads the cache's access, hit and miss counters
 * from MONITOR_CACHES and derives a hit rate from them. Each subclass supplies only getLikePrefix,
 * the leading words of the DESCRIPTION rows that belong to its cache, and getSQL builds the query
 * from that prefix. When the database is not online-and-not-full, no query runs and every value,
 * size included, is set unknown. Callers read the results through the getters, which return the
 * same value objects that each refresh updates in place.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Cache;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_PercentageValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;

public abstract class DM_Cache extends DM_DatabaseMonitorObject implements IDM_Cache
{
	private String							name;

	/**
	 * The refresh below never fills size; it only marks it unknown while offline, so a subclass
	 * such as DM_CacheData must read it.
	 */
	protected IDM_SizeValue				size = new DM_SizeValue();
	protected IDM_LongValue				accesses = new DM_LongValue();
	protected IDM_LongValue				successful = new DM_LongValue();
	protected IDM_LongValue				unsuccessful = new DM_LongValue();
	/**
	 * Derived from successful and accesses after they are set, not read from the database.
	 */
	protected IDM_PercentageValue		hitRate = new DM_PercentageValue();

	public DM_Cache(IDM_Database database, String name)
	{
		super(database);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public IDM_SizeValue getSize()
	{
		return this.size;
	}

	public IDM_LongValue getAccesses()
	{
		return this.accesses;
	}

	public IDM_LongValue getSuccessful()
	{
		return this.successful;
	}

	public IDM_LongValue getUnsuccessful()
	{
		return this.unsuccessful;
	}

	public IDM_PercentageValue getHitRate()
	{
		return this.hitRate;
	}

	/**
	 * Synchronized so two refreshes of the same cache cannot interleave their updates to the
	 * shared value objects.
	 */
	public synchronized void refresh(boolean event) throws DM_Exception
	{
		DM_Logging.logAction("Caches.refresh() " + getName());

		// Set only after connectDB returns, so the finally block releases a connection only when
		// one was actually taken.
		boolean releaseDB = false;
		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;

				String sql = getSQL(getLikePrefix());
				DM_Select select = new DM_Select(database, sql);
				select.open();
				try
				{
					ArrayList row = select.getRow();
					// With no matching row, the previous counter values are kept rather than reset
					// to unknown.
					if (row != null)
					{
						// Column order follows the SELECT list: T1 holds accesses, T2 successful
						// and T3 unsuccessful, each arriving as a string.
						accesses.setValue((String)row.get(0));
						successful.setValue((String)row.get(1));
						unsuccessful.setValue((String)row.get(2));
						// Must run after accesses and successful are set, because the percentage
						// is computed from their new values.
						hitRate.setValue(successful.getPercentage(accesses));
					}
				}
				finally
				{
					select.close();
				}
			}
			else
			{
				size.setUnknown();
				accesses.setUnknown();
				successful.setUnknown();
				unsuccessful.setUnknown();
				hitRate.setUnknown();
			}
		}
		finally
		{
			if (releaseDB) database.releaseDB();
			// Runs in the finally block, after the connection is released, so it is reached even
			// when the query throws.
			super.refresh(event);
		}
	}

	/**
	 * Must return the leading words of the MONITOR_CACHES DESCRIPTION rows for this cache; getSQL
	 * appends the rest.
	 */
	protected abstract String getLikePrefix();

	/**
	 * For the prefix "Catalog cache" the three tables match "Catalog cache accesses", "Catalog
	 * cache accesses successful" and "Catalog cache accesses unsuccessful"; the SUBSTR conditions
	 * also require T2 and T3 descriptions to begin with T1's description, so the self-join yields
	 * the three counters of one cache as one row.
	 */
	private String getSQL(String likePrefix)
	{
		StringBuffer s = new StringBuffer();
		s.append("SELECT T1.VALUE, T2.VALUE , T3.VALUE ");
		s.append("FROM MONITOR_CACHES T1, MONITOR_CACHES T2, MONITOR_CACHES T3 ");
		s.append("WHERE T1.DESCRIPTION LIKE '" + likePrefix + " accesses' ");
		s.append("AND T2.DESCRIPTION LIKE '" + likePrefix + " accesses successful' ");
		s.append("AND T3.DESCRIPTION LIKE '" + likePrefix + " accesses unsuccessful' ");
		s.append("AND T1.DESCRIPTION = SUBSTR(T2.DESCRIPTION,1,LENGTH(T1.DESCRIPTION)) ");
		s.append("AND T1.DESCRIPTION = SUBSTR(T3.DESCRIPTION,1,LENGTH(T1.DESCRIPTION))");
		return s.toString();
	}
}
