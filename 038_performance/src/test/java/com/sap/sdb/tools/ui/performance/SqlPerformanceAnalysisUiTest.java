/*
 * Builds one shared setup for the SQL performance analysis, then checks permissions, monitoring
 * and stored layout against it. open runs once: it opens user management, creates the database PAT
 * through DBM, registers two connection keys under a landscape and fills a 20-row table. find
 * resolves explorer nodes by name path, and the tests share the static um, plugin and key that
 * open sets. The permission is granted only by the first test, on the shared connected user, so it
 * stays granted for whichever tests run after it.
 */
package com.sap.sdb.tools.ui.performance;

import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.children;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.explorer.ExplorerRoot;
import com.sap.sdb.tools.resources.performance.PaResLog;
import com.sap.sdb.tools.resources.performance.PerformanceAnalysisFactory;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.performance.actions.ActionFilter;
import com.sap.sdb.tools.ui.performance.sql.SqlPaEditorInput;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL performance analysis as the plug-in opens it on a login of the explorer tree: the popup
 * entry's action filter, the analysis and editor input made as OpenSqlPaAction makes them, and
 * monitoring switched as the editor's monitoring dialog switches it, on a database of the DBM stand-in.
 */
public class SqlPerformanceAnalysisUiTest {

	/**
	 * Prefix of the action filter attributes; the tests append "visibility" or "enablement" to
	 * form the full attribute name.
	 */
	private static final String FILTER = "com.sap.sdb.tools.ui.performance.actionfilter.permission.sqlpa.";
	private static final String EDITOR_ID = "com.sap.sdb.tools.analysis.performance.sql.SqlPerformanceAnalysisEditor";
	/**
	 * Matched by exact text against each bottleneck candidate's complete statement, so the
	 * prepared text and this constant must stay identical.
	 */
	private static final String ORDERS = "SELECT ID, ITEM FROM PA_ORDERS WHERE ITEM = ?";

	/**
	 * Returned by StudioSupport.open; later used to add the landscape and to grant permissions to
	 * the connected user.
	 */
	private static UM_Usermanagement um;
	private static Activator plugin;
	/**
	 * The DBA login of PAT, looked up only after both connection keys exist.
	 */
	private static IConnectionKey key;

