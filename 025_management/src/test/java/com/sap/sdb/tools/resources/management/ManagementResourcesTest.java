/*
 * Checks the management items the explorer shows below logins of database DMT. Setup creates and
 * activates DMT through DBM commands and registers it with a DBM key and a GUEST key. The tests
 * cover which logins get the items, the Diagnosis Files and Server Information folders, the
 * databases root of the landscape, and the command line history. Each lookup walks a new explorer
 * tree through find, so resources loaded by one test are not reused by the next.
 */
package com.sap.sdb.tools.resources.management;

import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.children;
import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.analysis.trace.model.TraceModelPlugin;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.reader.plaintext.PlaintextTraceReader;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.explorer.ExplorerRoot;
import com.sap.sdb.tools.resources.management.internal.CommandLineHistory;
import com.sap.sdb.tools.resources.management.internal.DatabasesRoot;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IElementCollector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The management resources below a login of a database the DBM stand-in manages, in the explorer
 * tree with the resource extensions of this plug-in's plugin.xml.
 */
public class ManagementResourcesTest {

	private static UM_Usermanagement um;
	private static UM_Landscape landscape;
	private static DatabaseCommon database;

	@BeforeClass
	public static void open() throws Exception {
		// Classes and ids pair up by index; the trace model and plain-text reader plug-ins are
		// included because a diagnosis file is opened as a structured trace.
		um = StudioSupport.open(
				new Class<?>[] { BaseResourcesPlugin.class, World.class, ManagementResourcesPlugin.class, TraceModelPlugin.class, PlaintextTraceReader.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID, ManagementResourcesPlugin.PLUGIN_ID,
						"com.sap.sdb.tools.analysis.trace.model", "com.sap.sdb.tools.analysis.trace.reader.plaintext" });
		// One DBM session creates DMT, brings it to admin state and activates it, then releases
		// the session before the user management is filled.
		DBM dbm = new DBM(new Properties());
		dbm.cmd("db_create DMT DBM,DBM");
		dbm.cmd("db_admin");
		dbm.cmd("db_activate DBA,SECRET");
		dbm.release();
		// landscape is kept for the databases root test, and database for the history tests, which
		// store their history with this database.
		landscape = um.getConnectedUser().addLandscape(new UM_Value("Production"));
		Servers servers = (Servers)find("World", "Tester", "Production", "Servers");
		database = servers.addServer("localhost").addDatabase("DMT");
		database.addConnectionKey("DBM", "DBM", "DBM");
		database.addConnectionKey("GUEST", "GUEST", "GUEST");
	}

	@AfterClass
	public static void close() {
		// Closes the DBM plug-in's management first, while the temporary directory that
		// StudioSupport.close deletes still exists.
		DBMPlugin.getDMManagement().close();
		StudioSupport.close();
	}

	/**
	 * Walks down a new explorer tree, loading each level.
	 */
	private static IResource find(String... names) {
		BaseResourcesPlugin.getWorkspace().initDefaultTree(new ExplorerRoot());
		IResource resource = BaseResourcesPlugin.getWorkspace().getDefaultTree().getRoot();
		for (int i = 0; i < names.length; i++) {
			children(resource);
			resource = resource.getChild(names[i]);
		}
		return resource;
	}

	/**
	 * Every login lies on the same path and differs only in the key name at the end.
	 */
	private static IResource login(String name) {
		return find("World", "Tester", "Production", "Servers", "localhost", "DMT", name);
	}

	// a DBM login shows the management items of its database; a login the DBM refuses shows none
	@Test(timeout = 60000)
	public void managementItemsOnlyBelowADbmLogin() throws Exception {
		IResource key = login("DBM");
		List<String> items = Arrays.asList(names(children(key)));
		// containsAll instead of equality, so other items below the key do not break the test.
		assertTrue(items.toString(), items.containsAll(Arrays.asList("Diagnosis Files", "Server Information", "Database Analyzer")));
		IAnalyzer analyzer = (IAnalyzer)key.getChild("Database Analyzer");
		assertEquals("DMT", analyzer.getDMDatabase().getDatabaseName());
		// assertSame shows getDMAnalyzer returns the database's own analyzer object, not a new
		// one.
		assertSame(analyzer.getDMAnalyzer(), analyzer.getDMDatabase().getAnalyzer());
		assertNotNull(analyzer.getDMAnalyzerLogItems());

		// The GUEST key is the login the DBM refuses, so none of the management folders appear
		// below it.
		assertFalse(Arrays.asList(names(children(login("GUEST")))).contains("Diagnosis Files"));
	}

