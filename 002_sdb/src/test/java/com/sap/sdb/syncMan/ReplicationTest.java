package com.sap.sdb.syncMan;

import static org.junit.Assert.assertEquals;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.msgServer.TestServer;
import com.sap.sdb.syncMan.consumption.ConsumptionManager;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.tool.ConMessageServer;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.ILogWriter;
import com.sap.sdb.syncMan.util.SQLBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Master to client: a unit design made through DesignSQLLayer on stand-in databases, installed
 * on both (shadow tables and triggers); a row inserted on the master is captured by the master's
 * SyncService and applied by the client's.
 */
public class ReplicationTest {
	private TestServer m_server;
	private ConDataBase m_design;
	private ConDataBase m_client;

	@Before
	public void setUp() throws Exception {
		m_server = new TestServer("syncreplicate");
		StandInRoot.activateDatabase("SYNCM", "DBA", "SECRET");
		StandInRoot.activateDatabase("SYNCC", "DBA", "SECRET");
		String[] dbs = {"SYNCM", "SYNCC"};
		for (int i = 0; i < dbs.length; i++) {
			Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/" + dbs[i], "DBA", "SECRET");
			Statement stmt = con.createStatement();
			stmt.execute("CREATE USER APP PASSWORD APP DBA");
			stmt.execute("CREATE TABLE APP.ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40))");
			con.close();
		}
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
		m_client.disconnect();
		m_design.disconnect();
		StandInRoot.dropDatabase("SYNCM");
		StandInRoot.dropDatabase("SYNCC");
		m_server.delete();
		SQLBuilder.destroyInstance();
	}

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
		SyncManThreadManager.stopAllThreads();
		ConsumptionManager.destroyInstance();
		SyncManThreadManager.destroyInstance();
		ConnectionPool.destroyInstance();
	}

	@Test(timeout = 90000)
	public void replicatesInsertFromMasterToClient() throws Exception {
		int version = SyncManMessage.getMessageVersion();
		DesignSQLLayer.insertRepTable(m_design, "APP", "ITEMS");
		ReplicationDesignTable repTable = DesignSQLLayer.selectRepTable(m_design, "localhost", "SYNCM", "APP", "ITEMS");
		repTable.loadColumnGroups(m_design);
		DesignSQLLayer.insertParticipant(m_design, new Participant(100, 100, "MASTER", 2, "localhost", "SYNCM", "DBA", "SECRET", true, false), false, version);
		DesignSQLLayer.tableForReplication(m_design, 100, repTable);
		DesignSQLLayer.insertParticipant(m_design, new Participant(100, 101, "CLIENT", 2, "localhost", "SYNCC", "DBA", "SECRET", false, false), true, version);
		for (long unit = 100; unit <= 101; unit++) {
			// all column groups replicated, as checked in the unit table editor
			UnitDesignTable table = (UnitDesignTable) DesignSQLLayer.selectUnitTables(m_design, 100, unit).get(0);
			table.loadColumnGroups(m_design);
			for (int i = 0; i < table.getColumnGroups().size(); i++) {
				ColumnGroup group = (ColumnGroup) table.getColumnGroups().get(i);
				group.setForReplication(Boolean.TRUE);
				DesignSQLLayer.alterColumnGroup(m_design, unit, table.getTableID(), group);
			}
		}
		m_design.getConnection().commit();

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
		DesignSQLLayer.createDestinations(m_design, msCon, new StringBuffer());
		msCon.disconnect();

		Connection app = DriverManager.getConnection("jdbc:sapdb://localhost/SYNCM", "APP", "APP");
		app.createStatement().execute("INSERT INTO ITEMS VALUES (1, 'one')");
		app.close();
		runService("SYNCM", "-noconsumption");
		runService("SYNCC", "-nocapture");

		ResultSet result = m_client.getConnection().createStatement().executeQuery("SELECT NAME FROM APP.ITEMS WHERE ID = 1");
		assertEquals(true, result.next());
		assertEquals("one", result.getString(1));
	}
}
