/*
 * Tests the replication design layer against a database named DESIGN. connect activates it through
 * StandInRoot before each test, and drop removes it after the test. connect opens a ConDataBase
 * and creates table DBA.ITEMS with a key and one more column. The tests use static DesignSQLLayer
 * calls to register that table, participants and unit tables and read them back. They also check
 * how a blob column is assigned, that a designed database reopens, and that boolean parameters on
 * numeric columns survive a schema change.
 */
package com.sap.sdb.syncMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.tool.ConDataBase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Design API on a stand-in database: the design tables are created on connect, a replicated
 * table and a master and a client unit are designed.
 */
public class DesignTest {
	/**
	 * Opened in connect and disconnected in drop, before the database is dropped.
	 */
	private ConDataBase m_con;

	@Before
	public void connect() throws Exception {
		System.setProperty("sdb.standin.root", new File("target/standin").getPath());
		StandInRoot.activateDatabase("DESIGN", "DBA", "SECRET");
		m_con = new ConDataBase(null, null, "com.sap.dbtech.jdbc.DriverSapDB", true, false);
		m_con.connect("localhost", "DESIGN", "DBA", "SECRET", false);
		Statement stmt = m_con.getConnection().createStatement();
		// ID is the primary key and NAME an ordinary column, which is why the key group and the
		// single-column group each count one column below.
		stmt.execute("CREATE TABLE DBA.ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40))");
		stmt.close();
	}

	@After
	public void drop() throws Exception {
		m_con.disconnect();
		StandInRoot.dropDatabase("DESIGN");
	}

	@Test(timeout = 30000)
	public void designsUnitsAndTables() throws Exception {
		DesignSQLLayer.insertRepTable(m_con, "DBA", "ITEMS");
		// The table is read back by host, database, schema and name. loadColumnGroups must run
		// before the group counts are read.
		ReplicationDesignTable repTable = DesignSQLLayer.selectRepTable(m_con, "localhost", "DESIGN", "DBA", "ITEMS");
		repTable.loadColumnGroups(m_con);
		assertEquals(1, repTable.keyColumnGroup().getColumnCount());
		assertEquals(1, repTable.singleColumnGroup().getColumnCount());

		// Master and client share the first argument, 100, and differ in the second, 100 and 101.
		// The selects below use these numbers.
		Participant master = new Participant(100, 100, "MASTER", 2, "localhost", "DESIGN", "DBA", "SECRET", true, false);
		DesignSQLLayer.insertParticipant(m_con, master, false, SyncManMessage.getMessageVersion());
		DesignSQLLayer.tableForReplication(m_con, 100, repTable);
		Participant client = new Participant(100, 101, "CLIENT", 2, "localhost", "CLIENTDB", "DBA", "SECRET", false, false);
		DesignSQLLayer.insertParticipant(m_con, client, true, SyncManMessage.getMessageVersion());
		// The design rows are committed before they are read back.
		m_con.getConnection().commit();

		// The participants of unit 100 come back with the master first. The client's password
		// reads back as it was given.
		Vector parts = DesignSQLLayer.selectParticipants(m_con, 100, true, true);
		assertEquals(2, parts.size());
		assertTrue(((Participant) parts.get(0)).isMaster());
		assertEquals("SECRET", ((Participant) parts.get(1)).getPassWord());
		// The one table registered through tableForReplication must show up for participant 101,
		// with its column groups loadable.
		Vector tables = DesignSQLLayer.selectUnitTables(m_con, 100, 101);
		assertEquals(1, tables.size());
		UnitDesignTable table = (UnitDesignTable) tables.get(0);
		table.loadColumnGroups(m_con);
		assertEquals("ITEMS", table.getName());
		assertEquals(2, table.getColumnGroups().size());
		// The master's inbound destination name ends in 100, the value both of the master's first
		// arguments carry.
		assertEquals("SYNC_QUEUE_DEST_100", DesignSQLLayer.selectMasterParticipantByName(m_con, m_con.getCryptObject(), "MASTER").getInDest());
	}

	// a blob column refused by a group that is not versioned stays among the single columns
	@Test(timeout = 30000)
	public void refusedBlobColumnStaysSingle() throws Exception {
		ReplicationDesignTable table = new ReplicationDesignTable(1, "localhost", "DESIGN", "DBA", "DOCS");
		Column text = new Column(2, "TEXT", Types.LONGVARCHAR, "LONG", 0, 0, 2, 0, 0, null, null, false);
		table.addColumn(text);
		ColumnGroup group = new ColumnGroup("G", 1);
		table.addColumnGroup(group);
		try {
			// fail runs only if the assignment succeeds; any exception type passes.
			table.assignColumnToColumnGroup(group, text);
			fail("blob column taken by a group that is not versioned");
		} catch (Exception expected) {
		}
		assertTrue(table.singleColumnGroup().getContainsColumn(text));
	}

	// a designed database opens again: the version rows already there are updated (duplicate key 200)
	@Test(timeout = 30000)
	public void designedDatabaseOpensTwice() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Unlike connect, the last argument is true. The second pass meets the rows the first
			// pass left, which must not fail on duplicate keys.
			ConDataBase con = new ConDataBase(null, null, "com.sap.dbtech.jdbc.DriverSapDB", true, true);
			con.connect("localhost", "DESIGN", "DBA", "SECRET", false);
			con.disconnect();
		}
	}

	// the capture's password select (IS_MASTER = ?, a numeric column, set with setBoolean) still answers after the table changed
	@Test(timeout = 30000)
	public void booleanParameterOfNumericColumnAcrossSchemaChange() throws Exception {
		String[] answers = new String[4];
		try (Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/DESIGN", "DBA", "SECRET")) {
			Statement stmt = con.createStatement();
			// IS_MASTER is a numeric FIXED(1) column and B a real BOOLEAN, so the same setBoolean
			// value is compared against both kinds.
			stmt.execute("CREATE TABLE U (P VARCHAR(10), IS_MASTER FIXED(1) NOT NULL, B BOOLEAN)");
			stmt.execute("INSERT INTO U VALUES ('m', 1, TRUE), ('c', 0, FALSE)");
			PreparedStatement select = con.prepareStatement("SELECT P FROM U WHERE IS_MASTER = ?");
			PreparedStatement selectBoolean = con.prepareStatement("SELECT P FROM U WHERE B = ?");
			// Pass 0 binds true and expects m; pass 1 binds false and expects c. Numeric results
			// go to answers 0 and 1, boolean results to 2 and 3, so the joined text is "m c m c".
			for (int i = 0; i < 2; i++) {
				select.setBoolean(1, i == 0);
				selectBoolean.setBoolean(1, i == 0);
				ResultSet result = select.executeQuery();
				answers[i] = result.next() ? result.getString(1) : null;
				result = selectBoolean.executeQuery();
				answers[i + 2] = result.next() ? result.getString(1) : null;
				// Adding Q0, then Q1, after each pass makes the next pass reuse the prepared
				// statements on a changed table.
				stmt.execute("ALTER TABLE U ADD Q" + i + " INTEGER");
			}
		}
		assertEquals("m c m c", String.join(" ", answers));
	}
}
