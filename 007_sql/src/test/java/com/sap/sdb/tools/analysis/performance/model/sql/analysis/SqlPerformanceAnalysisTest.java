/*
 * Runs the SQL performance analysis against a database created for the test. Class setup builds a
 * UM database from um.properties, registers a landscape with SQL and DBM connection keys, fills a
 * 50-row table and creates one analysis that all tests share; class teardown stops it and drops
 * the database. Because the analysis is shared, each test resets and starts monitoring or detail
 * collection itself and stops them in finally. It then runs the prepared ORDERS query a known
 * number of times and finds that query's cumulative entry among the bottleneck candidates.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.model.sql.Activator;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IStatementParameter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.FilterRegistry;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.databasemanagement.DM_Factory;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The SQL performance analysis jobs on the database server stand-in, as the analysis editor drives them:
 * the UM database is made through the dbmcli stand-in, the analysis watches it with an SQL connection key,
 * its DBM side comes from the database management model with a DBM key.
 */
public class SqlPerformanceAnalysisTest {

	/**
	 * Prefix of the predefined filter IDs; "cumulatedRuntime" and "runtime" are appended to look
	 * up filters.
	 */
	private static final String ID = "com.sap.sdb.tools.analysis.performance.model.sql.filter.";
	/**
	 * ITEM values cycle through ITEM0..ITEM4 over IDs 1..50, so each value matches 10 rows; for
	 * example ITEM2 matches IDs 2, 7, ..., 47.
	 */
	private static final String ORDERS = "SELECT ID, ITEM FROM PA_ORDERS WHERE ITEM = ?";

	@Rule public Timeout timeout = Timeout.seconds(60);

	private static UM_Usermanagement um;
	private static UM_Configuration config;
	private static UM_DatabaseMaxDB database;
	private static UM_ConnectionKey sqlKey;
	private static IDM_Database dmDatabase;
	private static IAnalysis analysis;

	@BeforeClass
	public static void watchDatabase() throws Exception {
		PaDbaLog.setLogger(new SdbLogger());
		PaMdlSqlLog.setLogger(new SdbLogger());
		// Must be set before loadPredefinedFilters at 474, which reads this file.
		Activator.PREDEFINED_FILTERS_LOCATION = new File("src/main/resources/predefinedFilters.xml").getAbsolutePath();
		// Empties the directory named by sdb.standin.root so data from an earlier run cannot clash
		// with createUMDB.
		deleteTree(new File(System.getProperty("sdb.standin.root")));
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(Level.WARNING);
		SdbLogging logging = SdbLogging.createInstance(handler);
		um = new UM_Usermanagement(logging, "src/test/resources/um.properties");
		config = um.getCurrentConfiguration();
		um.getUMDBManagement().createUMDB(config);
		database = um.connectUser().addLandscape(new UM_Value("Analysis")).addServer("localhost").addDatabase(config.getDatabaseName());
		sqlKey = database.addConnectionKey("SQL");
		// The SQL key uses the configured user, and the DBM key below uses user DBM with the same
		// password.
		sqlKey.setConnectionParameter(config.getUserName(), config.getUserPassword());
		UM_ConnectionKey dbmKey = database.addConnectionKey("DBM");
		dbmKey.setConnectionParameter("DBM", config.getUserPassword());
		// The database management side of the same database, reached through the DBM key.
		dmDatabase = DM_Factory.getDatabaseManagement(um, logging).getDatabase(database, dbmKey);

		run("CREATE TABLE PA_ORDERS (ID INTEGER PRIMARY KEY, ITEM VARCHAR(20))");
		for (int i = 1; i <= 50; i++)
			run("INSERT INTO PA_ORDERS VALUES (" + i + ", 'ITEM" + (i % 5) + "')");

		FilterRegistry.getInstance().loadPredefinedFilters();
		// Created only after the table exists and the filters are loaded, and shared by every
		// test.
		analysis = AnalysisFactory.getAnalysis(dmDatabase, database, sqlKey);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		// Stopping is attempted first, but the database is dropped and the directory cleared in
		// finally even if stopping throws.
		try {
			analysis.stopMonitoring();
			analysis.stopDetailCollection();
			analysis.release();
		} finally {
			um.getUMDBManagement().dropUMDB(config);
			deleteTree(new File(System.getProperty("sdb.standin.root")));
		}
	}

