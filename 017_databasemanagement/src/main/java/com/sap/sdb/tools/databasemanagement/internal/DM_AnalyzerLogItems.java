package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSet;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLog;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.Vector;

/**
 * Class to represent the items in an analyzer log, see
 * {@link DM_AnalyzerLog}.
 */
public class DM_AnalyzerLogItems extends DM_DatabaseMonitorObject implements IDM_AnalyzerLogItems {

	private IDM_DateValue fromDate;
	private IDM_DateValue toDate;
	private Vector<IDM_AnalyzerLogItem> items;
  
	/**
	 * Constructor
	 * @param database		the database the items belong to
	 * @param fromDate		the log items from date
	 * @param toDate		the log items to date
	 */
	public DM_AnalyzerLogItems(IDM_Database database, IDM_DateValue fromDate, IDM_DateValue toDate) {
    super(database);
    this.fromDate = fromDate;
    this.toDate = toDate;
    items = new Vector<IDM_AnalyzerLogItem>();
  }

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems#getFromDate()
	 */
	public IDM_DateValue getFromDate() {
		return fromDate;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems#getToDate()
	 */
	public IDM_DateValue getToDate() {
		return toDate;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems#getItems()
	 */
	public IDM_AnalyzerLogItem[] getItems() {
    // Each call returns a new array, so changing it does not change the stored items.
    return items.toArray(new IDM_AnalyzerLogItem[items.size()]);
  }

	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#getEventType()
	 */
	public int getEventType() {
		return IDM_Event.DM_EVENT_ANALYZER_LOG_ITEMS_REFRESHED;
	}
	
	/* reads the log items of all data sets between from and to date */
	/**
	 * Refresh the log items.
	 * @param event if <i>true</i>, an event is fired
	 * @throws DM_Exception on error
	 */
	public synchronized void refresh(boolean event) throws DM_Exception {
	  try {
	    // The data-set list is refreshed with false, so no event is fired for it. Only this
	    // object's own refresh below may fire one.
	    database.getAnalyzer().getDataSets().refresh(false);
	    // Cleared only after the data-set refresh returns. If that refresh throws, the previous
	    // items stay in place.
	    items.clear();
	    IDM_AnalyzerDataSet[] sets = database.getAnalyzer().getDataSets().getDataSets(fromDate.getValue(), toDate.getValue());
	    for (int i=0; i<sets.length; i++) {
	      readItems(sets[i].getLog());
	    }
	  } finally {
	    // Runs even when reading a log throws, so refresh(event) on the superclass always happens.
	    super.refresh(event);
	  }
  }
	
	/**
	 * Appends every item of one log in read order. A null from getItem ends the log. Items from
	 * all sets collect in the order of the sets array.
	 */
	private void readItems(IDM_AnalyzerLog log) throws DM_Exception {
	  IDM_AnalyzerLogItem item;
	  log.open();
	  try {
	    while ((item = log.getItem()) != null) {
	      items.add(item);
	    }
	  } finally {
	    log.close();
	  }
	}

}
