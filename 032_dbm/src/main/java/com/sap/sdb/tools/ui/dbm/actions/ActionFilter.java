/*
 * Decides whether a workbench contribution applies to a selected object, for attribute names of
 * the form prefix plus filter name plus an optional ":forcedatabase" suffix. testAttribute parses
 * the name and sends the value to one of three filters: database version, database state or backup
 * history item. The version and state filters first resolve a database-management database from
 * the target through getDMDatabase. That lookup either takes the database the plugin already has,
 * or, when the suffix forces it, connects under a busy cursor and records the connection key.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.databasemanagement.IDM_State;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.dbm.util.ResourceUtil;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.ui.IActionFilter;

public class ActionFilter implements IActionFilter {

	/**
	 * Any attribute name without this prefix fails the test.
	 */
	private final static String PREFIX = "com.sap.sdb.tools.ui.dbm.actionfilter.";
	private final static String FILTER_DATABASE_VERSION = "databaseversion";
	private final static String FILTER_DATABASE_STATE = "databasestate";
	private final static String FILTER_BACKUP_HISTORY_ITEM = "backuphistoryitem";

	/**
	 * Suffix after the colon that makes the lookup connect to the database instead of using only
	 * what the plugin already holds.
	 */
	private final static String ATTRIB_FORCE_DATABASE = "forcedatabase";

	private final static String VALUE_OFFLINE = "offline";
	private final static String VALUE_ADMIN = "admin";
	private final static String VALUE_ONLINE = "online";
	
	private final static String VALUE_MUST_RESOLVE = "mustresolve";
	
	public ActionFilter() {
	}

	/**
	 * Example: "com.sap.sdb.tools.ui.dbm.actionfilter.databasestate:forcedatabase" gives filter
	 * "databasestate" with forceDatabase true. Any other suffix is stripped but leaves
	 * forceDatabase false, and an unknown filter name returns false.
	 */
	@Override
	public boolean testAttribute(Object target, String name, String value) {
		boolean forceDatabase = false;
		if (name.startsWith(PREFIX)) {
			String filter;
			int p = name.indexOf(":");
			if (p >= 0) {
				String attribute = name.substring(p + 1);
				forceDatabase = attribute.equals(ATTRIB_FORCE_DATABASE);
				filter = name.substring(PREFIX.length(), p);
			} else {
				filter = name.substring(PREFIX.length());
			}
			if (filter.equals(FILTER_DATABASE_VERSION)) {
				return filterDatabaseVersion(target, value, forceDatabase);
			} else if (filter.equals(FILTER_DATABASE_STATE)) {
				return filterDatabaseState(target, value, forceDatabase);
			} else if (filter.equals(FILTER_BACKUP_HISTORY_ITEM)) {
				return filterBackupHistoryItem(target, value);
			}
		}
		return false;
	}

	private boolean filterDatabaseVersion(Object target, String value, boolean forceDatabase) {
		IDM_Database dmDatabase = getDMDatabase(target, forceDatabase);
		if (dmDatabase != null) {
			boolean result = false;
			// The first two characters choose the comparison and the rest is the version to
			// compare against; for example "==abc" compares against "abc". Any other operator
			// gives false.
			if (value.startsWith("==")) {
				result = dmDatabase.getVersion().equals(value.substring(2));
			} else if (value.startsWith(">=")) {
				result = dmDatabase.getVersion().equalsOrGreater(value.substring(2));
			}
			return result;
		}
		return false;
	}

	/**
	 * Returns true only if the value names the current state. Unknown values give false.
	 */
	private boolean filterDatabaseState(Object target, String value, boolean forceDatabase) {
		IDM_Database dmDatabase =  getDMDatabase(target, forceDatabase);
		if (dmDatabase != null) {
			boolean result = false;
			IDM_State dmState = dmDatabase.getState();
			if (value.equals(VALUE_OFFLINE)) {
				result = dmState.isOffline();
			} else if (value.equals(VALUE_ADMIN)) {
				result = dmState.isAdmin();
			} else if (value.equals(VALUE_ONLINE)) {
				result = dmState.isOnline();
			}
			return result;
		}
		// If no database could be resolved, the test passes when the lookup was not forced and
		// fails when it was forced.
		return !forceDatabase;
	}
	
	/**
	 * True only for the "mustresolve" value on a save item whose medium check exists and is not
	 * OK.
	 */
	private boolean filterBackupHistoryItem(Object target, String value) {
		boolean result = false;
		if (target instanceof IDM_BackupHistoryItem) {
			IDM_BackupHistoryItem dmBackupHistoryItem = (IDM_BackupHistoryItem)target;
			if (value.equals(VALUE_MUST_RESOLVE)) {
				if (dmBackupHistoryItem.isSave()) {
					if (dmBackupHistoryItem.getMediumCheck() != null) {
						result = !dmBackupHistoryItem.getMediumCheck().isOK();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null for targets that are neither database resources nor database-management
	 * objects.
	 */
	private IDM_Database getDMDatabase(Object target, boolean forceDatabase) {
		if (target instanceof IDatabaseCommon) {
			IDatabaseCommon database = (IDatabaseCommon)target;
			UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB)database.getDatabase();
			// Without forcing, this returns whatever the plugin already maps to the
			// user-management database, with no connection attempt.
			if (! forceDatabase) {
				return DBMPlugin.getDMDatabase(umDatabase);
			} else {
				GetDMDatabaseRunnableWithProgress runnable = new GetDMDatabaseRunnableWithProgress(umDatabase);
				runnable.busyCursorWhile();
				// On a failed status nothing is registered and the method falls through to return
				// null.
				if (runnable.getStatus().isOK()) {
					ResourceUtil.addConnectionKey(database, runnable.getUMConnectionKey());
					return runnable.getDMDatabase();
				}
			}
		} else if (target instanceof IDM_DatabaseObject) {
			return ((IDM_DatabaseObject)target).getDatabase();
		}
		return null;
	}

}
