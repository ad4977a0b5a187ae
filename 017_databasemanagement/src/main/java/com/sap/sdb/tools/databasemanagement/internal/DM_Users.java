/*
 * A database object map whose refresh only empties the map; four int session counters are exposed
 * through getters, with no setters in this class.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Users;

//Details see Interface
public class DM_Users extends DM_DatabaseObjectMap implements IDM_Users {

	private static final long serialVersionUID = 2336136725644355788L;

	private int activeSessions;
	private int activeSessionsPercent;
	
	private int maxSessions;
	private int freeSessions;

	//Details see Interface
	public DM_Users(DM_Database database) {
		super(database);
	}
		
	//Details see Interface
	public void refresh() throws DM_Exception {
		// Empties the inherited map; no entries are loaded back here.
		clear();
	}

	public int getActiveSessions() {
		return activeSessions;
	}

	public int getActiveSessionsPercent() {
		return activeSessionsPercent;
	}

	public int getMaxSessions() {
		return maxSessions;
	}

	public int getFreeSessions() {
		return freeSessions;
	}

}