	private static void deleteTree(File file) {
		// listFiles gives null for a file or a missing path, which ends the recursion; delete
		// results are ignored.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}

	private static void run(String sql) throws Exception {
		// The connection is checked out of the session and returned in finally, even when the
		// statement fails.
		UM_SessionSQL session = database.getSessionSQL(sqlKey);
		try {
			session.getConnection().createStatement().execute(sql);
		} finally {
			session.putConnection();
		}
	}

	/** The application's statement, executed as often as asked with the given item. */
	private static void orders(String item, int times) throws Exception {
		UM_SessionSQL session = database.getSessionSQL(sqlKey);
		try {
			Connection con = session.getConnection();
			PreparedStatement stmt = con.prepareStatement(ORDERS);
			// One prepared statement is re-executed, so the analysis sees a single statement text
			// whose call count equals times; every row is fetched before closing the result set.
			for (int i = 0; i < times; i++) {
				stmt.setString(1, item);
				ResultSet rs = stmt.executeQuery();
				while (rs.next())
					;
				rs.close();
			}
		} finally {
			session.putConnection();
		}
	}

	/**
	 * Consumes the candidate iterator and returns the first statement whose shortened text names
	 * PA_ORDERS WHERE, or null when none is left; the filter check at 570 relies on that null.
	 */
	private static ICumulativeSqlStatement find(IBottleneckCandidates candidates) throws Exception {
		while (candidates.hasNext()) {
			ICumulativeSqlStatement candidate = (ICumulativeSqlStatement) candidates.next();
			if (candidate.getShortenedStatement().contains("PA_ORDERS WHERE"))
				return candidate;
		}
		return null;
	}

	// monitoring on and off
	@Test
	public void monitoringAndDetailCollectionOnAndOff() throws Exception {
		analysis.startDetailCollection();
		analysis.startMonitoring();
		assertTrue(analysis.isMonitoringRunning());
		assertTrue(analysis.isMonitoringCountingRunning());
		assertTrue(analysis.isDetailCollectionRunning());
		assertTrue(analysis.isDetailCollectionDataOn());

		// Stops only counting; monitoring itself keeps running, as the next two asserts show.
		analysis.stopCounting();
		assertTrue(analysis.isMonitoringRunning());
		assertFalse(analysis.isMonitoringCountingRunning());
		analysis.stopMonitoring();
		analysis.stopDetailCollection();
		assertFalse(analysis.isMonitoringRunning());
		assertFalse(analysis.isDetailCollectionRunning());
	}

	// bottleneck candidates, filtered
	@Test
	public void bottleneckCandidatesOfTheMonitoredStatements() throws Exception {
		// Resetting first makes the call count hold only this test's three executions.
		analysis.resetMonitoring();
		analysis.startMonitoring();
		orders("ITEM1", 3);
		// Here the query runs before start(), so the three calls are recorded by monitoring alone.
		analysis.start();
		try {
			ICumulativeSqlStatement candidate = find(analysis.getBottleneckCandidates());
			assertNotNull(candidate);
			assertEquals(3, candidate.getCallCount());
			assertEquals(ORDERS, candidate.getCompleteStatement());
			assertTrue(candidate.getRowsRead() >= candidate.getRowsQualified());

			// no statement runs 1000 s in all
			IFilter cumulatedRuntime = FilterRegistry.getInstance().getFilterByID(ID + "cumulatedRuntime");
			cumulatedRuntime.setFilterValue("1000");
			analysis.addFilter(cumulatedRuntime);
			assertNull(find(analysis.getBottleneckCandidates()));
			analysis.removeFilter(cumulatedRuntime);
		} finally {
			analysis.stop();
			analysis.stopMonitoring();
		}
	}

	// details of a statement, its text with the parameters put in (the text the explain view explains)
	@Test
	public void singleExecutionsWithParameters() throws Exception {
		analysis.resetMonitoring();
		analysis.resetDetailCollection();
		// as the editor's start button: detail collection (with parameter values), then monitoring
		analysis.startDetailCollection();
		analysis.startMonitoring();
		IFilter runtime = FilterRegistry.getInstance().getFilterByID(ID + "runtime");
		// A runtime filter value of 0 lets every execution through into the detail data.
		runtime.setFilterValue("0");
		analysis.addFilter(runtime);
		analysis.start();
		try {
			orders("ITEM2", 2);
			ICumulativeSqlStatement candidate = find(analysis.getBottleneckCandidates());
			assertNotNull(candidate);
			IBottleneckCandidates executions = analysis.getDetailAnalysis().getSingleExecutions(candidate);
			// Two executions from orders("ITEM2", 2), each qualifying the 10 ITEM2 rows checked
			// next.
			assertEquals(2, executions.size());
			ISingleSqlStatement execution = (ISingleSqlStatement) executions.next();
			assertEquals(10, execution.getRowsQualified());
			assertEquals(ORDERS, execution.getCompleteStatementString());
			IStatementParameter[] params = execution.getStatementParameters();
			assertEquals(1, params.length);
			assertEquals("ITEM2", params[0].getValue());
			// The parameter value is put into the text in quotes in place of the question mark.
			assertEquals("SELECT ID, ITEM FROM PA_ORDERS WHERE ITEM = 'ITEM2'", execution.getCompleteStatementStringWithParams());
		} finally {
			// Removed in finally so the shared analysis carries no filter into other tests.
			analysis.removeFilter(runtime);
			analysis.stop();
			analysis.stopMonitoring();
			analysis.stopDetailCollection();
		}
	}
}
