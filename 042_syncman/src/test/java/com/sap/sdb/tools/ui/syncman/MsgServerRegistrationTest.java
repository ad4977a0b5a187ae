package com.sap.sdb.tools.ui.syncman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.msgServer.Server;
import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.util.ColumnDesc;
import com.sap.sdb.syncMan.util.SQLBuilder;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.syncman.dialogs.ReplicationTablePropertiesDialog;
import com.sap.sdb.tools.ui.syncman.internal.ClientUnits;
import com.sap.sdb.tools.ui.syncman.internal.MsgServer;
import com.sap.sdb.tools.ui.syncman.internal.MsgServers;
import com.sap.sdb.tools.ui.syncman.internal.Synchronization;
import com.sap.sdb.tools.ui.syncman.internal.Unit;
import com.sap.sdb.tools.ui.syncman.properties.MsgServerProperties;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A message server registered below a landscape and worked through the plug-in's model classes,
 * which load the Sync Manager runtime from the plug-in folder's lib/syncmanlib.jar and the JDBC
 * driver from the library folder next to it (target/plugins), against a message server running
 * in-process on free loopback ports with its store on a stand-in database; and the client versions
 * of an installed unit synchronized by the loader (stand-in) as the client unit's action runs it.
 */
public class MsgServerRegistrationTest {

	private static Server s_server;
	private static int s_adminPort, s_msgPort, s_jndiPort;

	@BeforeClass
	public static void open() throws Exception {
		// the install layout SdbEnvironment checks, with the dbmcli of the surefire PATH naming it
		File env = new File("target/sdbenv").getAbsoluteFile();
		new File(env, "prog/app/syncman/lib").mkdirs();
		new File(env, "prog/bin").mkdirs();
		new File(env, "prog/runtime/jar").mkdirs();
		new File(env, "data/app/syncman/extern").mkdirs();
		new File(env, "bin").mkdirs();
		File plugins = new File("target/plugins").getAbsoluteFile();
		Files.copy(new File(plugins, "com.sap.sdb.tools.library/lib/sapdbc.jar").toPath(), new File(env, "prog/runtime/jar/sapdbc.jar").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(plugins, "com.sap.sdb.tools.ui.syncman/lib/jms.jar").toPath(), new File(env, "data/app/syncman/extern/javaee.jar").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// the other dbmcli calls, and the programs below the install path, are those of the stand-in (stubs/bin)
		String stubs = new File("../stubs/bin").getCanonicalPath();
		String[] programs = { "x_server", "x_ping", "dbmcli", "dbmstop", "dbmdrop" };
		for (int i = 0; i < programs.length; i++)
			script(new File(env, "prog/bin/" + programs[i]), "exec " + stubs + "/" + programs[i] + " \"$@\"\n");
		script(new File(env, "bin/dbmcli"), "case \"$2 $3\" in\n\"dbm_getpath INDEPPROGPATH\") echo OK; echo " + env + "/prog;;\n"
				+ "\"dbm_getpath INDEPDATAPATH\") echo OK; echo " + env + "/data;;\n*) exec " + stubs + "/dbmcli \"$@\";;\nesac\n");

		StudioSupport.open(new Class<?>[0], new String[0]);

		// the plug-in as Equinox hands it over: its bundle is the folder of target/plugins
		final File root = new File(plugins, SyncManUIPlugin.PLUGIN_ID);
		Bundle bundle = (Bundle)Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("getSymbolicName") ? SyncManUIPlugin.PLUGIN_ID
						: method.getName().equals("getEntry") ? new File(root, (String)args[0]).toURI().toURL() : null);
		Field field = Plugin.class.getDeclaredField("bundle");
		field.setAccessible(true);
		field.set(new SyncManUIPlugin(), bundle);
		PluginResources.createInstance();
		SQLBuilder.createInstance(SyncManUIPlugin.getDefault());

		StandInRoot.activateDatabase("MSGUI", "DBA", "SECRET");
		s_adminPort = freePort();
		s_msgPort = freePort();
		s_jndiPort = freePort();
		File config = new File(StudioSupport.dir, "msgserver.xml");
		try (FileWriter out = new FileWriter(config)) {
			out.write("<MsgServer><AdminPort>" + s_adminPort + "</AdminPort><MsgPort>" + s_msgPort + "</MsgPort><JndiPort>" + s_jndiPort
					+ "</JndiPort><AdminPassword>\"msgadmin1\"</AdminPassword><JDBCDriver>com.sap.dbtech.jdbc.DriverSapDB</JDBCDriver>"
					+ "<DatabaseURL>jdbc:sapdb://localhost/MSGUI</DatabaseURL><User>\"DBA\"</User><Password>\"SECRET\"</Password>"
					+ "<CreateMsgSvrTables>1</CreateMsgSvrTables><Agents>1</Agents><LengthSendOrderQueue>100</LengthSendOrderQueue>"
					+ "<SendOrderPollingInMilliSec>200</SendOrderPollingInMilliSec><MessageCacheSizeInKB>1024</MessageCacheSizeInKB>"
					+ "<TopicName>SYNC_TOPIC_7</TopicName><QueueName>SYNC_QUEUE_7</QueueName></MsgServer>");
		}
		s_server = new Server(config.getPath(), null, new Hashtable());
	}

