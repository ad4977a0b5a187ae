/*
 * Keeps the cached run state of one database together with its data-area and log-area full flags,
 * kernel type and start date, and turns each change into events. refresh runs a state command and
 * updates the full flags. Only when the state changed and the database is online and not full does
 * it connect and read the start date. It then raises change events, refreshes changed parameters
 * after a move to offline or admin, and re-reads the kernel type. The setOffline, setAdmin and
 * setOnline methods run a transition command and then call refresh(true), so listeners see each
 * transition through the same event path.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessages;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_State;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseAdminCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseOfflineCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseOnlineCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseSpeedCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseStateCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_ServerDBStatsTable;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_StateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;

import java.util.ArrayList;
import java.util.Iterator;

public class DM_State
		extends
			DM_DatabaseMonitorObject
		implements
			IDM_State {

	/**
	 * Replaced, never mutated, on each refresh; change detection compares it by equals against a
	 * snapshot taken before the replacement.
	 */
	private IDM_StateValue	value		= new DM_StateValue();
	private IDM_BooleanValue	logFull		= new DM_BooleanValue();
	private IDM_BooleanValue	dataFull	= new DM_BooleanValue();
	/**
	 * Stays at FAST until a refresh sees a state change into a running state, and goes back to
	 * FAST on any change into a non-running state.
	 */
	private IDM_Database.DM_KERNEL_TYPE	kernelType	= IDM_Database.DM_KERNEL_TYPE.FAST;
	/**
	 * Written only by refreshOnline, so it keeps its last value while the database is offline,
	 * admin or full.
	 */
	private IDM_DateValue	startDate	= new DM_DateValue();

	public DM_State(IDM_Database database) {
		super(database);
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_STATE_REFRESHED;
	}

	@Override
	public synchronized void refresh(boolean event) throws DM_Exception {

		DM_Logging.logAction("State.refresh()");
		// The snapshot must be taken before value is reassigned, or stateChanged would always
		// compare the new state with itself.
		IDM_StateValue oldValue = new DM_StateValue(value);
		try {
			/*
			 * Get the state.
			 */
			DM_DatabaseStateCommand command = new DM_DatabaseStateCommand(database);
			command.execute();
			value = command.getState();
			// An unknown flag leaves the previous flag and its database message untouched, so a
			// command that cannot report fullness does not clear a full condition.
			if (!command.getDataFull().isUnknown())
				setDataFull(command.getDataFull().value());
			if (!command.getLogFull().isUnknown())
				setLogFull(command.getLogFull().value());
			// This one flag gates three later steps: reading the start date, raising STATE_CHANGED
			// and re-reading the kernel type.
			boolean stateChanged = !value.equals(oldValue);

			/*
			 * Get the start date.
			 */
			if (isOnlineAndNotFull()) {
				// The full flags were updated just above, so a database reported full on this
				// refresh gets no SQL access here. The connection is released in finally even if
				// the stats query throws.
				database.connectDB();
				try {
					if (stateChanged)
						refreshOnline(value.getValue() != oldValue.getValue());
				} finally {
					database.releaseDB();
				}
			}

			/*
			 * Raise an event.
			 */
			if (event && stateChanged && !oldValue.isUnknown()) {
				// Worked case: on the first refresh the old value is unknown and the new one is
				// ONLINE, so stateChanged is true but no STATE_CHANGED event is raised; only the
				// REFRESHED event in finally fires. On later changes the event goes first to the
				// database's manager, then to the global one.
				database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_STATE_CHANGED);
				if (event) {
					DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this,
							IDM_Event.DM_EVENT_STATE_CHANGED);
					// Parameters are re-read only after a change into offline or admin, and only
					// those reporting isChanged.
					if (isOffline() || isAdmin())
						refreshChangedParameters(event);
				}
			}

			/*
			 * Get the kernel type.
			 */
			if (stateChanged) {
				// Running means admin or online; only then is the speed command asked for the
				// kernel type.
				if (isRunning()) {
					DM_DatabaseSpeedCommand commandSpeed = new DM_DatabaseSpeedCommand(database);
					commandSpeed.execute();
					kernelType = commandSpeed.getKernelType();
				} else
					kernelType = IDM_Database.DM_KERNEL_TYPE.FAST;
			}

		} finally {
			// Runs even when a command above throws, so the base refresh and the REFRESHED event
			// still happen before the exception propagates.
			super.refresh(event);
			if (event)
				DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, getEventType());
		}
	}

	/**
	 * Does the same state and full-flag update and change events as refresh, but skips the start
	 * date, parameter refresh and kernel type, and never connects to the database.
	 */
	public synchronized void refreshOnlyStateValue(boolean event) throws DM_Exception {
		DM_Logging.logAction("State.refreshOnlyStateValue()");
		IDM_StateValue oldValue = new DM_StateValue(value);
		try {
			/*
			 * Get the state.
			 */
			DM_DatabaseStateCommand command = new DM_DatabaseStateCommand(database);
			command.execute();
			value = command.getState();
			if (!command.getDataFull().isUnknown())
				setDataFull(command.getDataFull().value());
			if (!command.getLogFull().isUnknown())
				setLogFull(command.getLogFull().value());
			boolean stateChanged = !value.equals(oldValue);
			/*
			 * Raise an event.
			 */
			if (event && stateChanged && !oldValue.isUnknown()) {
				database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_STATE_CHANGED);
				if (event) {
					DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this,
							IDM_Event.DM_EVENT_STATE_CHANGED);
				}
			}

		} finally {
			super.refresh(event);
			if (event)
				DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, getEventType());
		}
	}

	public IDM_StateValue getValue() {
		return value;
	}

	public IDM_BooleanValue getLogFull() {
		return logFull;
	}

	public IDM_BooleanValue getDataFull() {
		return dataFull;
	}

	public boolean isOffline() {
		return value.equals(IDM_StateValue.OFFLINE);
	}

	public boolean isAdmin() {
		return value.equals(IDM_StateValue.ADMIN);
	}

	public boolean isOnline() {
		return value.equals(IDM_StateValue.ONLINE);
	}

	public boolean isStandby() {
		return value.equals(IDM_StateValue.STANDBY);
	}

	/**
	 * Standby and offline count as not running.
	 */
	public boolean isRunning() {
		return isAdmin() || isOnline();
	}

	public boolean isLogFull() {
		return logFull.equals(IDM_BooleanValue.TRUE);
	}

	public boolean isDataFull() {
		return dataFull.equals(IDM_BooleanValue.TRUE);
	}

	public boolean isFull() {
		return isLogFull() || isDataFull();
	}

	/**
	 * Gate used here, in DM_SystemTables and in DM_Task before any SQL access.
	 */
	public boolean isOnlineAndNotFull() {
		return isOnline() && !isFull();
	}

	public IDM_Database.DM_KERNEL_TYPE getKernelType() {
		return kernelType;
	}

	public IDM_DateValue getStartDate() {
		return startDate;
	}

	/**
	 * If the command throws, no refresh happens and the cached state stays as it was.
	 */
	public void setOffline() throws DM_Exception {
		DM_Logging.logAction("State.setOffline()");
		DM_DatabaseOfflineCommand command = new DM_DatabaseOfflineCommand(database);
		command.execute();
		refresh(true);
	}

	public void setAdmin() throws DM_Exception {
		setAdmin(IDM_Database.DM_KERNEL_TYPE.FAST);
	}

	/**
	 * The parameter only picks how the command starts the kernel; the kernelType field is set
	 * later by refresh from the speed command.
	 */
	public void setAdmin(IDM_Database.DM_KERNEL_TYPE kernelType) throws DM_Exception {
		DM_Logging.logAction("State.setAdmin()");
		DM_DatabaseAdminCommand command = new DM_DatabaseAdminCommand(database, kernelType);
		command.execute();
		refresh(true);
	}

	public void setOnline() throws DM_Exception {
		setOnline(IDM_Database.DM_KERNEL_TYPE.FAST);
	}

	public void setOnline(IDM_Database.DM_KERNEL_TYPE kernelType) throws DM_Exception {
		DM_Logging.logAction("State.setOnline()");
		try {
			DM_DatabaseOnlineCommand command = new DM_DatabaseOnlineCommand(database, kernelType);
			command.execute();
			refresh(true);
		} catch (DM_Exception e) {
			// A failed online command is swallowed only when the flags, as held at that moment,
			// say data or log is full; the state is then refreshed so callers see the real state.
			// Otherwise the exception is rethrown without a refresh.
			if (!isFull())
				throw e;
			refresh(true);
		}
	}

	/**
	 * Keeps the DATA_AREA_FULL message in step with the flag; add or remove is called on every
	 * call, including repeats of the same value.
	 */
	public void setDataFull(boolean full) {
		dataFull.setValue(full);
		if (full)
			database.getDatabaseMessages().add(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.DATA_AREA_FULL);
		else
			database.getDatabaseMessages().remove(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.DATA_AREA_FULL);
	}

	/**
	 * Same pairing as setDataFull, for LOG_AREA_FULL.
	 */
	public void setLogFull(boolean full) {
		logFull.setValue(full);
		if (full)
			database.getDatabaseMessages().add(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.LOG_AREA_FULL);
		else
			database.getDatabaseMessages().remove(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.LOG_AREA_FULL);
	}

	private void refreshOnline(boolean stateChanged) throws DM_Exception {

		try {
			// Reads the DATE and TIME columns; the first row's date text followed by its time text
			// is parsed with the YYYYMMDDHHHHMMSS format. With no row the start date keeps its old
			// value.
			DM_Table table = new DM_ServerDBStatsTable(database, "\"DATE\", \"TIME\"");
			table.open();
			try {
				ArrayList<String> row = table.getRow();
				if (row != null)
					startDate.setValue(row.get(0) + row.get(1), IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHHHMMSS);
			} finally {
				table.close();
			}
		} finally {

		}
	}

	/**
	 * Every parameter reporting a change is re-read with refresh(true, event).
	 */
	private void refreshChangedParameters(boolean event) throws DM_Exception {
		Iterator i = database.getParameters().values().iterator();
		while (i.hasNext()) {
			IDM_Parameter parameter = (IDM_Parameter) i.next();
			if (parameter.isChanged())
				parameter.refresh(true, event);
		}
	}

}
