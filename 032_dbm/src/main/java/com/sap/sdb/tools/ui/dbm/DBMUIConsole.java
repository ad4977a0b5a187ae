/*
 * Mirrors executed database manager commands into a UI console titled "Database Manager". open
 * starts at once if the core user is already open; otherwise it registers for core events, and a
 * user-open event later does the same work. Opening the user adds the console only if the console
 * preference is enabled, and registers for preference changes so a later change of that flag
 * (event type 16) adds or removes the console. While the console exists, this object also listens
 * for post-command events and logs each command, prefixed with its session's server and database.
 * close branches on the same user state that open checks.
 */
package com.sap.sdb.tools.ui.dbm;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.databasemanagement.IDM_BaseCommand;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.console.Console;

public class DBMUIConsole implements ICoreEventListener, IDM_EventListener {

	/**
	 * Passed to the Console constructor in addConsole.
	 */
	private static final String CONSOLE_ID = "Database Manager";
	
	/**
	 * Null whenever no console is shown; addConsole and removeConsole keep it in step with the
	 * command-event registration.
	 */
	private Console console = null;
	
	public void open() {
		ICoreUser user = CorePlugin.getCoreUser();
		if (user.isOpen()) {
			userOpen(user);
		}
		else {
			// listen for user open/close events
			CorePlugin.getDefault().getCoreEventManager().addListener(this, 3);
		}
	}

	public void close() {
		ICoreUser user = CorePlugin.getCoreUser();
		if (user.isOpen()) {
			userClose(user);
		}
		else {
			// When the user is not open, only the core event registration is removed and no
			// console is disposed.
			CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		}
	}
	
	public Console getConsole() {
		return console;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.core.ICoreEventListener#coreEvent(com.sap.sdb.tools.core.ICoreEvent)
	 */
	public void coreEvent(ICoreEvent event) {
		// Types 1 and 2 carry the core user as their source; type 16 is a property change, acted
		// on only for "enabled", whose new value is cast to Boolean.
		switch (event.getType()) {
			case 1:
				userOpen((ICoreUser)event.getSource());
				break;
			case 2:
				userClose((ICoreUser)event.getSource());
				break;
			case 16:
				if (event.getProperty().equals("enabled")) {
					Boolean enabled = (Boolean)event.getNewValue();
					if (enabled.booleanValue()) {
						addConsole();
					}
					else {
						removeConsole();
					}
				}
				break;
		}
	}

	public void handleDMEvent(IDM_Event event) {
		// Events that arrive after the console was removed or disposed are ignored.
		if (console == null || console.isDisposed()) {
			return;
		}
		switch (event.getType()) {
			case IDM_Event.DM_EVENT_COMMAND_POST: 
				IDM_BaseCommand dmBaseCommand = (IDM_BaseCommand)event.getSource();
				IDM_Session dmSession = dmBaseCommand.getSession();
				
				// Example: server "host1", database "DB1" and command "db_state" give "host1:DB1>
				// db_state"; with no database name it is "host1> db_state"; with no session only
				// the command is logged.
				StringBuffer prefix = new StringBuffer();
				if (dmSession != null) {
					prefix.append(dmSession.getServerName());
					if (dmSession.getDatabaseName() != null) {
						prefix.append(":").append(dmSession.getDatabaseName());
					}
					prefix.append("> ");
				}
				prefix.append(dmBaseCommand.getCommand());
				console.log(prefix.toString());
		}
	}

	private void userOpen(ICoreUser user) {
		// The console is created only if the preference is enabled now; the listener registered
		// next lets later changes of the flag toggle it.
		if (DBMPlugin.getConsolePreferences().getEnabled()) {
			addConsole();
		}
		DBMPlugin.getConsolePreferences().addListener(this);
	}

	private void userClose(ICoreUser user) {
		DBMPlugin.getConsolePreferences().removeListener(this);
		removeConsole();
	}
	
	private void addConsole() {
		// This guard stops a second enable from creating a duplicate console or registering twice
		// for command events.
		if (console != null) {
			return;
		}
		console = new Console(CONSOLE_ID);
		IDM_DatabaseManagement dmManagement = DBMPlugin.getDMManagement();
		// If no database management instance is available, the console still exists but receives
		// no command lines.
		if (dmManagement != null) {
			dmManagement.getEventManager().addListener(this, new int[] {IDM_Event.DM_EVENT_COMMAND_POST});
		}
	}
	
	private void removeConsole() {
		// The command-event listener is dropped even if the console is already gone, so
		// handleDMEvent stops being called.
		IDM_DatabaseManagement dmManagement = DBMPlugin.getDMManagement();
		if (dmManagement != null) {
			dmManagement.getEventManager().removeListener(this);
		}
		
		if (console == null || console.isDisposed()) {
			return;
		}
		console.dispose();
		// Clearing the field lets a later addConsole create a fresh console.
		console = null;
	}

}
