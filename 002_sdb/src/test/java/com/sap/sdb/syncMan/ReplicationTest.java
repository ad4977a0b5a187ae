/*
 * Runs sync-manager replication end to end: SYNCM is the master and SYNCC the client, and a second
 * case uses an embedded minDB client. setUp activates both databases, creates user APP and table
 * APP.ITEMS on each, installs a silent SQLBuilder log writer and opens a design connection on
 * SYNCM and a client connection on SYNCC. Each test first calls design to store one unit in the
 * design tables, then installs it, makes changes as APP and checks the client side. runService
 * runs one SyncService pass on its own thread and then destroys the singletons that pass leaves
 * behind, so a second pass in the same JVM starts from scratch.
 */
package com.sap.sdb.syncMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.programmargs.Convert;
import com.sap.sdb.msgServer.TestServer;
import com.sap.sdb.syncMan.consumption.ConsumptionManager;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.SyncTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.tool.ConMessageServer;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.ILogWriter;
import com.sap.sdb.syncMan.util.SQLBuilder;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Master to client: a unit design made through DesignSQLLayer on stand-in databases, installed
 * on both (shadow tables and triggers); rows inserted, updated and deleted on the master are
 * captured by the master's SyncService and applied by the client's. A minDB client unit's triggers
 * record local changes, not those of the replication user.
 */
public class ReplicationTest {
	/**
	 * Message server created fresh in each setUp; its JNDI and message ports go into every
	 * SyncService command line and into the ConMessageServer login that creates the destinations.
	 */
	private TestServer m_server;
	/**
	 * Design connection to SYNCM, opened with true where m_client passes false; every
	 * DesignSQLLayer call reads and writes the design through it, and SYNCM is also the master
	 * participant's database.
	 */
	private ConDataBase m_design;
	private ConDataBase m_client;

	@Before
	public void setUp() throws Exception {
		m_server = new TestServer("syncreplicate");
		StandInRoot.activateDatabase("SYNCM", "DBA", "SECRET");
		StandInRoot.activateDatabase("SYNCC", "DBA", "SECRET");
		String[] dbs = {"SYNCM", "SYNCC"};
		// Master and client get the same APP user and APP.ITEMS table, so a row captured on SYNCM
		// has matching columns to land in on SYNCC.
		for (int i = 0; i < dbs.length; i++) {
			Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/" + dbs[i], "DBA", "SECRET");
			Statement stmt = con.createStatement();
			stmt.execute("CREATE USER APP PASSWORD APP DBA");
			stmt.execute("CREATE TABLE APP.ITEMS (ID INTEGER PRIMARY KEY, QTY INTEGER)");
			con.close();
		}
		// SQLBuilder is a process-wide instance; this writer drops every message, errors included,
		// and tearDown destroys the instance so the next setUp can create it again.
		SQLBuilder.createInstance(new ILogWriter() {
			public void write(String text, boolean isError) {
			}
		});
		m_design = new ConDataBase(null, null, "com.sap.dbtech.jdbc.DriverSapDB", true, true);
		m_design.connect("localhost", "SYNCM", "DBA", "SECRET", false);
		m_client = new ConDataBase(null, null, "com.sap.dbtech.jdbc.DriverSapDB", false, true);
		m_client.connect("localhost", "SYNCC", "DBA", "SECRET", false);
	}

	@After
	public void tearDown() throws Exception {
		// Connections close before their databases are dropped, and the message server goes only
		// after both.
		m_client.disconnect();
		m_design.disconnect();
		StandInRoot.dropDatabase("SYNCM");
		StandInRoot.dropDatabase("SYNCC");
		m_server.delete();
		SQLBuilder.destroyInstance();
	}