	@AfterClass
	public static void close() throws Exception {
		if (s_server != null)
			s_server.shutdown();
		StudioSupport.close();
	}

	/**
	 * The destinations as the explorer fetches them in the background, with its progress monitor.
	 */
	private static List<String> destinations(MsgServer server) {
		server.fetchDeferredChildren(null, new NullProgressMonitor());
		return Arrays.asList(StudioSupport.names(server.getChildren()));
	}

	private static void script(File file, String text) throws Exception {
		try (FileWriter out = new FileWriter(file)) {
			out.write("#!/bin/sh\n" + text);
		}
		file.setExecutable(true);
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test(timeout = 60000)
	public void registeredServerShowsStatusDestinationsAndDebugOptions() throws Exception {
		Landscape landscape = new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape());
		MsgServers servers = new MsgServers();
		landscape.addChild(servers);
		StudioSupport.children(servers);
		servers.addMsgServer("localhost", s_adminPort, -1, null, -1, "\"msgadmin1\"", false);
		MsgServer server = (MsgServer)servers.getChild("localhost:" + s_adminPort);
		// the JMS and JNDI ports as the properties page sets them
		server.getProperties().setMsgServerPort(String.valueOf(s_msgPort));
		server.getProperties().setJndiServerPort(String.valueOf(s_jndiPort));
		server.getProperties().saveProperties();

		// registered: a new node of the landscape finds it again in the user management
		MsgServers again = new MsgServers();
		new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape()).addChild(again);
		IResource[] found = StudioSupport.children(again);
		assertEquals(1, found.length);
		assertEquals("localhost:" + s_adminPort, found[0].getName());

		assertFalse(server.testAttribute("status", null));
		assertTrue(server.connect());
		assertTrue(server.testAttribute("status", null));
		String status = server.send(PluginResources.getString("Message.Server.cmd_status"), false);
		assertTrue(status, status.contains("Server status"));

		List<String> names = destinations(server);
		assertTrue(names.toString(), names.contains("SYNC_TOPIC_7") && names.contains("SYNC_QUEUE_7"));

		// the debug options dialog's words: the option list it parses and the commands it sends
		String options = server.send(PluginResources.getString("MonitorControl.cmd_get_debug_options"), false);
		assertTrue(options, options.contains(PluginResources.getString("MSDebugOptionsDialog.VerboseWait") + "=false"));
		server.send(PluginResources.getString("MSDebugOptionsDialog.set_level") + PluginResources.getString("MSDebugOptionsDialog.VerboseWait") + " 1", true);
		options = server.send(PluginResources.getString("MonitorControl.cmd_get_debug_options"), false);
		assertTrue(options, options.contains(PluginResources.getString("MSDebugOptionsDialog.VerboseWait") + "=" + PluginResources.getString("MSDebugOptionsDialog.true")));

