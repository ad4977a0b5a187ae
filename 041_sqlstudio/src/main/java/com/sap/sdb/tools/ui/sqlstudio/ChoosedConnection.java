package com.sap.sdb.tools.ui.sqlstudio;

import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;

/**
 * Used to keep information about the active connection: user, server, landscape
 */
public class ChoosedConnection
{
	/**
	 * Session of the connection. All setters are private, so every field is set only in the
	 * constructor and an instance never changes afterwards.
	 */
	private UM_DatabaseSession DatabaseSession = null;
	private String m_landscape;
	private String m_server;
	private String m_database;
	private String m_login;

	/**
	 * Constructor.
	 * @param databaseSession UM_DatabaseSession object.
	 * @param landscapeText Landscape name, like string.
	 * @param serverText Server name, like string.
	 * @param databaseText Database name, like string.
	 * @param loginText User login, like string.
	 */
	public ChoosedConnection(UM_DatabaseSession databaseSession, String landscapeText, String serverText, String databaseText, String loginText)
	{
		// No argument is checked; nulls are stored as given and returned unchanged by the getters.
		setDatabaseSession(databaseSession);
		setLandscape(landscapeText);
		setServer(serverText);
		setDatabase(databaseText);
		setLogin(loginText);
	}
	/**
	 * Returns database name, like string.
	 * @return Database name.
	 */
	public String getDatabase()
	{
		return m_database;
	}

	private void setDatabase(String Database)
	{
		m_database = Database;
	}

	/**
	 * Returns UM_DatabaseSession object.
	 * @return UM_DatabaseSession object.
	 */
	public UM_DatabaseSession getDatabaseSession()
	{
		return DatabaseSession;
	}

	private void setDatabaseSession(UM_DatabaseSession session)
	{
		this.DatabaseSession = session;
	}

	/**
	 * Returns landscape, like string.
	 * @return landscape.
	 */
	public String getLandscape()
	{
		return m_landscape;
	}

	private void setLandscape(String Landscape)
	{
		this.m_landscape = Landscape;
	}

	/**
	 * Returns User login, as string.
	 * @return Returns User login.
	 */
	public String getLogin()
	{
		return m_login;
	}

	private void setLogin(String Login)
	{
		this.m_login = Login;
	}

	/**
	 * Returns server name, like string.
	 * @return server name.
	 */
	public String getServer()
	{
		return m_server;
	}

	private void setServer(String Server)
	{
		this.m_server = Server;
	}

}
