/*
 * Holds the text of one named server info view for a database, fetched on refresh. refresh sends a
 * show command for the name and drops any leading blank lines and SERVERDB header lines. It keeps
 * the rest and appends follow-up chunks for as long as the server reports more data. The
 * description comes from a message lookup keyed by the lowercased name.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_ServerInfo;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ShowCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ShowNextCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

public class DM_ServerInfo extends DM_DatabaseMonitorObject implements IDM_ServerInfo {

    private String name;
    private String description;
    
    /**
     * Null until a refresh reads data, and replaced whole on each successful read.
     */
    private StringBuffer buffer = null;
    
    public DM_ServerInfo(IDM_Database database, String name) {
        super(database);
        this.name = name;
        // For a name such as "IO" the lookup key is "xcons.desc.io". A null name throws here.
        this.description = DM_Messages.getString("xcons.desc." + name.toLowerCase());
    }

    public String getKey() {
        return this.name;
    }
    
	public String getName() {
		return this.name;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the empty string until a refresh has produced data.
	 */
	public String getText() {
	    if (buffer == null) {
	        return "";
	    }
	    return this.buffer.toString();
	}
	
    public int getEventType() {
        return IDM_Event.DM_EVENT_SERVERINFO_REFRESHED;
    }
    
    public synchronized void refresh(boolean event) throws DM_Exception {
        DM_Logging.logAction("ServerInfo.refresh()");
        try {
            DM_ShowCommand commandFirst = new DM_ShowCommand(database, name);
            IDM_Result result = commandFirst.execute();
            // The mark sits before the first unread line, and each skipped line moves it forward.
            // reset then returns to it, so the first content line is not lost. Example: for the
            // lines "", "SERVERDB: X" and "data", two lines are skipped and readAll starts at
            // "data".
            result.mark();
            String line;
            // skip leading blank lines and the SERVERDB header
            while ((line = result.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("SERVERDB:")) {
                    result.mark();
                    continue;
                }
                else {
                    result.reset();
                    break;
                }
            }
            // read data
            String data = result.readAll();
            // When readAll gives null, the previous buffer is kept, so getText keeps returning the
            // old text.
            if (data != null) {
                this.buffer = new StringBuffer(data);
                // The continuation command is created once and executed repeatedly, appending each
                // chunk until hasMore reports false.
                if (commandFirst.hasMore()) {
                    boolean hasMore = true;
                    DM_ShowNextCommand commandNext = new DM_ShowNextCommand(database);
                    while (hasMore) {
                        commandNext.execute();
                        this.buffer.append(commandNext.getData());
                        hasMore = commandNext.hasMore();
                    }
                }
            }
        }
        finally {
            // Runs even when a command throws, so the base refresh also happens after a failure.
            super.refresh(event);
        }
    }

}
