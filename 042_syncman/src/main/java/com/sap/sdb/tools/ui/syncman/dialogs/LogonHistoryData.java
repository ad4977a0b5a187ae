/*
 * Holds one remembered logon (server, database, user, password) and identifies it by server and
 * database only.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

public class LogonHistoryData
{
	private String myServer   = "";
	private String myDatabase = "";
	private String myUser     = "";
	private String myPassword = "";
	
	public LogonHistoryData ( String server, String database, String user, String password )
	{
		myServer   = server;
		myDatabase = database;
		myUser     = user;
		myPassword = password;
	}
	
	/**
	 * Joins server and database with "-", e.g. "hostA" and "DB1" give "hostA-DB1"; the user is not
	 * part of the key.
	 */
	public String key()
	{
		return myServer + "-" + myDatabase;
	}
	
	public String server()
	{
		return myServer;
	}
	
	public String database()
	{
		return myDatabase;
	}
	
	public String user()
	{
		return myUser; 
	}
	
	public String password()
	{
		return myPassword;
	}
	
	
}