	/**
	 * Runs one SyncService pass: main gets the command line below on its own thread, and the join
	 * waits at most 30 s. With -timeout 3 the service is expected to stop by itself, so a thread
	 * still alive after the join fails the test. A free admin port is fetched on each call.
	 */
	private void runService(String db, String mode) throws Exception {
		final String[] args = {"-database_host", "localhost", "-database_name", db, "-database_user", "DBA", "-database_password", "SECRET",
			"-msgserver_jndi_port", String.valueOf(m_server.jndiPort), "-msgserver_msg_port", String.valueOf(m_server.msgPort),
			"-sync_admin_port", String.valueOf(TestServer.freePort()), mode, "-nofailover", "-timeout", "3"};
		Thread service = new Thread() {
			public void run() {
				SyncService.main(args);
			}
		};
		service.start();
		service.join(30000);
		assertEquals(false, service.isAlive());
		// Threads stop first, then the consumption manager, thread manager and connection pool
		// singletons are destroyed, so the second runService call in a test finds none of them
		// left from the first.
		SyncManThreadManager.stopAllThreads();
		ConsumptionManager.destroyInstance();
		SyncManThreadManager.destroyInstance();
		ConnectionPool.destroyInstance();
	}

	/** Design 100: master unit 100 on SYNCM, client unit 101, APP.ITEMS replicated with all its column groups. */
	private void design(String clientHost, String clientDb, String clientPassword) throws Exception {
		int version = SyncManMessage.getMessageVersion();
		DesignSQLLayer.insertRepTable(m_design, "APP", "ITEMS");
		// The table is read back by host, database, schema and name to get the object
		// tableForReplication needs, with its column groups loaded.
		ReplicationDesignTable repTable = DesignSQLLayer.selectRepTable(m_design, "localhost", "SYNCM", "APP", "ITEMS");
		repTable.loadColumnGroups(m_design);
		// Unit 100 on SYNCM is the master; APP.ITEMS is tied to it before client unit 101 is
		// inserted with true as third argument and the caller's host, database and password.
		DesignSQLLayer.insertParticipant(m_design, new Participant(100, 100, "MASTER", 2, "localhost", "SYNCM", "DBA", "SECRET", true, false), false, version);
		DesignSQLLayer.tableForReplication(m_design, 100, repTable);
		DesignSQLLayer.insertParticipant(m_design, new Participant(100, 101, "CLIENT", 2, clientHost, clientDb, "DBA", clientPassword, false, false), true, version);
		// get(0) is taken as APP.ITEMS in both units, the only table of this design; every group
		// except the key group is marked for replication and written back per unit.
		for (long unit = 100; unit <= 101; unit++) {
			// all column groups replicated, as checked in the unit table editor (the key group is not editable there)
			UnitDesignTable table = (UnitDesignTable) DesignSQLLayer.selectUnitTables(m_design, 100, unit).get(0);
			table.loadColumnGroups(m_design);
			for (int i = 0; i < table.getColumnGroups().size(); i++) {
				ColumnGroup group = (ColumnGroup) table.getColumnGroups().get(i);
				if (group.getColumnGroupID() == SyncTable.CONST_KEY_GROUP_ID) continue;
				group.setForReplication(Boolean.TRUE);
				DesignSQLLayer.alterColumnGroup(m_design, unit, table.getTableID(), group);
			}
		}
		// All design writes above share m_design's connection and become visible together at this
		// single commit.
		m_design.getConnection().commit();
	}

