/*
 * Runs the caller's text through sql_execute below DM_VERSION_75 or db_executenice otherwise, then
 * reads the reply. analyzeResult records the CONTINUE marker and, on newer kernels, the column
 * names. getRow then collects the values from the same lines.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

import java.util.ArrayList;

public class DM_DatabaseSelectCommand extends DM_DatabaseCommand {
	private boolean hasMore;
	private ArrayList<String> columns;

	public DM_DatabaseSelectCommand(IDM_Database database, String args) {
		super(database, getCommand(database)+args);
	}

	@Override
	public void analyzeResult() {
		// The first trimmed line sets hasMore only if it equals CONTINUE, ignoring case, and is
		// consumed either way.
		hasMore = false;
		String line = result.readLineAndTrim();
		if (line!=null && line.equalsIgnoreCase("CONTINUE")) {
			hasMore = true;
		}
		// On older kernels the method returns here, so columns stays null.
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
			return;
		}
		// Each remaining line is read as "name = value", and the trimmed part before the first '='
		// becomes a column name. mark and reset rewind the result so that getRow can read the same
		// lines again.
		columns = new ArrayList<String>();
		result.mark();
		while ((line = result.readLine()) != null) {
			String[] s = line.split("=");
			if (s.length > 0) {
				columns.add(s[0].trim());
			}
		}
		result.reset();
	}
	public ArrayList<String> getColumns() {
		return columns;
	}
	/**
	 * Keeps the part after the first '=' of each line. Lines without '=' are skipped, and null
	 * means no values were found.
	 */
	public ArrayList<String> getRow() {
		ArrayList<String> list = new ArrayList<String>();
		String line;
		while ((line = result.readLine()) != null) {
			String[] sa = line.split("=", 2);
			if (sa.length > 1) {
				String s = sa[1].trim();
				// For example, "A = 'x'" yields x, "B = (null)" yields an empty string, and "C =
				// 5" yields 5.
				if (s.charAt(0) == '\'') {	// string
					list.add(s.substring(1, s.length()-1));
				} else if (s.equals("(null)")) {	// null value
					list.add("");
				} else {	// numeric
					list.add(s);
				}
			}
		}
		if (list.isEmpty()) {	// last record
			return null;
		}
		return list;
	}
	public boolean hasMore() {
		return hasMore;
	}
	private static String getCommand(IDM_Database database) {
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
			return "sql_execute ";
		}
		return "db_executenice ";
	}
}