	@BeforeClass
	public static void open() throws Exception {
		// The plugin classes and bundle IDs given here are the ones whose resources the explorer
		// tree and user management need.
		um = StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID });
		// Each analysis layer logs through its own static logger, so all three are set before any
		// analysis code runs.
		PaDbaLog.setLogger(new SdbLogger());
		PaMdlSqlLog.setLogger(new SdbLogger());
		PaResLog.setLogger(new SdbLogger());
		// Used for the permission check and the per-user property store.
		plugin = new Activator();
		// the filter definitions the model bundle ships at its root
		File filters = new File(StudioSupport.dir, "predefinedFilters.xml");
		// Files.copy without options throws if the target already exists, so this copy works only
		// because open runs once per class.
		try (InputStream in = PaMdlSqlLog.class.getResourceAsStream("/predefinedFilters.xml")) {
			Files.copy(in, filters.toPath());
		}
		// The model plugin reads its predefined filters from this path instead of its bundle root.
		com.sap.sdb.tools.analysis.performance.model.sql.Activator.PREDEFINED_FILTERS_LOCATION = filters.getPath();

		// Creates PAT with the DBM operator, puts it in admin state, activates it with the DBA
		// user, then releases the DBM session.
		DBM dbm = new DBM(new Properties());
		dbm.cmd("db_create PAT DBM,DBM");
		dbm.cmd("db_admin");
		dbm.cmd("db_activate DBA,SECRET");
		dbm.release();
		// find's path goes through "Production", so the landscape must exist before the server is
		// added.
		um.getConnectedUser().addLandscape(new UM_Value("Production"));
		DatabaseCommon database = ((Servers)find("World", "Tester", "Production", "Servers")).addServer("localhost").addDatabase("PAT");
		database.addConnectionKey("DBA", "DBA", "SECRET");
		database.addConnectionKey("DBM", "DBM", "DBM");
		// Path is user, landscape, server list, server, database, key name.
		key = (IConnectionKey)find("World", "Tester", "Production", "Servers", "localhost", "PAT", "DBA");

		// Every getConnection is paired with putConnection in a finally block, so the connection
		// goes back even if a statement fails.
		UM_SessionSQL session = database.getDatabase().getSessionSQL(key.getConnectionKey());
		try {
			session.getConnection().createStatement().execute("CREATE TABLE PA_ORDERS (ID INTEGER PRIMARY KEY, ITEM VARCHAR(20))");
			for (int i = 1; i <= 20; i++)
				session.getConnection().createStatement().execute("INSERT INTO PA_ORDERS VALUES (" + i + ", 'ITEM" + (i % 2) + "')");
		} finally {
			session.putConnection();
		}
	}

	@AfterClass
	public static void close() {
		// The DM management is closed before the studio support it was opened under.
		DBMPlugin.getDMManagement().close();
		StudioSupport.close();
	}

	private static IResource find(String... names) {
		// The default tree is rebuilt on every call, so nodes added since the last lookup (the
		// server, database and keys) are present.
		BaseResourcesPlugin.getWorkspace().initDefaultTree(new ExplorerRoot());
		IResource resource = BaseResourcesPlugin.getWorkspace().getDefaultTree().getRoot();
		for (int i = 0; i < names.length; i++) {
			// Children are loaded before each getChild, because a node's children are not read
			// until asked for.
			children(resource);
			resource = resource.getChild(names[i]);
		}
		return resource;
	}

	// the entry in the login's menu is shown to users with the "SQL Performance Analysis" permission,
	// the same permission the plug-in checks before it opens the editor
	@Test(timeout = 60000)
	public void entryShownWithThePermissionTheEditorChecks() throws Exception {
		ActionFilter filter = new ActionFilter();
		// No permission has been granted yet, so both the menu entry and the plugin's own check
		// refuse.
		assertFalse(filter.testAttribute(key, FILTER + "visibility", "true"));
		assertFalse(plugin.validate());

		// The permission is created in user management and then attached to the connected user;
		// both checks then pass.
		um.getConnectedUser().addPermission(um.addPermission("SQL Performance Analysis", ""));
		assertTrue(filter.testAttribute(key, FILTER + "visibility", "true"));
		assertTrue(plugin.validate());
		assertTrue(filter.testAttribute(key, FILTER + "enablement", "true"));
	}

	// monitoring on, the monitored statement among the bottleneck candidates, monitoring off
	@Test(timeout = 60000)
	public void monitoringOnTheAnalysisTheEditorOpens() throws Exception {
		// The runnable fetches the DM database of the key's MaxDB database synchronously;
		// getDMDatabase is read only after run returns.
		GetDMDatabaseRunnableWithProgress runnable = new GetDMDatabaseRunnableWithProgress(
				(UM_DatabaseMaxDB)((IDatabaseMaxDB)key.getDatabase()).getDatabase());
		runnable.run(new NullProgressMonitor());
		ISqlPerformanceAnalysis analysis = PerformanceAnalysisFactory.getSqlPerformanceAnalysis("SQL Performance Analysis", key,
				key.getDatabase(), ((IDatabaseMaxDB)key.getDatabase()).getDatabaseMaxDB(), key.getConnectionKey(), runnable.getDMDatabase());
		SqlPaEditorInput input = new SqlPaEditorInput(EDITOR_ID, analysis);
		// The analysis is taken back from the editor input, so the test works on the same object
		// the editor would receive.
		analysis = input.getSqlPerformanceAnalysis();

		// Monitoring must be on before the statements run, otherwise they are not counted.
		analysis.startMonitoring();
		assertTrue(analysis.isMonitoringRunning());
		try {
			UM_SessionSQL session = key.getDatabase().getDatabase().getSessionSQL(key.getConnectionKey());
			try {
				Connection con = session.getConnection();
				PreparedStatement stmt = con.prepareStatement(ORDERS);
				// Three executions of the same prepared statement, each reading all 10 matching
				// rows, give the call count of 3 checked below.
				for (int i = 0; i < 3; i++) {
					stmt.setString(1, "ITEM1");
					ResultSet rs = stmt.executeQuery();
					while (rs.next())
						;
					rs.close();
				}
			} finally {
				session.putConnection();
			}
			// The analysis is started after the statements so their counts are already collected.
			analysis.start();
			ICumulativeSqlStatement found = null;
			IBottleneckCandidates candidates = analysis.getBottleneckCandidates();
			// Every candidate is visited; if none has ORDERS as its text, found stays null and the
			// getCallCount line fails the test.
			while (candidates.hasNext()) {
				ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)candidates.next();
				if (candidate.getCompleteStatement().equals(ORDERS))
					found = candidate;
			}
			assertEquals(3, found.getCallCount());
		} finally {
			// Both stops sit in finally, so monitoring is switched off even when an assertion
			// fails.
			analysis.stop();
			analysis.stopMonitoring();
		}
		assertFalse(analysis.isMonitoringRunning());
	}

	// the result table's layout is kept per user
	@Test(timeout = 60000)
	public void resultTableLayoutKeptPerUser() throws Exception {
		// Empty before any save; this is the only test that stores this property.
		assertEquals("", plugin.loadProperty(Activator.UM_PROP_SQL_PA_RESULT_COL_ORDER));
		// The value is a comma-separated column order, here third column first, then first, then
		// second.
		plugin.saveProperty(Activator.UM_PROP_SQL_PA_RESULT_COL_ORDER, "2,0,1");
		assertEquals("2,0,1", plugin.loadProperty(Activator.UM_PROP_SQL_PA_RESULT_COL_ORDER));
	}
}
