/*
 * Sends sql_fetch or db_fetch, depending on the version, and reads the reply. analyzeResult
 * consumes the first line to learn whether more data follows, and getRow then parses one row per
 * call from the remaining reply.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

import java.util.ArrayList;

public class DM_DatabaseFetchCommand extends DM_DatabaseCommand {
	private boolean hasMore;

	public DM_DatabaseFetchCommand(IDM_Database database) {
		super(database, getCommand(database));
	}

	@Override
	public void analyzeResult() {
		// hasMore is true only when the first trimmed line is CONTINUE, ignoring case. That line
		// is consumed either way.
		hasMore = false;
		String line = result.readLineAndTrim();
		if (line != null && line.compareToIgnoreCase("CONTINUE") == 0) {
			hasMore = true;
		}
	}
	/**
	 * Reads up to the given number of fields, separated by ';' and quoted with '\''. Quoted values
	 * lose their outer quotes, "(null)" becomes an empty string, and anything else is kept. A row
	 * cut short keeps fewer entries, and null is returned only when no field is read. For example,
	 * 'ab';(null);5 with 3 columns gives [ab, "", 5].
	 */
	public ArrayList<String> getRow(int columns) {
		ArrayList<String> list = new ArrayList<String>(columns);
		String s = null;
		int n;
		for (n=0; n<columns; n++) {
			s = result.readFieldQuoted(';', '\'');
			if (s == null) {
				break;
			} else if (s.charAt(0) == '\'') {	// string
				list.add(s.substring(1, s.length()-1));
			} else if (s.equals("(null)")) {	// null value
				list.add("");
			} else {	// numeric
				list.add(s);
			}
		}
		if (n == 0) {	// last record
			return null;
		}
		return list;
	}
	public boolean hasMore() {
		return hasMore;
	}

	private static String getCommand(IDM_Database database) {
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
			return "sql_fetch";
		}
		return "db_fetch";
	}
}