		// delivery status of a destination, then the destination dropped as the remove action does
		String count = server.send(PluginResources.getString("Message.Server.cmd_sendordercount") + " queue SYNC_QUEUE_7", false);
		assertTrue(count, count != null);
		server.send(PluginResources.getString("Message.Server.cmd_drop") + "queue SYNC_QUEUE_7", true);
		server.refresh();
		names = destinations(server);
		assertFalse(names.toString(), names.contains("SYNC_QUEUE_7"));

		server.disconnect();
		assertFalse(server.isConnected());
	}

	/**
	 * A message server registered with its JMS port and its JNDI host and port keeps them in the user management.
	 */
	@Test(timeout = 60000)
	public void serverRegisteredWithJmsAndJndiSettingsKeepsThem() throws Exception {
		MsgServers servers = new MsgServers();
		new Landscape(StudioSupport.um.getConnectedUser().addLandscape(new UM_Value("Ports"))).addChild(servers);
		StudioSupport.children(servers);
		servers.addMsgServer("localhost", 7320, 7322, "jndihost", 7321, "\"msgadmin1\"", false);
		MsgServer server = (MsgServer)servers.getChild("localhost:7320");
		MsgServerProperties saved = new MsgServerProperties(server.getUMObject());
		assertEquals("7322", saved.getMsgServerPort());
		assertEquals("jndihost", saved.getJndiServerHost());
		assertEquals("7321", saved.getJndiServerPort());
	}

	/**
	 * The rows of the unit table's version table.
	 */
	private static String versions(ConDataBase db) throws Exception {
		String rows = "";
		try (Statement stmt = db.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery("SELECT \"_ID\", ROW_CREATOR, ROW_VERSION, LAST_UPDATER, COL_GROUP_VERSION FROM SYNCHRONIZATIONSERVICE.\"_R_V_"
						+ DesignSQLLayer.selectTableID(db, "APP", "ITEMS") + "\" ORDER BY 1")) {
			while (rs.next())
				rows += rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + ";";
		}
		return rows;
	}

	// the master's replication session and the client's connection of the design that designItems makes
	private ConDataBase m_design;
	private ConDataBase m_client;
	private Participant m_master;
	private Participant m_clientPart;
	private ConnectionKey m_key;

	/**
	 * Master database {@code masterDb} and client {@code clientDb}, each with user APP's table ITEMS of the given
	 * columns, a login of the master's database (its replication session holds the design), then design {@code unit}
	 * as the design wizards make it: master unit {@code unit} on the master, client unit {@code unit + 1} on the client.
	 */
	private void designItems(String masterDb, String clientDb, String columns, String landscape, int unit) throws Exception {
		String[] dbs = { masterDb, clientDb };
		for (int i = 0; i < dbs.length; i++) {
			StandInRoot.activateDatabase(dbs[i], "DBA", "SECRET");
			try (Connection con = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/" + dbs[i], "DBA", "SECRET");
					Statement stmt = con.createStatement()) {
				stmt.execute("CREATE USER APP PASSWORD APP DBA");
				stmt.execute("CREATE USER SYNCUSER PASSWORD SYNCPW DBA REPLICATION");
				stmt.execute("CREATE TABLE APP.ITEMS (" + columns + ")");
			}
		}
		UM_DatabaseMaxDB umDatabase = StudioSupport.um.getConnectedUser().addLandscape(new UM_Value(landscape)).addServer("localhost").addDatabase(masterDb);
		UM_ConnectionKey umKey = umDatabase.addConnectionKey("SYNCUSER");
		umKey.setConnectionParameter("SYNCUSER", "SYNCPW");
		DatabaseMaxDB database = new DatabaseMaxDB(umDatabase);
		m_key = new ConnectionKey(umKey);
		database.addChild(m_key);
		m_design = SyncManUIPlugin.getConDataBase(database);
		m_client = new ConDataBase(null, null, "com.sap.dbtech.jdbc.DriverSapDB", false, true);
		m_client.connect("localhost", clientDb, "SYNCUSER", "SYNCPW", false);
		int version = SyncManMessage.getMessageVersion();
		DesignSQLLayer.insertRepTable(m_design, "APP", "ITEMS");
		ReplicationDesignTable repTable = DesignSQLLayer.selectRepTable(m_design, "localhost", masterDb, "APP", "ITEMS");
		repTable.loadColumnGroups(m_design);
		m_master = new Participant(unit, unit, "MASTER" + unit, 2, "localhost", masterDb, "SYNCUSER", "SYNCPW", true, false);
		DesignSQLLayer.insertParticipant(m_design, m_master, false, version);
		DesignSQLLayer.tableForReplication(m_design, unit, repTable);
		m_clientPart = new Participant(unit, unit + 1, "CLIENT" + unit, 2, "localhost", clientDb, "SYNCUSER", "SYNCPW", false, false);
		DesignSQLLayer.insertParticipant(m_design, m_clientPart, true, version);
	}

	/**
	 * Every column group of participant {@code participant}'s table APP.ITEMS in unit {@code unit} replicated.
	 */
	private UnitDesignTable allGroupsReplicated(int unit, int participant) throws Exception {
		UnitDesignTable unitTable = DesignSQLLayer.selectUnitTable(m_design, unit, participant, "APP", "ITEMS");
		unitTable.loadColumnGroups(m_design);
		for (int i = 0; i < unitTable.getColumnGroups().size(); i++) {
			ColumnGroup group = (ColumnGroup)unitTable.getColumnGroups().get(i);
			group.setForReplication(true);
			DesignSQLLayer.alterColumnGroup(m_design, -1L, unitTable.getTableID(), group);
		}
		return unitTable;
	}

	/**
	 * Installs both units of the design that designItems made and gives the client unit below its master unit.
	 */
	private Unit installItems() throws Exception {
		Participant[] parts = { m_master, m_clientPart };
		ConDataBase[] targets = { m_design, m_client };
		for (int i = 0; i < parts.length; i++) {
			DesignSQLLayer.installReplicationUnit(m_design, targets[i], parts[i], SyncManMessage.getMessageVersion());
			parts[i].setIsInstalled(true);
			DesignSQLLayer.alterInstalledFlagForParticipant(m_design, parts[i]);
		}
		m_client.getConnection().commit();
		m_design.getConnection().commit();
		Unit masterUnit = new Unit(m_master.getParticipantName(), m_master);
		m_key.addChild(masterUnit);
		ClientUnits clientUnits = new ClientUnits();
		masterUnit.addChild(clientUnits);
		Unit clientUnit = new Unit(m_clientPart.getParticipantName(), m_clientPart);
		clientUnits.addChild(clientUnit);
		return clientUnit;
	}

	@Test(timeout = 90000)
	public void clientVersionsSynchronizedWithTheLoader() throws Exception {
		// design 200 as the design wizards make it: master unit on SYNCVM, client unit on SYNCVC, both installed
		designItems("SYNCVM", "SYNCVC", "ID INTEGER PRIMARY KEY, QTY INTEGER", "Versions", 200);
		Unit clientUnit = installItems();
		try (Connection app = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/SYNCVM", "APP", "APP");
				Statement stmt = app.createStatement()) {
			stmt.execute("INSERT INTO ITEMS VALUES (1, 10)");
			stmt.execute("INSERT INTO ITEMS VALUES (2, 20)");
			stmt.execute("UPDATE ITEMS SET QTY = 30 WHERE ID = 2");
		}
		// the client holds the version of key 1 already, as an initial copy leaves it
		String[] first = versions(m_design).split(";")[0].split(" ");
		m_client.getConnection().createStatement().execute("INSERT INTO SYNCHRONIZATIONSERVICE.\"_R_V_" + DesignSQLLayer.selectTableID(m_client, "APP", "ITEMS")
				+ "\" VALUES (" + String.join(", ", first) + ")");
		m_client.getConnection().commit();

		SyncManUIPlugin.syncClientVersion(new NullProgressMonitor(), clientUnit);

		String rows = versions(m_design);
		assertTrue(rows, rows.startsWith("1 ") && rows.contains(";2 "));
		assertEquals(rows, versions(m_client));
		m_client.disconnect();
	}

	/**
	 * Create Destinations of a Synchronization folder whose message server is set on its properties page
	 * while the server registered below a landscape is connected.
	 */
	@Test(timeout = 90000)
	public void synchronizationFolderSharesTheRegisteredServer() throws Exception {
		StandInRoot.activateDatabase("SYNCDM", "DBA", "SECRET");
		try (Connection con = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/SYNCDM", "DBA", "SECRET");
				Statement stmt = con.createStatement()) {
			stmt.execute("CREATE USER APP PASSWORD APP DBA");
			stmt.execute("CREATE USER SYNCUSER PASSWORD SYNCPW DBA REPLICATION");
			stmt.execute("CREATE TABLE APP.ITEMS (ID INTEGER PRIMARY KEY, QTY INTEGER)");
		}
		Landscape landscape = new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape());
		MsgServers servers = new MsgServers();
		landscape.addChild(servers);
		StudioSupport.children(servers);
		servers.addMsgServer("127.0.0.1", s_adminPort, -1, null, -1, "\"msgadmin1\"", false);
		MsgServer node = (MsgServer)servers.getChild("127.0.0.1:" + s_adminPort);
		node.getProperties().setMsgServerPort(String.valueOf(s_msgPort));
		node.getProperties().setJndiServerPort(String.valueOf(s_jndiPort));
		node.getProperties().saveProperties();
		assertTrue(node.connect());
		// the Synchronization folder of a replication login, its message server set on its properties page
		UM_DatabaseMaxDB umDatabase = StudioSupport.um.getConnectedUser().addLandscape(new UM_Value("Folder")).addServer("localhost").addDatabase("SYNCDM");
		UM_ConnectionKey umKey = umDatabase.addConnectionKey("SYNCUSER");
		umKey.setConnectionParameter("SYNCUSER", "SYNCPW");
		DatabaseMaxDB database = new DatabaseMaxDB(umDatabase);
		ConnectionKey key = new ConnectionKey(umKey);
		database.addChild(key);
		Synchronization folder = new Synchronization();
		key.addChild(folder);
		MsgServerProperties props = folder.getMsgServer().getProperties();
		props.setMsgServerHost("127.0.0.1");
		props.setMsgAdminServerPort(String.valueOf(s_adminPort));
		props.setMsgServerPort(String.valueOf(s_msgPort));
		props.setJndiServerPort(String.valueOf(s_jndiPort));
		props.setMsgServerPassWord("\"msgadmin1\"");
		props.saveProperties();
		// the folder goes through the node's admin connection (the server takes one at a time)
		assertTrue(folder.testAttribute("disconnect", null));
		ConDataBase design = SyncManUIPlugin.getConDataBase(database);
		int version = SyncManMessage.getMessageVersion();
		DesignSQLLayer.insertRepTable(design, "APP", "ITEMS");
		ReplicationDesignTable repTable = DesignSQLLayer.selectRepTable(design, "localhost", "SYNCDM", "APP", "ITEMS");
		repTable.loadColumnGroups(design);
		Participant master = new Participant(300, 300, "FMASTER", 2, "localhost", "SYNCDM", "SYNCUSER", "SYNCPW", true, false);
		DesignSQLLayer.insertParticipant(design, master, false, version);
		DesignSQLLayer.tableForReplication(design, 300, repTable);
		DesignSQLLayer.installReplicationUnit(design, design, master, version);
		master.setIsInstalled(true);
		DesignSQLLayer.alterInstalledFlagForParticipant(design, master);
		design.getConnection().commit();
		folder.getMsgServer().updateMsgServerDestinations(folder);
		node.refresh();
		List<String> names = destinations(node);
		assertTrue(names.toString(), names.contains("SYNC_QUEUE_DEST_300") && names.contains("SYNC_TOPIC_DEST_300"));
		node.disconnect();
	}

	/**
	 * The client versions of a table whose key column follows another column: the key field and the
	 * four version fields each keep their own position in the loader's extract and import.
	 */
	@Test(timeout = 90000)
	public void clientVersionsOfATableWithTheKeyAfterAnotherColumn() throws Exception {
		designItems("SYNCKM", "SYNCKC", "QTY INTEGER, ID INTEGER PRIMARY KEY", "Keys", 400);
		// every column group replicated, as the table wizard stores it for the master's unit table
		allGroupsReplicated(400, 400);
		Unit clientUnit = installItems();
		try (Connection app = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/SYNCKM", "APP", "APP");
				Statement stmt = app.createStatement()) {
			stmt.execute("INSERT INTO ITEMS VALUES (10, 1)");
			stmt.execute("INSERT INTO ITEMS VALUES (20, 2)");
		}

		SyncManUIPlugin.syncClientVersion(new NullProgressMonitor(), clientUnit);

		String rows = versions(m_design);
		assertTrue(rows, rows.startsWith("1 ") && rows.contains(";2 "));
		assertEquals(rows, versions(m_client));
		m_client.disconnect();
	}

	/**
	 * The keys of the m_client's version table of APP.ITEMS.
	 */
	private static String versionKeys(ConDataBase db) throws Exception {
		String rows = "";
		try (Statement stmt = db.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery("SELECT \"_A\", \"_B\" FROM SYNCHRONIZATIONSERVICE.\"_R_V_"
						+ DesignSQLLayer.selectTableID(db, "APP", "ITEMS") + "\" ORDER BY 1, 2")) {
			while (rs.next())
				rows += rs.getString(1) + " " + rs.getString(2) + ";";
		}
		return rows;
	}

	/**
	 * A m_client column with a constraint limits the m_client versions to the rows of the master table
	 * that meet it, joined on every key column.
	 */
	@Test(timeout = 90000)
	public void clientVersionsLimitedByAConstraintOfATableWithTwoKeyColumns() throws Exception {
		designItems("SYNCCM", "SYNCCC", "A INTEGER, B INTEGER, QTY INTEGER, PRIMARY KEY (A, B)", "Constraint", 600);
		// every column group replicated, and the client takes the rows with QTY > 5 only
		UnitDesignTable unitTable = allGroupsReplicated(600, 601);
		unitTable.loadColumns(m_design, false);
		for (int i = 0; i < unitTable.getColumns().size(); i++) {
			Column col = (Column)unitTable.getColumns().get(i);
			if (col.getColumnName().equals("QTY")) {
				col.setConstraintType(ColumnDesc.CONSTRAINT_GREATER);
				col.setConstraintValue1("5");
				DesignSQLLayer.alterColumn(m_design, 601, unitTable.getTableID(), col);
			}
		}
		Unit clientUnit = installItems();
		try (Connection app = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/SYNCCM", "APP", "APP");
				Statement stmt = app.createStatement()) {
			stmt.execute("INSERT INTO ITEMS VALUES (1, 1, 10)");
			stmt.execute("INSERT INTO ITEMS VALUES (2, 1, 1)");
		}

		SyncManUIPlugin.syncClientVersion(new NullProgressMonitor(), clientUnit);

		assertEquals("1 1;2 1;", versionKeys(m_design));
		assertEquals("1 1;", versionKeys(m_client));
		m_client.disconnect();
	}

	// the table properties dialog edits copies of the unit table's columns, so Cancel leaves the table as it was
	@Test(timeout = 60000)
	public void tablePropertiesDialogEditsCopiesOfTheColumns() throws Exception {
		UnitDesignTable table = new UnitDesignTable(1, 2, 3, 4, "localhost", "DB", "APP", "ITEMS", false);
		table.getColumns().add(new Column(1, "QTY", Types.INTEGER, "INTEGER", 10, 0, 1, 0, 0, "", "", true));
		Column edited = (Column)new ReplicationTablePropertiesDialog(null, null, table, false, false).getColumns().get(0);
		edited.setConstraintType(ColumnDesc.CONSTRAINT_GREATER);
		edited.setConstraintValue1("5");
		assertEquals(0, ((Column)table.getColumns().get(0)).getConstraintType());
		assertEquals("", ((Column)table.getColumns().get(0)).getConstraintValue1());
	}
}
