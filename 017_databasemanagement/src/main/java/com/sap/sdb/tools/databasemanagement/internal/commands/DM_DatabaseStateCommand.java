/*
 * Sends the "db_state" command, adding " -v" from version 0x07060003 on, and parses the reply into
 * a state value and, for those versions, log-full and data-full flags. analyzeResult skips the
 * first reply line, reads the state from the next one, then reads two '='-separated properties in
 * a fixed order. Each flag also adds or removes the matching message in the database's message
 * set, so that set follows the latest reply. The getters return the same value objects that
 * analyzeResult fills, so they keep their initial contents until it runs.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessages;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_StateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;

public class DM_DatabaseStateCommand extends DM_DatabaseCommand {

	private IDM_StateValue value = new DM_StateValue();
	private IDM_BooleanValue logFull = new DM_BooleanValue();
	private IDM_BooleanValue dataFull = new DM_BooleanValue();

	public DM_DatabaseStateCommand(IDM_Database database) {
		super(database, getCommand(database));
	}
	
	@Override
	public void analyzeResult() {
		if (result != null) {
			result.skipLine();
			value.setValue(result.readLine());
			// This uses the same version threshold as getCommand, so the flag properties are only
			// read when " -v" was sent.
			if (database.getVersion().getNumber() >= 0x07060003) {
				// 7.6.00.03
				IDM_ResultProperty propertyLogFull = result.readProperty('=');
				// A missing property leaves both the flag and the message set unchanged rather
				// than clearing them.
				if (propertyLogFull != null) {
					logFull.setValue(propertyLogFull.getValue());
					if (logFull.value()) {
						database.getDatabaseMessages().add(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.LOG_AREA_FULL);
					} else {
						database.getDatabaseMessages().remove(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.LOG_AREA_FULL);
					}
				}
				IDM_ResultProperty propertyDataFull = result.readProperty('=');
				if (propertyDataFull != null) {
					dataFull.setValue(propertyDataFull.getValue());
					if (dataFull.value()) {
						database.getDatabaseMessages().add(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.DATA_AREA_FULL);
					} else {
						database.getDatabaseMessages().remove(IDM_DatabaseMessages.DM_DATABASE_MESSAGE.DATA_AREA_FULL);
					}
				}
			}
		}
	}

	public IDM_StateValue getState() {
		return value;
	}

	public IDM_BooleanValue getLogFull() {
		return logFull;
	}

	public IDM_BooleanValue getDataFull() {
		return dataFull;
	}

	/**
	 * Example: a version number of 0x07060003 or higher yields "db_state -v"; 0x07060002 yields
	 * plain "db_state".
	 */
	private static String getCommand(IDM_Database database) {
		StringBuffer s = new StringBuffer();
		s.append("db_state");
		if (database.getVersion().getNumber() >= 0x07060003) {
			// 7.6.00.03
			s.append(" -v");
		}
		return s.toString();
	}
}
