/*
 * Builds the db_create command that a server runs to create a database. It can carry an autostart
 * flag, a service-account flag, the DBM user pair and an optional server login pair.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Server;

public class DM_DatabaseCreateCommand extends DM_ServerCommand {
	public DM_DatabaseCreateCommand(IDM_Server server, String databaseName, String dbmUserName, String dbmPassowrd, String serverLoginName, String serverPassword, 
			String instPath, boolean autostartService, boolean serviceAccount) {
		super(server, getCommand(databaseName, dbmUserName, dbmPassowrd, serverLoginName, serverPassword, instPath, autostartService, serviceAccount));
	}

	/**
	 * The login pair counts only when both name and password are non-null and non-empty. In that
	 * case -u is added if serviceAccount is set, and the pair is appended last. Otherwise both -u
	 * and the pair are left out. For example, autostart with database "db1", user "u" and password
	 * "p" and no login gives "db_create -a db1 u,p".
	 */
	private static String getCommand(String databaseName, String dbmUserName, String dbmPassowrd, String serverLoginName, String serverPassword, String instPath, boolean autostartService, boolean serviceAccount) {
		StringBuffer s = new StringBuffer("db_create");
		if (autostartService) {
			s.append(" ");
			s.append("-a");
		}
		if (serverLoginName != null && serverLoginName.length()>0 && 
			serverPassword != null && serverPassword.length()>0) {
				if (serviceAccount) {
					s.append(" ");
					s.append("-u");
				}
		}
		s.append(" ");
		s.append(databaseName);
		s.append(" ");
		s.append(dbmUserName);
		s.append(",");
		s.append(dbmPassowrd);
		if (serverLoginName != null && serverLoginName.length()>0 && 
			serverPassword != null && serverPassword.length()>0) {
				s.append(" ");
				s.append(serverLoginName);
				s.append(",");
				s.append(serverPassword);
		}
		return s.toString();
	}
}
