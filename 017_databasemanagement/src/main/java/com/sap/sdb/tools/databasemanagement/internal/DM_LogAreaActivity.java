package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaActivity;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.ArrayList;

/**
 * Monitored object containing the log area activity.
 */
public class DM_LogAreaActivity extends DM_DatabaseMonitorObject implements IDM_LogAreaActivity{

	private static final String ID_LOG_PAGE_PHYSICAL_WRITES = "LOG PAGE PHYSICAL WRITES";
	private static final String ID_LOG_QUEUE_OVERFLOWS = "LOG QUEUE OVERFLOWS";
	private static final String ID_LOG_QUEUE_GROUP_COMMITS = "LOG QUEUE GROUP COMMITS";
	private static final String ID_LOG_QUEUE_WAITS_FOR_LOG_PAGE_WRITE = "LOG QUEUE WAITS FOR LOG PAGE WRITE";
	
	/**
	 * Getters return these same instances, which refresh updates in place through setValue, so a
	 * held reference sees new values.
	 */
	public IDM_LongValue writes = new DM_LongValue();
	public IDM_LongValue waits = new DM_LongValue();
	public IDM_LongValue commits = new DM_LongValue();
	public IDM_LongValue overflows = new DM_LongValue();
	
	/**
	 * Constructor.
	 */
	public DM_LogAreaActivity(IDM_Database database){
		super(database);
	}

	/**
	 * @see com.sap.sdb.tools.databasemanagement.IDM_MonitorObject#getEventType()
	 */
	public int getEventType() {
		return IDM_Event.DM_EVENT_LOGAREAACTIVITY_REFRESHED;
	}

	/**
	 * Refresh this monitor object.
	 * 
	 * @param raiseEvent true, if you want to send out event
	 */
	synchronized public void refresh(boolean raiseEvent)
		throws DM_Exception {

		DM_Logging.logAction("LogAreaActivity.refresh()");
		boolean releaseDB = false;

		try {
			// When the database is offline or full, nothing is read and all four counters keep
			// their last values. super.refresh still runs.
			if(database.getState().isOnlineAndNotFull()){
				database.connectDB();
				releaseDB = true;
		
				DM_Table table;
				// older versions keep the log monitor values in SYSDD.MONITOR
				if(database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
					table = new DM_Table(database,
							"SYSDD","MONITOR","DESCRIPTION,VALUE","TYPE = 'LOG'");
				}
				else {
					// For newer versions the table is read without a filter condition.
					table = new DM_Table(database, null, "MONITOR_LOG", "DESCRIPTION,VALUE");
				}
				
				table.open();
				try {
				ArrayList row;
				
				// DESCRIPTION is column 0 and VALUE is column 1, passed on as text. Matching
				// ignores case, rows with other descriptions are skipped, and a counter whose row
				// never appears keeps its previous value.
				while((row = table.getRow()) != null){
					if(((String)row.get(0)).equalsIgnoreCase(ID_LOG_PAGE_PHYSICAL_WRITES)){
						writes.setValue((String)row.get(1));
					} else if(((String)row.get(0)).equalsIgnoreCase(ID_LOG_QUEUE_OVERFLOWS)){
						overflows.setValue((String)row.get(1));
					} else if(((String)row.get(0)).equalsIgnoreCase(ID_LOG_QUEUE_GROUP_COMMITS)){
						commits.setValue((String)row.get(1));
					} else if(((String)row.get(0)).equalsIgnoreCase(ID_LOG_QUEUE_WAITS_FOR_LOG_PAGE_WRITE)){
						waits.setValue((String)row.get(1));
					}
				}
				} finally {
					table.close();
				}
			}
		}
		finally {
			if (releaseDB) database.releaseDB();
			super.refresh(raiseEvent);
		}
	}
	
	/**
	 * Get the pages written.
	 * 
	 * @return pages written
	 */
	public IDM_LongValue getPagesWritten(){
		return writes;
	}
	
	/**
	 * Get the number of waits for writer.
	 * 
	 * @return waits for writer
	 */
	public IDM_LongValue getWaitForWriter(){
		return waits;
	}
	
	/**
	 * Get the number of group commits.
	 * 
	 * @return group commits
	 */
	public IDM_LongValue getGroupCommits(){
		return commits;
	}
	
	/**
	 * Get the number of queue overflows.
	 * 
	 * @return queue overflow
	 */
	public IDM_LongValue getQueueOverflow(){
		return overflows;
	}
}
