package com.sap.sdb.tools.ui.syncman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.msgServer.Server;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.syncman.internal.MsgServer;
import com.sap.sdb.tools.ui.syncman.internal.MsgServers;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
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
 * in-process on free loopback ports with its store on a stand-in database.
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
}
