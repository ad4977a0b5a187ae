/*
 * Opens a diagnosis file with "file_getfirst <fileID>" and exposes the total and read counts that
 * the inherited analyzeResult parses from the reply.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_FileGetFirstCommand extends DM_FileReadCommand {

	public DM_FileGetFirstCommand(IDM_Database database, String fileID) {
		super(database, "file_getfirst " + fileID);
	}

	public int getTotal() {
		return total;
	}

	public int getReaded() {
		return readed;
	}
}
