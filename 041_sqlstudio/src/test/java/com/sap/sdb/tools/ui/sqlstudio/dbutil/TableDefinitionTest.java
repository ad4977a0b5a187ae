package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The table definition editor's model on a database of the SQL stand-in: an existing table read
 * as the editor reads it (columns with literal and function defaults, index, foreign key), a
 * column added and the table altered with the statement the model makes.
 */
public class TableDefinitionTest {

	private static UM_SessionSQL session;

	@BeforeClass
	public static void open() throws Exception {
		StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID });
		new SQLStudioUIPlugin();
		StandInRoot.activateDatabase("TDEF", "DBA", "SECRET");
		try (Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/TDEF", "DBA", "SECRET");
				Statement stmt = con.createStatement()) {
			stmt.execute("CREATE TABLE CUSTOMERS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), NOTE LONG)");
			stmt.execute("CREATE TABLE ORDERS (OID INTEGER PRIMARY KEY, CID INTEGER, QTY INTEGER DEFAULT 1, CREATED TIMESTAMP DEFAULT TIMESTAMP, FOREIGN KEY (CID) REFERENCES CUSTOMERS (ID))");
			stmt.execute("CREATE INDEX BYCUSTOMER ON ORDERS (CID)");
		}
		UM_DatabaseMaxDB db = StudioSupport.um.getConnectedUser().addLandscape(new UM_Value("Tables"))
				.addServer("localhost").addDatabase("TDEF");
		UM_ConnectionKey key = db.addConnectionKey("DBA");
		key.setConnectionParameter("DBA", "SECRET");
		session = db.getSessionSQL(key, SQLStudioUIPlugin.getDefaultSessionProperties("OFF"));
	}

	@AfterClass
	public static void close() throws Exception {
		StudioSupport.close();
	}

	// a table opened in the table editor and altered (a column added)
	@Test(timeout = 60000)
	public void tableReadAndAltered() throws Exception {
		MaxDBTable table = new MaxDBTable();
		table.setSchema("DBA");
		table.setName("ORDERS");
		table.setMode(1);
		table.populateDesignTableAttributes(session);
		assertEquals(4, table.getColumns().size());
		// only the index made with CREATE INDEX, not the keys' indexes of H2
		assertEquals(1, table.getIndexes().length);
		assertEquals("BYCUSTOMER", ((MaxDBIndex)table.getIndexes()[0]).getName());
		assertEquals(1, table.getForeignKeys().length);

		table.prepareForAlter();
		MaxDBColumn column = table.createColumn();
		column.setName("ITEM");
		column.setPrecisionAndScale("30", "");
		String sql = table.getSQL();
		assertTrue(sql, sql.toLowerCase().contains("alter table"));
		try (Statement stmt = session.getConnection().createStatement()) {
			stmt.execute(sql);
		}
		try (ResultSet rs = session.getConnection().getMetaData().getColumns(null, "DBA", "ORDERS", "ITEM")) {
			assertTrue(rs.next());
			assertEquals(30, rs.getInt("COLUMN_SIZE"));
		}
	}

	// a column's comment cleared in the table editor is removed by the statement the model makes
	@Test(timeout = 60000)
	public void columnCommentCleared() throws Exception {
		try (Statement stmt = session.getConnection().createStatement()) {
			stmt.execute("CREATE TABLE NOTES (ID INTEGER PRIMARY KEY, TXT VARCHAR(20))");
			stmt.execute("COMMENT ON COLUMN NOTES.TXT IS 'old'");
		}
		MaxDBTable table = new MaxDBTable();
		table.setSchema("DBA");
		table.setName("NOTES");
		table.setMode(1);
		table.populateDesignTableAttributes(session);
		table.prepareForAlter();
		MaxDBColumn column = table.getColumns().get(1);
		assertEquals("old", column.getComment());
		column.setComment("");
		try (Statement stmt = session.getConnection().createStatement()) {
			stmt.execute(table.getSQL());
		}
		try (ResultSet rs = session.getConnection().getMetaData().getColumns(null, "DBA", "NOTES", "TXT")) {
			assertTrue(rs.next());
			assertEquals("", rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"));
		}
	}

	// the view editor's Indexes page lists the bad indexes of the view's base tables
	@Test(timeout = 60000)
	public void badIndexesListed() throws Exception {
		try (Statement stmt = session.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(SQLStatements.SELECT_BAD_INDEXES_76 + " where ((\"Schema Name\" = 'DBA' and \"Table Name\" = 'ORDERS'))")) {
			assertFalse(rs.next());
		}
	}

	// a table's definition (Show Definition, Export SQL) in the server's types: VARCHAR with its length and code, LONG
	@Test(timeout = 60000)
	public void definitionInServerTypes() throws Exception {
		MaxDBTable table = new MaxDBTable();
		table.setSchema("DBA");
		table.setName("CUSTOMERS");
		table.setMode(1);
		table.populateDesignTableAttributes(session);
		String sql = table.getCreateSQL();
		assertTrue(sql, sql.contains("\"NAME\" VARCHAR (40) ASCII") && sql.contains("\"NOTE\" LONG ASCII"));
	}

	// the owner of a table may index it (New Index... and the index editor check the user's privileges)
	@Test(timeout = 60000)
	public void ownerHasPrivilegesOnItsTable() throws Exception {
		assertTrue(new MaxDBTable().checkForPrivileges(session, "DBA", "ORDERS"));
	}

	// a column added with a default text holding an apostrophe
	@Test(timeout = 60000)
	public void columnAddedWithApostropheInDefault() throws Exception {
		MaxDBTable table = new MaxDBTable();
		table.setSchema("DBA");
		table.setName("CUSTOMERS");
		table.setMode(1);
		table.populateDesignTableAttributes(session);
		table.prepareForAlter();
		MaxDBColumn column = table.createColumn();
		column.setName("CITY");
		column.setPrecisionAndScale("20", "");
		column.setDefaultValue("L'Aquila", true);
		try (Statement stmt = session.getConnection().createStatement()) {
			stmt.execute(table.getSQL());
		}
		try (ResultSet rs = session.getConnection().getMetaData().getColumns(null, "DBA", "CUSTOMERS", "CITY")) {
			assertTrue(rs.next());
		}
	}

	// a descending index column keeps its order when the table definition is saved and read back
	@Test(timeout = 60000)
	public void indexColumnSortReadBack() throws Exception {
		String xml = new IndexColumn("CID", "D", 1).toXMLString(false);
		IndexColumn column = IndexColumn.fromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
		assertEquals(IndexColumn.possibleSort[1], column.getSort());
	}

	// a minDB table renamed in the table editor is renamed by one statement
	@Test(timeout = 60000)
	public void minDBTableRenamedOnce() throws Exception {
		MinDBTable table = new MinDBTable();
		table.setSchema("DBA");
		table.setName("ITEMS");
		table.createColumn().setName("ID");
		table.prepareForAlter();
		table.setMode(1);
		table.setName("ARTICLES");
		String sql = table.getSQL();
		assertEquals(sql, sql.indexOf("rename table"), sql.lastIndexOf("rename table"));
	}
}
