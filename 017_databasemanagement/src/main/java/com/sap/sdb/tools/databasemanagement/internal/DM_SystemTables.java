/*
 * Keeps a map of the database's SYSINFO system tables, rebuilt on each refresh. The map is cleared
 * first and stays empty unless the database is online and not full. Even then it is filled only
 * for version 76 and later, from SYSDD.TABLES rows filtered to schema SYSINFO. Each row becomes a
 * DM_SystemTable. The releaseDB flag makes sure a connection taken here is released once, on the
 * normal path or on an exception.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_SystemTable;
import com.sap.sdb.tools.databasemanagement.IDM_SystemTables;
import com.sap.sdb.tools.databasemanagement.IDM_Table;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;

import java.util.ArrayList;

public class DM_SystemTables
		extends
			DM_DatabaseMonitorObjectMap
		implements
			IDM_SystemTables {

	private static final long	serialVersionUID	= -1682812404511443008L;

	private final static int	COL_NAME			= 0;
	private final static int	COL_COMMENT			= 1;

	public DM_SystemTables(IDM_Database database) {
		super(database);
	}

	@Override
	public synchronized void refresh(boolean event) throws DM_Exception {

		DM_Logging.logAction("SystemTables.refresh()");
		boolean releaseDB = false;
		try {
			/*
			 * Clear the map.
			 */
			clear();

			// Clearing happens before this check, so an offline or full database leaves an empty
			// map rather than stale entries.
			if (!database.getState().isOnlineAndNotFull())
				return;
			database.connectDB();
			releaseDB = true;

			// Below version 76 the connection is still taken and released but no rows are read.
			if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {

				/*
				 * Create the table object.
				 */
				IDM_Table table = new DM_Table(database, "SYSDD", "TABLES");
				/*
				 * Open list of tables.
				 */
				table.openColumnsWhere("TABLENAME,C_COMMENT", "SCHEMANAME='SYSINFO'");
				try {
				/*
				 * Read all system tables.
				 */
				ArrayList<String> row;
				// COL_NAME and COL_COMMENT are positions in the column list passed to
				// openColumnsWhere, TABLENAME then C_COMMENT.
				while ((row = table.getRow()) != null) {
					/*
					 * Create object for system table.
					 */
					IDM_SystemTable systemTable = new DM_SystemTable(database, row.get(COL_NAME), row.get(COL_COMMENT));
					/*
					 * Add object of system table to map.
					 */
					putDMObject(systemTable);
				}
				} finally {
					table.close();
				}
			}
			// The flag is cleared before releasing, so a releaseDB that throws is not retried in
			// finally.
			releaseDB = false;
			database.releaseDB();

		} finally {
			if (releaseDB)
				database.releaseDB();
			// The base refresh runs on every path, including the early return and exceptions.
			super.refresh(event);
		}
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_SYSTEMTABLES_REFRESHED;
	}

}
