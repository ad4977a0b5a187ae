/*
 * Reads and switches a database's auto extend setting through DM_AutoExtendCommand, and holds the
 * on/off state and a percentage as value objects that refresh fills. setON and setOFF send the
 * command and then call refresh(true). The held values are therefore reloaded from the server, and
 * an event fires after every change.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AutoExtend;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AutoExtendCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_IntValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_IntValue;

/**
 * Class to represent the auto extend behaviour of a database,
 * see {@link DM_Parameter}.
 */
public class DM_AutoExtend extends DM_DatabaseMonitorObject implements IDM_AutoExtend {
  
  private IDM_BooleanValue value;
  private IDM_IntValue percentage;

	/**
	 * Constructor
	 * @param database  the database
	 */
	public DM_AutoExtend(IDM_Database database) {
    super(database);
    value = new DM_BooleanValue();
    percentage = new DM_IntValue(DEFAULT_PERCENTAGE);
  }

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#getEventType()
	 */
	public int getEventType() {
		return IDM_Event.DM_EVENT_AUTOEXTEND_REFRESHED;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseObject#refresh(boolean)
	 */
	public synchronized void refresh(boolean event) throws DM_Exception {
	  DM_Logging.logAction("AutoExtend.refresh()");
	  // Both values are marked unknown first, so a failing command leaves them unknown rather than
	  // stale, and the finally block still runs the base refresh with the given event flag.
	  value.setUnknown();
	  percentage.setUnknown();
	  try {
		  DM_AutoExtendCommand command = new DM_AutoExtendCommand(database, "SHOW");
		  command.execute();
		  command.getValue(value, percentage);
	    /* use the default percentage if it is unknown or out of range */
	    if (percentage.isUnknown()) {
	      percentage.setValue(DEFAULT_PERCENTAGE);  // default value
	    } else if (percentage.intValue() <= 0 || percentage.intValue() > 100) {
	      percentage.setValue(DEFAULT_PERCENTAGE);
	    }
	  } finally {
	    super.refresh(event);
	  }
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoExtend#getValue()
	 */
	public IDM_BooleanValue getValue() {
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoExtend#getPercentage()
	 */
	public IDM_IntValue getPercentage() {
		return percentage;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoExtend#setON(int)
	 */
	public void setON(int percentage) throws DM_Exception {
	  DM_Logging.logAction("AutoExtend.setON()");
	  StringBuffer s = new StringBuffer("ON");
    // Zero or a negative percentage sends plain ON, and the server's own percentage applies;
    // setON(80) sends "ON 80".
    if (percentage > 0) {
      s.append(' ');
      s.append(percentage);
    }
	  DM_AutoExtendCommand command = new DM_AutoExtendCommand(database, s.toString());
    command.execute();
	  refresh(true);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AutoExtend#setOFF()
	 */
	public void setOFF() throws DM_Exception {
	  DM_Logging.logAction("AutoExtend.setOFF()");
    DM_AutoExtendCommand command = new DM_AutoExtendCommand(database, "OFF");
    command.execute();
    // Reloads both values from the server instead of assuming the new state, and fires the
    // refreshed event.
    refresh(true);
	}
	
}
