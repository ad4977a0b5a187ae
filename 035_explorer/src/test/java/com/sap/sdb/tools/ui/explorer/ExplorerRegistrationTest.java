/*
 * Registers servers and databases in the user management without any explorer widgets. Setup opens
 * the user management with no plug-in classes and creates databases EXA and EXB through DBM
 * commands. The auto-sync test broadcasts an expand event for a server and waits for all jobs. The
 * import tests write XML landscape files and run ParseLandscapeDescFile on them, then check the
 * resulting landscapes, servers, databases and logins. All tests share one user management, and
 * each uses its own landscape names.
 */
package com.sap.sdb.tools.ui.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.ui.explorer.autosync.ServerAutoSync;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Registering servers and databases as the explorer does it, without its widgets: the server
 * auto-sync enumerating the databases through the DBM stand-in, and the landscape description file
 * import (-landscapeDescriptionFile).
 */
public class ExplorerRegistrationTest {

	private static UM_Usermanagement um;

	@BeforeClass
	public static void open() throws Exception {
		um = StudioSupport.open(new Class<?>[0], new String[0]);
		// A DBM session with empty properties creates both databases with the DBM login. It is
		// released before any test runs.
		DBM dbm = new DBM(new Properties());
		dbm.cmd("db_create EXA DBM,DBM");
		dbm.cmd("db_create EXB DBM,DBM");
		dbm.release();
	}

	@AfterClass
	public static void close() {
		// Closes DBMPlugin's database management before closing the user management that setup
		// opened.
		DBMPlugin.getDMManagement().close();
		StudioSupport.close();
	}

	// with auto-sync on, expanding a server registers the databases it has and drops the ones it lost
	@Test(timeout = 60000)
	public void autoSyncFollowsTheServersDatabases() throws Exception {
		UM_Server umServer = um.getConnectedUser().addLandscape(new UM_Value("Synced")).addServer("localhost");
		// GONE is registered but never created, so the sync has to remove it.
		umServer.addDatabase("GONE");
		Server server = new Server(umServer);
		server.getRegistrationPreferences().setAutoSync(true);
		// The ServerAutoSync is created before the event is broadcast and disposed in finally, so
		// it listens only during this test.
		ServerAutoSync autoSync = new ServerAutoSync();
		try {
			// join(null, null) waits for every job of the job manager, so the asserts below see
			// the finished sync.
			BaseResourcesPlugin.getWorkspace().broadcastResourceEvent(server, IResourceEvent.RESOURCE_EVENT_EXPANDED);
			Job.getJobManager().join(null, null);
		} finally {
			autoSync.dispose();
		}
		// GONE must be gone and EXA registered in the user management, and EXB must appear as a
		// child of the resource-tree server.
		assertNull(umServer.getDatabases("GONE").getFirstDatabase());
		assertNotNull(umServer.getDatabases("EXA").getFirstDatabase());
		assertNotNull(server.getChild("EXB"));
	}

	// landscape description files of both formats; importing twice adds nothing twice
	@Test(timeout = 60000)
	public void importLandscapeDescriptionFiles() throws Exception {
		File dbs = write("dbs.xml", "<DBS><Landscapes><Landscape Name=\"Test\"><Servers><Server Name=\"localhost\"><Databases>"
				+ "<Database DatabaseName=\"EXA\"><Logins><Login UserName=\"DBM\" UserPassword=\"DBM\"/></Logins></Database>"
				+ "</Databases></Server></Servers></Landscape></Landscapes></DBS>");
		new ParseLandscapeDescFile(null, null, null, dbs.getPath()).run(new NullProgressMonitor());
		// The same file is imported a second time; the landscape count of 1 below shows that no
		// duplicate was added.
		new ParseLandscapeDescFile(null, null, null, dbs.getPath()).run(new NullProgressMonitor());
		UM_UserConnected user = um.getConnectedUser();
		assertEquals(1, user.getLandscapes("Test").getSize());
		UM_ConnectionKey key = user.getLandscapes("Test").getFirstLandscape().getServers("localhost").getFirstServer()
				.getDatabases("EXA").getFirstDatabase().getConnectionKeys().getFirstConnectionKey();
		// The Login element's UserName and UserPassword become the key's basic name and password.
		assertEquals("DBM", key.getBasicName());
		assertEquals("DBM", key.getUserPassword());

		// In the DBM format, databases with their logins sit under Configuration/Servers, and a
		// Tree of nested Nodes holds items named server:database.
		File dbm = write("dbm.xml", "<DBM><Configuration><Servers><Server Name=\"localhost\"><Databases>"
				+ "<Database Databasename=\"EXB\" Username=\"CONTROL\" Password=\"SECRET\"/></Databases></Server></Servers>"
				+ "<Tree><Node Name=\"Prod\"><Node Name=\"Backup\"/><Item Name=\"localhost:EXB\"/></Node></Tree></Configuration></DBM>");
		new ParseLandscapeDescFile(null, null, null, dbm.getPath()).run(new NullProgressMonitor());
		// The servers section yields a landscape named Imported Landscape, and the nested nodes
		// Prod and Backup yield a landscape named Prod_Backup.
		assertNotNull(user.getLandscapes("Imported Landscape").getFirstLandscape().getServers("localhost").getFirstServer());
		assertNotNull(user.getLandscapes("Prod_Backup").getFirstLandscape());
		key = user.getLandscapes("Prod").getFirstLandscape().getServers("localhost").getFirstServer()
				.getDatabases("EXB").getFirstDatabase().getConnectionKeys("CONTROL").getFirstConnectionKey();
		// The tree item carries no password, so this one must come from the Database element under
		// Servers.
		assertEquals("SECRET", key.getUserPassword());
	}

	// a landscape file with a comment before its root, and a tree item that names only a server
	@Test(timeout = 60000)
	public void importLandscapeDescriptionFilesWithCommentAndServerOnlyItem() throws Exception {
		// The comment placed before the root element must not stop the DBS file from being read.
		File dbs = write("dbs-comment.xml", "<!-- exported --><DBS><Landscapes><Landscape Name=\"Commented\"><Servers><Server Name=\"localhost\"><Databases>"
				+ "<Database DatabaseName=\"EXA\"/></Databases></Server></Servers></Landscape></Landscapes></DBS>");
		new ParseLandscapeDescFile(null, null, null, dbs.getPath()).run(new NullProgressMonitor());
		UM_UserConnected user = um.getConnectedUser();
		assertNotNull(user.getLandscapes("Commented").getFirstLandscape());

		// The first item names only a server, and the second item adds EXB to that server.
		File dbm = write("dbm-item.xml", "<DBM><Configuration><Tree><Node Name=\"Items\"><Item Name=\"localhost\"/>"
				+ "<Item Name=\"localhost:EXB\"/></Node></Tree></Configuration></DBM>");
		new ParseLandscapeDescFile(null, null, null, dbm.getPath()).run(new NullProgressMonitor());
		UM_Server server = user.getLandscapes("Items").getFirstLandscape().getServers("localhost").getFirstServer();
		assertNotNull(server.getDatabases("EXB").getFirstDatabase());
		// EXB is the server's only database, so the server-only item added none of its own.
		assertEquals(1, server.getDatabases().getSize());
	}

	/**
	 * Writes the text into StudioSupport.dir in the platform's default encoding, replacing any
	 * earlier file of that name.
	 */
	private static File write(String name, String text) throws Exception {
		File file = new File(StudioSupport.dir, name);
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
		return file;
	}
}