	/**
	 * After design, both participants are installed and destinations created; APP then changes
	 * ITEMS on SYNCM, and one capture pass on the master plus one consumption pass on the client
	 * must leave the net rows on SYNCC.
	 */
	@Test(timeout = 90000)
	public void replicatesInsertFromMasterToClient() throws Exception {
		int version = SyncManMessage.getMessageVersion();
		design("localhost", "SYNCC", "SECRET");

		// targets pairs index 0 with m_design and index 1 with m_client, so this relies on
		// selectParticipants listing master unit 100 before client unit 101.
		Vector parts = DesignSQLLayer.selectParticipants(m_design, 100, true, true);
		ConDataBase[] targets = {m_design, m_client};
		for (int i = 0; i < parts.size(); i++) {
			Participant part = (Participant) parts.get(i);
			DesignSQLLayer.installReplicationUnit(m_design, targets[i], part, version);
			part.setIsInstalled(true);
			DesignSQLLayer.alterInstalledFlagForParticipant(m_design, part);
		}
		m_client.getConnection().commit();
		m_design.getConnection().commit();
		ConMessageServer msCon = new ConMessageServer();
		msCon.connect("localhost", m_server.msgPort, "localhost", m_server.jndiPort, m_server.adminPort, "\"" + TestServer.PASSWORD + "\"", false);
		// Creates the message server destinations for design 100; the StringBuffer only collects
		// output and is not read afterwards.
		DesignSQLLayer.createDestinations(m_design, msCon, new StringBuffer());
		msCon.disconnect();

		// Changes run as APP on the master under auto-commit. Net effect: ID 1 with QTY 10, ID 2
		// updated from 20 to 30, ID 3 inserted with 40 and deleted again.
		Connection app = DriverManager.getConnection("jdbc:sapdb://localhost/SYNCM", "APP", "APP");
		Statement stmt = app.createStatement();
		stmt.execute("INSERT INTO ITEMS VALUES (1, 10)");
		stmt.execute("INSERT INTO ITEMS VALUES (2, 20)");
		stmt.execute("UPDATE ITEMS SET QTY = 30 WHERE ID = 2");
		stmt.execute("INSERT INTO ITEMS VALUES (3, 40)");
		stmt.execute("DELETE FROM ITEMS WHERE ID = 3");
		// With the unit installed, a primary key update on ITEMS must fail with error code -7083;
		// ID 1 keeps its key, which the final check on QTY 10 relies on.
		try {
			stmt.execute("UPDATE ITEMS SET ID = 4 WHERE ID = 1");
			fail("primary key update on a replicated table");
		}
		catch (SQLException e) {
			assertEquals(-7083, e.getErrorCode());
		}
		app.close();
		// The master runs without consumption to capture and send, then the client runs without
		// capture to receive and apply; in the other order the client pass would find nothing
		// published yet.
		runService("SYNCM", "-noconsumption");
		runService("SYNCC", "-nocapture");

		// Exactly two rows by ID: QTY 10 for ID 1, then QTY 30 for ID 2; ID 3, inserted and
		// deleted, must not appear.
		ResultSet result = m_client.getConnection().createStatement().executeQuery("SELECT ID, QTY FROM APP.ITEMS ORDER BY ID");
		assertEquals(true, result.next());
		assertEquals(10, result.getInt(2));
		assertEquals(true, result.next());
		assertEquals(30, result.getInt(2));
		assertEquals(false, result.next());
	}

