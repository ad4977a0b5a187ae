/*
 * Read-only access to the application's command line options: connection data of the user
 * management database, each also in a "Local" variant, the SapNi settings, and the landscape,
 * server, database, user and action to work on. In CommandLineArguments an option that was not
 * given yields null, as its tests show.
 */
package com.sap.sdb.tools.core;

/**
 * The options given on the command line of the application.
 */
public interface ICommandLineArguments {

	public String getUMDBNode();

	public String getUMDBName();

	public String getUMDBUserName();

	public String getUMDBUserPassword();

	public String getUMDBIdentity();

	public String getUMDBNameLocal();

	public String getUMDBUserNameLocal();

	public String getUMDBUserPasswordLocal();

	public String getUMDBIdentityLocal();

	public String getSapNiKey();

	public String getSapNiRouterString();

	public String getSapNiCSNUser();

	public String getSapNiCSNPassword();

	public String getLandscapeDescriptionFile();

	public String getLandscapeName();

	public String getServerName();

	public String getDatabaseName();

	public String getUserName();

	public String getAction();

}
