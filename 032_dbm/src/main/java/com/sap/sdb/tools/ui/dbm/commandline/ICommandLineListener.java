/*
 * Runs typed console commands and supplies history entries for navigation keys.
 */
package com.sap.sdb.tools.ui.dbm.commandline;

public interface ICommandLineListener {
	void executeCommand(String command);

	String getNextCommand();

	String getPreviousCommand();

	String getFirstCommand();

	String getLastCommand();
}
