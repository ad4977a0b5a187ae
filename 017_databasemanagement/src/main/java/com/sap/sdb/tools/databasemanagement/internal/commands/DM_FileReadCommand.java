/*
 * Serves as the base for file chunk reads. analyzeResult parses a reply header made of a handle
 * line, a continuation line and a line holding the total and read counts.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_FileReadCommand extends DM_DatabaseCommand {

	private String fileHandle;
	private boolean hasMore;
	protected int total;
	protected int readed;

	DM_FileReadCommand(IDM_Database database, String command) {
		super(database, command);
	}

	public String getFileHandle() {
		return fileHandle;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public String getData() {
		return getResult().readAll();
	}

	@Override
	public void analyzeResult() {
		// With no handle line, parsing stops, and hasMore and both counts keep their earlier
		// values.
		fileHandle = result.readLineAndTrim();
		if (fileHandle == null) {
			return;
		}
		hasMore = false;
		String line = result.readLineAndTrim();
		if (line != null) {
			// Only a case-insensitive "CONTINUE" means more chunks remain; any other text, or a
			// missing line, means none.
			if (line.compareToIgnoreCase("CONTINUE") == 0) {
				hasMore = true;
			}
		}
		line = result.readLineAndTrim();
		int p = line == null ? -1 : line.indexOf(" ");
		// Example: "4096 1024" splits at the space into total 4096 and readed 1024; a line without
		// a space leaves both counts unchanged.
		if (p >= 1) {
			total = Integer.parseInt(line.substring(0, p));
			readed = Integer.parseInt(line.substring(p + 1).trim());
		}
	}

}
