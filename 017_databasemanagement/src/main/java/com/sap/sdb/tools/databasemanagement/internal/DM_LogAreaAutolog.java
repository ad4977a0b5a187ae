/*
 * Tracks whether automatic log backup is active, and switches it on, off or cancels it by running
 * the autolog command. refresh sends the argument "show" and reads the result into a boolean
 * value. The change commands send "on", "on" plus a medium name, "off" or "cancel". Each then
 * calls refresh(true) to read back the resulting state and raise the autolog event.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaAutolog;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AutologCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Monitored object containing the log area autolog.
 */
public class DM_LogAreaAutolog extends DM_DatabaseMonitorObject implements IDM_LogAreaAutolog{

	/**
	 * Starts each refresh as unknown and is only filled when the show command runs.
	 */
	private IDM_BooleanValue value = new DM_BooleanValue();
	
	/**
	 * Constructor.
	 */
	public DM_LogAreaAutolog(IDM_Database database){
		super(database);
	}

	/**
	 * @see com.sap.sdb.tools.databasemanagement.IDM_MonitorObject#getEventType()
	 */
	public int getEventType() {
		return IDM_Event.DM_EVENT_AUTOLOG_REFRESHED;
	}

	/**
	 * Refresh this monitor object.
	 * 
	 * @param raiseEvent true, if you want to send out event
	 */
	synchronized public void refresh(boolean raiseEvent)
		throws DM_Exception {

		DM_Logging.logAction("LogAreaAutolog.refresh()");
		
		// Resetting first means the value reads unknown, not stale, when the database is offline,
		// full, or the command throws.
		value.setUnknown();
		
		try{
			if(database.getState().isOnline() && !database.getState().isDataFull()){
				DM_AutologCommand command = new DM_AutologCommand(database, "show");
				command.execute();
				// The command writes its parsed on/off result into the shared value object.
				command.getValue(value);
			}
		}
		finally {
			super.refresh(raiseEvent);
		}
	}

	/**
	 * Get the autolog value.
	 * 
	 * @return autolog value
	 */
	public IDM_BooleanValue getValue(){
		return value;	
	}
	
	/**
	 * Activate autolog without a backup medium.
	 */
	public void setOn() throws DM_Exception{
		// A null medium sends plain "on" and skips the medium update.
		setOn(null);
	}
	
	/**
	 * Activate autolog with a backup medium.
	 * 
	 * @param mediumName name of backup medium
	 */
	public void setOn(String mediumName) throws DM_Exception{

		DM_Logging.logAction("LogAreaAutolog.setOn()");
		
		String args = "on";
		// For example, medium "LOG1" gives the arguments "on LOG1".
		if(mediumName != null)
			args += " " + mediumName;
		
		DM_AutologCommand command = new DM_AutologCommand(database, args);
		command.execute();
		
		if(mediumName != null) {
			// When no medium of that name is found, only the command's effect remains and no
			// medium event is raised.
			IDM_BackupMedium medium = (IDM_BackupMedium)database.getBackup().getMedia().getDMObject(mediumName);
			if(medium != null){
				medium.setBackupType(IDM_Backup.DM_BACKUP_TYPE_AUTOLOG);
				database.getEventManager().raiseEvent(medium, IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED);
			}
		}
			
		// Runs only if execute did not throw, and re-reads the state so the value matches what the
		// command actually did.
		refresh(true);
	}
	
	/**
	 * Deactivate autolog.
	 */
	public void setOff() throws DM_Exception{

		DM_Logging.logAction("LogAreaAutolog.setOff()");
		
		String args = "off";
		
		DM_AutologCommand command = new DM_AutologCommand(database, args);
		command.execute();
		
		refresh(true);
	}

	/**
	 * Cancel autolog.
	 */
	public void cancel() throws DM_Exception{

		DM_Logging.logAction("LogAreaAutolog.cancel()");

		String args = "cancel";
		
		DM_AutologCommand command = new DM_AutologCommand(database, args);
		command.execute();

		refresh(true);	
	}
}
