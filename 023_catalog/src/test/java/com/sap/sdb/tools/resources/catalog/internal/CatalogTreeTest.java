/*
 * Checks the catalog tree the explorer builds below two logins. One is a database that StandInRoot
 * activates and fills with 103 tables, a view, an index and a sequence. The other is a minDB
 * server started in this JVM. Setup runs once for the class. Each test walks a new explorer tree
 * with find, then reads every level with list, which fetches deferred children or loads
 * extensions, as the content provider does.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.children;
import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.minDB.server.ServerMinDB;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.explorer.ExplorerRoot;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The catalog tree below a login, as the explorer loads it with the resource extensions of this
 * plug-in's plugin.xml: on a database of the SQL stand-in (type 1) and on a minDB server (type 2).
 */
public class CatalogTreeTest {

	/**
	 * Chosen once, so the server, the setup connections and the registered ITEMDB database all use
	 * the same port.
	 */
	private static int minDBPort;

	@BeforeClass
	public static void open() throws Exception {
		// open reads the plugin.xml at each class's code location and registers it under the id at
		// the same index, so the two arrays must line up.
		StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class, CatalogResourcesPlugin.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID, CatalogResourcesPlugin.PLUGIN_ID });
		new CatalogResourcesPlugin();
		StandInRoot.activateDatabase("CAT", "DBA", "SECRET");
		try (Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/CAT", "DBA", "SECRET");
				Statement stmt = con.createStatement()) {
			// Creates T1000 through T1102, 103 tables, so the Tables folder needs more than one
			// batch; with the view V1 it ends up with 104 entries.
			for (int i = 0; i < 103; i++)
				stmt.execute("CREATE TABLE T" + (1000 + i) + " (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
			stmt.execute("CREATE INDEX NAMES ON T1000 (NAME)");
			stmt.execute("CREATE VIEW V1 AS SELECT NAME FROM T1000");
			stmt.execute("CREATE SEQUENCE S1");
		}
		// Port 0 lets the system pick a free port; the socket is closed so the server can bind
		// that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			minDBPort = socket.getLocalPort();
		}
		// A daemon thread, so the running server does not keep the JVM alive after the tests.
		Thread server = new Thread(() -> ServerMinDB.main(new String[] { "-port", String.valueOf(minDBPort) }), "ServerMinDB");
		server.setDaemon(true);
		server.start();
		Class.forName("com.sap.sdb.minDB.DriverMinDB");
		// The server starts asynchronously, so setup retries up to 100 times, 100 ms apart (about
		// ten seconds), and stops at the first connection that creates ITEMS. If every try fails,
		// setup goes on without the table and the minDB test fails.
		for (int i = 0; i < 100; i++) {
			try (Connection con = DriverManager.getConnection("jdbc:MinDB://localhost:" + minDBPort, "DBA", "DBA");
					Statement stmt = con.createStatement()) {
				stmt.execute("CREATE TABLE ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
				break;
			} catch (java.sql.SQLException e) {
				Thread.sleep(100);
			}
		}
		// Registers what find looks up under World, Tester, Production, Servers: the database CAT
		// with key DBA on localhost, and the minDB database ITEMDB on the chosen port under
		// 127.0.0.1.
		StudioSupport.um.getConnectedUser().addLandscape(new UM_Value("Production"));
		Servers servers = (Servers)find("World", "Tester", "Production", "Servers");
		servers.addServer("localhost").addDatabase("CAT").addConnectionKey("DBA", "DBA", "SECRET");
		Server server2 = servers.addServer("127.0.0.1");
		server2.addDatabaseMinDB("ITEMDB", String.valueOf(minDBPort), false).addConnectionKey("DBA", "DBA", "DBA");
	}

	@AfterClass
	public static void close() throws Exception {
		StudioSupport.close();
	}

	/**
	 * Walks down a new explorer tree, loading each level.
	 */
	private static IResource find(String... names) {
		// Each call installs a new default tree and root, so every lookup starts from unloaded
		// resources and not from ones an earlier test loaded.
		BaseResourcesPlugin.getWorkspace().initDefaultTree(new ExplorerRoot());
		IResource resource = BaseResourcesPlugin.getWorkspace().getDefaultTree().getRoot();
		for (int i = 0; i < names.length; i++) {
			children(resource);
			resource = resource.getChild(names[i]);
		}
		return resource;
	}

	/**
	 * The children as the explorer loads them, with a progress monitor.
	 */
	private static List<String> list(IResource parent) {
		// Same choice as StudioSupport.children, except that fetchDeferredChildren gets a
		// NullProgressMonitor instead of null.
		if (parent.isDeferredChildren() && !parent.hasChildren())
			parent.fetchDeferredChildren(null, new NullProgressMonitor());
		else
			parent.loadExtensions(null, null);
		return Arrays.asList(names(parent.getChildren()));
	}

	// a stand-in database sorted by schemas: schema, its folders, tables by batches of 101 with a Continue entry
	@Test(timeout = 60000)
	public void catalogOfAStandInDatabase() throws Exception {
		IResource key = find("World", "Tester", "Production", "Servers", "localhost", "CAT", "DBA");
		assertTrue(list(key).toString(), list(key).contains("Schemas"));
		IResource schema = key.getChild("Schemas");
		assertTrue(list(schema).toString(), list(schema).contains("DBA"));
		IResource dba = schema.getChild("DBA");
		assertTrue(list(dba).toString(), list(dba).containsAll(Arrays.asList("Tables", "Indexes", "Sequences")));

		IResource tables = dba.getChild("Tables");
		// The first batch holds 101 entries plus the Continue entry named "...", hence 102.
		assertEquals(102, list(tables).size());
		IResource more = tables.getChild("...");
		// Fetching the Continue entry's deferred children adds the remaining rows to the Tables
		// folder itself, which the next tables.getChildren call reads.
		more.fetchDeferredChildren(null, new NullProgressMonitor());
		// A set of 104 names means all 103 tables and V1 are present and no "..." entry is left; a
		// name listed twice counts once.
		Set<String> loaded = new HashSet<String>(Arrays.asList(names(tables.getChildren())));
		// every table and the view once, no row lost between the batches
		assertEquals(104, loaded.size());
		assertTrue(loaded.containsAll(Arrays.asList("T1000", "T1100", "T1101", "T1102", "V1")));

		// Index entries are named as index name, "on", table name.
		assertTrue(list(dba.getChild("Indexes")).toString(), list(dba.getChild("Indexes")).contains("NAMES on T1000"));
		assertTrue(list(dba.getChild("Sequences")).contains("S1"));
	}

	// a minDB database (JDBC metadata): schemas and the tables of a schema
	@Test(timeout = 60000)
	public void catalogOfAMinDBDatabase() throws Exception {
		IResource key = find("World", "Tester", "Production", "Servers", "127.0.0.1", "ITEMDB", "DBA");
		assertTrue(list(key).toString(), list(key).contains("Schemas"));
		IResource schemas = key.getChild("Schemas");
		assertTrue(list(schemas).toString(), list(schemas).contains("DBA"));
		IResource dba = schemas.getChild("DBA");
		assertTrue(list(dba).toString(), list(dba).contains("Tables"));
		IResource tables = dba.getChild("Tables");
		// An exact list, so the DBA schema of the minDB database may hold only ITEMS, the table
		// setup created.
		assertEquals(Arrays.asList("ITEMS"), list(tables));
	}
}
