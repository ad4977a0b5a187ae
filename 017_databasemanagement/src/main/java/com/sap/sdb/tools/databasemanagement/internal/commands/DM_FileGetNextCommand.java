/*
 * Fetches the next chunk of an open diagnosis file with "file_getnext <fileID> <fileHandle>",
 * using a handle from an earlier read, and exposes the read count parsed by the inherited
 * analyzeResult.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_FileGetNextCommand extends DM_FileReadCommand {

	public DM_FileGetNextCommand(IDM_Database database, String fileID, String fileHandle) {
		super(database, "file_getnext " + fileID + " " + fileHandle);
	}

	public int getReaded() {
		return readed;
	}
}