	/**
	 * Installs only the client unit on an embedded minDB, with no SyncService run, and checks what
	 * its triggers recorded in the runtime tables of schema SYNCHRONIZATIONSERVICE.
	 */
	@Test(timeout = 60000)
	public void minDBClientTriggersRecordLocalChanges() throws Exception {
		File folder = Files.createTempDirectory("syncmindb").toFile();
		String url = "jdbc:embeddedMinDB://?minDB=" + new File(folder, "db").getPath();
		// The ConDataBase is handed an open minDB connection through setConnection instead of
		// connecting itself; host minDB and database CLIENT are the same pair that design stores
		// for the client participant below.
		ConDataBase client = new ConDataBase(null, null, "com.sap.sdb.minDB.DriverEmbeddedMinDB", false, true);
		// as the design tool sees a minDB unit: the runtime tables made on a connection handed in
		Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");
		Connection minDB = DriverManager.getConnection(url, "DBA", "DBA");
		minDB.setAutoCommit(false);
		client.setConnection(minDB, "minDB", "CLIENT", "DBA", "DBA");
		Statement stmt = client.getConnection().createStatement();
		stmt.execute("CREATE USER APP PASSWORD APP DBA");
		stmt.execute("CREATE TABLE APP.ITEMS (ID INTEGER PRIMARY KEY, QTY INTEGER, NAME VARCHAR (30))");
		client.getConnection().commit();
		// the master's table has a VARCHAR column too: the minDB unit's tables get it with the server's type name
		Connection master = DriverManager.getConnection("jdbc:sapdb://localhost/SYNCM", "APP", "APP");
		// NAME is added on the master after setUp, so both ITEMS tables have ID, QTY and NAME
		// before design reads the master's columns.
		master.createStatement().execute("ALTER TABLE ITEMS ADD NAME VARCHAR (30)");
		master.close();
		try {
			int version = SyncManMessage.getMessageVersion();
			design("minDB", "CLIENT", "DBA");
			UnitDesignTable table = (UnitDesignTable) DesignSQLLayer.selectUnitTables(m_design, 100, 101).get(0);
			// Only the first participant returned with false as second argument is installed, and
			// only on the minDB client; the expected LAST_UPDATER of 101 below shows it is the
			// client unit.
			DesignSQLLayer.installReplicationUnit(m_design, client, (Participant) DesignSQLLayer.selectParticipants(m_design, 100, false, true).get(0), version);
			client.getConnection().commit();

			// APP runs four auto-committed statements, which the triggers record; the DBA insert
			// of ID 3 afterwards goes through the replication user's connection.
			Connection app = DriverManager.getConnection(url, "APP", "APP");
			Statement appStmt = app.createStatement();
			appStmt.execute("INSERT INTO ITEMS (ID, QTY) VALUES (1, 10)");
			appStmt.execute("UPDATE ITEMS SET QTY = 20 WHERE ID = 1");
			appStmt.execute("INSERT INTO ITEMS (ID, QTY) VALUES (2, 30)");
			appStmt.execute("DELETE FROM ITEMS WHERE ID = 2");
			app.close();
			// the replication user's changes are not captured
			stmt.execute("INSERT INTO APP.ITEMS (ID, QTY) VALUES (3, 40)");
			client.getConnection().commit();

			String s = "\"SYNCHRONIZATIONSERVICE\".";
			// Rows come ordered by counter, then type. Five are expected: insert of 1/10 as type
			// 0; the update as two rows sharing a counter, type 1 with QTY 20 plus REP_CHANGE
			// bytes and type 3 with the old QTY 10; insert of 2/30 as type 0; delete of 2 as type
			// 2 with QTY null.
			ResultSet result = stmt.executeQuery("SELECT \"_ID\", \"_QTY\", REP_TYPE, REP_CHANGE, REP_COUNTER FROM " + s + "\"_R_" + table.getTableID()
				+ "\" ORDER BY REP_COUNTER, REP_TYPE");
			String rows = "";
			// Each row becomes id, qty and type, then the hex of REP_CHANGE only when it is not
			// null, then a semicolon; a null QTY string concatenates as the text null.
			while (result.next())
				rows += result.getInt(1) + " " + result.getString(2) + " " + result.getInt(3) + (result.getBytes(4) == null ? "" : " " + Convert.bytesToHexStr(result.getBytes(4))) + ";";
			assertEquals("1 10 0;1 20 1 FF01FF;1 10 3;2 30 0;2 null 2;", rows);
			// One version row remains: ID 2 was deleted and ID 3 came from the replication user,
			// leaving ID 1 with LAST_UPDATER 101, the client unit.
			result = stmt.executeQuery("SELECT \"_ID\", LAST_UPDATER FROM " + s + "\"_R_V_" + table.getTableID() + "\"");
			assertEquals(true, result.next());
			assertEquals(101, result.getInt(2));
			assertEquals(false, result.next());
			result = stmt.executeQuery("SELECT COUNT(*) FROM " + s + "REPLICATION_TRANSACTION_LIST");
			result.next();
			// one transaction per statement of APP (auto commit)
			assertEquals(4, result.getInt(1));
		}
		finally {
			// Cleanup runs even on failure: disconnect, SHUTDOWN over a fresh DBA connection, the
			// driver's catalog cleared, then the files in db before db and the temp folder, since
			// File.delete removes only empty directories.
			client.disconnect();
			Connection con = DriverManager.getConnection(url, "DBA", "DBA");
			con.createStatement().execute("SHUTDOWN");
			((AnyDriverImpl) DriverManager.getDriver(url)).clearCatalog();
			File[] files = new File(folder, "db").listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			new File(folder, "db").delete();
			folder.delete();
		}
	}
}
