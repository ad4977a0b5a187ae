/*
 * Describes the MinDB server to the shared driver layer by reporting its port, display interval,
 * product name and URL prefix. Remote-connection and remote-table calls are forwarded to an
 * optional second driver given at construction. Without that driver, addRemoteConnection does
 * nothing, while the create methods throw a not-supported error. Direct connection creation is
 * always refused.
 */
package com.sap.sdb.minDB.server;

import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.util.Properties;

public class DriverServerMinDB extends AnyDriverImpl
{
	private int    				m_serverPort;
	private int    				m_displayInterval;
	/**
	 * Optional driver that takes every remote call; when null the product name drops the DQE part
	 * and isDQE is false.
	 */
	private AnyDriverImpl 		m_remoteAccess;

	private static final String NAME_EXTENSION_DQE    = "/DQE Server";
	private static final String NAME_EXTENSION_SERVER = " Server";


	public DriverServerMinDB(int serverPort, int displayInterval, AnyDriverImpl remoteAccess)
	{
		m_serverPort	  = serverPort;
		m_displayInterval = displayInterval;
		m_remoteAccess    = remoteAccess;
	}

	public void addRemoteConnection(AnyConnectionImpl anyConnection, Properties prop) throws SQLException
	{
		// With no remote driver this call is silently ignored, unlike the create methods below,
		// which throw.
		if (m_remoteAccess != null) m_remoteAccess.addRemoteConnection(anyConnection, prop);
	}

	public void createRemoteConnections(AnyConnectionImpl anyConnection, Properties prop) throws SQLException
	{
		if (m_remoteAccess == null)
			throw ErrorMsg.notSupported("Create remote connections");
		else
		    m_remoteAccess.createRemoteConnections(anyConnection, prop);
	}

	public Object createRemoteTable(AnyConnectionImpl anyConnection, Object table) throws SQLException
	{
		if (m_remoteAccess == null)
			throw ErrorMsg.notSupported("Create remote table");
		else
		    return m_remoteAccess.createRemoteTable(anyConnection, table);
	}

	public Object createRemoteTableMetaData(AnyConnectionImpl anyConnection, Object result) throws SQLException
	{
		if (m_remoteAccess == null)
			throw ErrorMsg.notSupported("Create remote table meta data");
		else
		    return m_remoteAccess.createRemoteTableMetaData(anyConnection, result);
	}

	public int getDisplayInterval()
	{
		return m_displayInterval;
	}

	public String getDriverClassName()
	{
		return "com.sap.sdb.minDB.DriverMinDB";
	}

	public AnyConnectionImpl getNewConnection(String url, String user, String pwd) throws SQLException
	{
		// Always throws a not-supported error instead of returning a connection.
		throw ErrorMsg.notSupported("DiverServerMinDB.getNewConnection");
	}

	public int getPort()
	{
		return m_serverPort;
	}

	public String getProductName()
	{
		return (m_remoteAccess == null) ? "MinDB Server" : "MinDB/DQE Server";
	}

	public String getURLPrefix()
	{
		return "jdbc:MinDB://";
	}

	public boolean isDQE()
	{
		// Without a remote driver the answer is false; otherwise the remote driver decides.
		return (m_remoteAccess == null) ? false : m_remoteAccess.isDQE();
	}

	/**
	 * Package-private, so only server-package code can change the reported port after
	 * construction.
	 */
	void setServerPortNumber(int port)
	{
		m_serverPort = port;
	}
}
