/*
 * Reads and switches a database's auto update statistics setting with
 * DM_AutoUpdateStatisticsCommand, and keeps the on/off state in one boolean value object. refresh
 * sends SHOW and fills the value. setON and setOFF send ON or OFF and then refresh with an event,
 * so listeners see the server's state after each change.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AutoUpdateStatistics;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AutoUpdateStatisticsCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Class to represent the auto update statistics behaviour of a database,
 * see {@link DM_Parameter}.
 */
public class DM_AutoUpdateStatistics extends DM_DatabaseMonitorObject implements IDM_AutoUpdateStatistics {
  
  private IDM_BooleanValue value;

	/**
	 * Constructor for DM_AutoUpdateStatistics
	 */
	public DM_AutoUpdateStatistics(IDM_Database database) {
    super(database);
    value = new DM_BooleanValue();
  }

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#getEventType()
	 */
	public int getEventType() {
		return IDM_Event.DM_EVENT_AUTOUPDATESTATISTICS_REFRESHED;
	}
  
 	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseObject#refresh(boolean)
	 */
	public synchronized void refresh(boolean event) throws DM_Exception {
    DM_Logging.logAction("AutoUpdateStatistics.refresh()");
    /* get data from the server */
    value.setUnknown();
    // The value was set unknown just before, so it stays unknown if the command throws; the base
    // refresh still runs in finally with the given event flag.
    try {
      DM_AutoUpdateStatisticsCommand command = new DM_AutoUpdateStatisticsCommand(database, "SHOW");
      command.execute();
      command.getValue(value);
    } finally {
      super.refresh(event);
    }
  }

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoUpdateStatistics#getValue()
	 */
	public IDM_BooleanValue getValue() {
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoUpdateStatistics#setON()
	 */
	public void setON() throws DM_Exception {
	  DM_Logging.logAction("AutoUpdateStatistics.setON()");
	  String args = "ON";
	  DM_AutoUpdateStatisticsCommand command = new DM_AutoUpdateStatisticsCommand(database, args);
    command.execute();
	  // Reloads the value from the server instead of assuming ON, and fires the refreshed event.
	  refresh(true);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoUpdateStatistics#setOFF()
	 */
	public void setOFF() throws DM_Exception {
	  DM_Logging.logAction("AutoUpdateStatistics.setOFF()");
	  String args = "OFF";
    DM_AutoUpdateStatisticsCommand command = new DM_AutoUpdateStatisticsCommand(database, args);
    command.execute();
    refresh(true);
	}
	
}
