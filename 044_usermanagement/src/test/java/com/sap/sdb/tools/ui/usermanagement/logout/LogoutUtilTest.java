package com.sap.sdb.tools.ui.usermanagement.logout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging off in the explorer (Log Off, Delete, Disconnect): the pooled sessions of the logins
 * below the resource are closed.
 */
public class LogoutUtilTest {

	@BeforeClass
	public static void open() throws Exception {
		StudioSupport.open(new Class<?>[0], new String[0]);
	}

	@AfterClass
	public static void close() {
		StudioSupport.close();
	}

	// logging off a login closes its sessions only; logging off the server closes those of every login of its databases
	@Test(timeout = 60000)
	public void logoffClosesTheSessionsBelowTheResource() throws Exception {
		UM_Server umServer = StudioSupport.um.getConnectedUser().addLandscape(new UM_Value("Logoff")).addServer("localhost");
		UM_DatabaseMaxDB umDatabase = umServer.addDatabase("UMT");
		Server server = new Server(umServer);
		DatabaseMaxDB database = new DatabaseMaxDB(umDatabase);
		server.addChild(database);
		ConnectionKey dba = login(database, "DBA");
		ConnectionKey admin = login(database, "ADMIN");
		Connection dbaConnection = pooledConnection(umDatabase, dba.getConnectionKey());
		Connection adminConnection = pooledConnection(umDatabase, admin.getConnectionKey());

		LogoutUtil.logout(dba);
		assertTrue(dbaConnection.isClosed());
		assertFalse(adminConnection.isClosed());

		LogoutUtil.logout(server);
		assertTrue(adminConnection.isClosed());
		assertFalse(pooledConnection(umDatabase, dba.getConnectionKey()).isClosed());
	}

	private static ConnectionKey login(DatabaseMaxDB database, String name) throws Exception {
		UM_ConnectionKey key = database.getDatabaseMaxDB().addConnectionKey(name);
		key.setConnectionParameter("DBA", "SECRET");
		ConnectionKey resource = new ConnectionKey(key);
		database.addChild(resource);
		return resource;
	}

	/**
	 * A session's connection, given back to the pool as a finished editor gives it back.
	 */
	private static Connection pooledConnection(UM_DatabaseMaxDB database, UM_ConnectionKey key) throws Exception {
		UM_SessionSQL session = database.getSessionSQL(key);
		Connection connection = session.getConnection();
		session.putConnection();
		return connection;
	}
}