	// diagnosis files and server infos listed, a diagnosis file opened as a trace
	@Test(timeout = 60000)
	public void diagnosisFilesAndServerInfos() throws Exception {
		IResource key = login("DBM");
		children(key);
		IDiagnosisFiles files = (IDiagnosisFiles)key.getChild("Diagnosis Files");
		// refreshSync fills the file list before getChild looks for Database Messages.
		files.refreshSync();
		IDiagnosisFile knldiag = (IDiagnosisFile)files.getChild("Database Messages");
		assertEquals("ASCII", knldiag.getDetailsValue(IDiagnosisFile.DETAIL_ID_TYPE));
		// The trace is closed before the loop deletes the files in the working directory whose
		// names start with localhost-DMT-, so no such file stays after the test.
		IStructuredTrace trace = knldiag.getTMStructuredTrace(null);
		assertNotNull(trace);
		trace.close();
		for (File copy : new File(".").listFiles((dir, name) -> name.startsWith("localhost-DMT-")))
			copy.delete();

		IServerInfos infos = (IServerInfos)key.getChild("Server Information");
		// refresh only schedules work, so the test joins all jobs and then polls for the Pending
		// entry to go before comparing names.
		infos.refresh();
		Job.getJobManager().join(null, null);
		// join can return before the job's own done listener has filled the folder
		while (Arrays.stream(names(infos.getChildren())).anyMatch(name -> name.startsWith("Pending")))
			Thread.sleep(20);
		// Exact order: the folder must list exactly these four entries in this order once loading
		// is done.
		assertArrayEquals(new String[] { "PARAMS", "STATE", "VERSIONS", "VOLUMES" }, names(infos.getChildren()));
		assertEquals("State of the database", ((IServerInfo)infos.getChild("STATE")).getDetailsValue(IServerInfo.DETAIL_ID_DESCRIPTION));
	}

	// the folders' entries are their deferred children, fetched while the tree shows its pending item
	@Test(timeout = 60000)
	public void diagnosisFilesAndServerInfosAreDeferredChildren() throws Exception {
		// Unlike the test above, there is no refresh: children fetches deferred children
		// synchronously while a folder has none, so both folders fill on first read.
		IResource key = login("DBM");
		children(key);
		assertArrayEquals(new String[] { "PARAMS", "STATE", "VERSIONS", "VOLUMES" }, names(children(key.getChild("Server Information"))));
		assertTrue(Arrays.asList(names(children(key.getChild("Diagnosis Files")))).contains("Database Messages"));
	}

	// the databases view lists the MaxDB databases of the landscape
	@Test(timeout = 60000)
	public void databasesRootListsTheLandscapeDatabases() throws Exception {
		final List<Object> databases = new ArrayList<Object>();
		// The collector gathers elements added one by one or as arrays, done does nothing, and the
		// monitor passed is null.
		new DatabasesRoot(landscape).fetchDeferredChildren(new IElementCollector() {
			public void add(Object element, IProgressMonitor monitor) {
				databases.add(element);
			}
			public void add(Object[] elements, IProgressMonitor monitor) {
				databases.addAll(Arrays.asList(elements));
			}
			public void done() {
			}
		}, null);
		// DMT is the only database registered in the landscape, so exactly one entry comes back.
		assertEquals(1, databases.size());
		assertEquals("DMT", ((IDatabasesDatabase)databases.get(0)).getUMDatabase().getName());
	}

	// command line page: a repeated command keeps the cursor on the last entry
	@Test(timeout = 60000)
	public void nextAfterARepeatedCommandStaysOnTheLastEntry() {
		// With a null database, the history only keeps entries in memory, which is enough to test
		// navigation.
		CommandLineHistory history = new CommandLineHistory(null);
		history.addEntry("db_state");
		history.addEntry("db_state");
		// After a repeated command, getNext stays on the last entry instead of moving past it.
		assertEquals("db_state", history.getNext());
	}

	// command line page: the history is kept in the user management; a repeated command is kept once
	@Test(timeout = 60000)
	public void commandLineHistoryIsSavedAndLoaded() throws Exception {
		CommandLineHistory history = new CommandLineHistory(database.getDatabase());
		history.addEntry("db_state");
		history.addEntry("show state");
		history.addEntry("show state");
		history.save();
		// save clears the dirty flag.
		assertFalse(history.isDirty());

		// A new history on the same database reads back what was saved; the repeated "show state"
		// is stored once, giving two values.
		CommandLineHistory loaded = new CommandLineHistory(database.getDatabase());
		loaded.load();
		assertEquals(Arrays.asList("db_state", "show state"), new ArrayList<Object>(loaded.getValues()));
		assertEquals("show state", loaded.getLast());
		assertEquals("db_state", loaded.getPrevious());
		// A second getPrevious still returns "db_state": the cursor stops at the first entry
		// rather than wrapping to the last.
		assertEquals("db_state", loaded.getPrevious());
	}
}
