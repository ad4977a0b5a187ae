/*
 * Drives TransportPackageTable and TransportPackageSchema end to end. Class setup clears old
 * folders, creates and activates database LDRTST, and fills table SRC.ITEMS with three rows.
 * Helpers set a package up for export (direction 0) or import (direction 1), call create, and feed
 * the returned commands one by one to a loader session logged into the database. Results are
 * checked by reading rows back over JDBC, by the files in the package directory, or by the starts
 * of the generated commands. All tests share one database, so schemas and tables one test creates
 * remain for the others.
 */
package com.sap.sdb.tools.loader.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.sdb.tools.loader.util.LoaderColumn;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exports a table into a package and imports it into another schema through the command lists of
 * TransportPackageTable, run by the loader stand-in on a database the DBM stand-in created.
 */
public class TransportPackageTableTest {

	private static final String DB = "LDRTST";
	private static String s_IndepProgPath;
	private static File s_PackagePath;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// Removes what earlier runs left, the database root folder and the packages folder under
		// the user's home, so db_create and the exports start empty.
		File root = new File(System.getProperty("sdb.standin.root"));
		deleteTree(root);
		s_PackagePath = new File(System.getProperty("user.home"), "packages");
		deleteTree(s_PackagePath);
		DBM dbm = new DBM(new Properties());
		dbm.cmd("db_create " + DB + " dbm,dbm");
		dbm.cmd("db_admin");
		dbm.cmd("db_activate LOADER,LOADER");
		// The package helpers need the independent program path the DBM reports; trim drops the
		// whitespace around the reply.
		s_IndepProgPath = dbm.cmd("dbm_getpath INDEPPROGPATH").trim();
		dbm.release();
		// Loads the JDBC driver class so DriverManager can serve the jdbc:sapdb URLs used below.
		Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
		try (Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/" + DB, "LOADER", "LOADER");
			 Statement st = con.createStatement()) {
			st.execute("CREATE SCHEMA SRC");
			st.execute("CREATE TABLE SRC.ITEMS (ID INTEGER NOT NULL, NAME VARCHAR(20), PRIMARY KEY (ID))");
			st.execute("INSERT INTO SRC.ITEMS VALUES (1, 'one')");
			// Row 2 has a NULL name and row 3 a tab inside its name; both must survive export and
			// import and read back as null and as the tab.
			st.execute("INSERT INTO SRC.ITEMS VALUES (2, NULL)");
			st.execute("INSERT INTO SRC.ITEMS VALUES (3, 'tab\there')");
		}
	}

	/**
	 * Deletes depth first, because a folder is only deleted once empty; for a missing path
	 * listFiles gives null and delete just returns false.
	 */
	private static void deleteTree(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	private static Loader loader() throws Exception {
		Loader loader = new Loader(new Properties());
		// Each session logs in as LOADER on LDRTST before any package command runs; every caller
		// releases it in a finally block.
		loader.cmd("USE USER LOADER LOADER SERVERDB " + DB);
		return loader;
	}

	/** A package export from this database into the package path. */
	private static <T extends TransportPackage> T export(T tp) {
		// Direction 0 marks an export from the source database set below.
		tp.setTransportDirection(0);
		tp.setUsePackage(true);
		tp.setPackagePath(s_PackagePath.getPath(), false);
		tp.setIndependentProgramPath(s_IndepProgPath);
		tp.setSourceHostName("localhost");
		tp.setSourceDB(DB);
		return tp;
	}

	/** Runs the export commands of a created package through the loader stand-in. */
	private static void runExport(TransportPackage tp) throws Exception {
		Loader loader = loader();
		try {
			// Commands run in the order returned; a LoaderException from any of them stops the
			// rest, and the session is still released.
			for (String cmd : tp.getExportCommands(loader, 1)) {
				loader.cmd(cmd);
			}
		} finally {
			loader.release();
		}
	}

	/** An export of SRC.ITEMS into the package in format 2, with or without the catalog. */
	private static TransportPackageTable exportTable(boolean catalog) {
		TransportPackageTable _tp = export(new TransportPackageTable("SRC", "ITEMS"));
		_tp.setTransformCatalog(catalog);
		_tp.setTransformData(true);
		_tp.setDataFileFormat(2);
		return _tp;
	}

	private static TransportPackageTable exportPackage() throws Exception {
		TransportPackageTable _tp = exportTable(true);
		_tp.setProcessAllColumns(true);
		_tp.setCatalogFileName("SRC.ITEMS.CATALOG");
		_tp.setDataFileName("SRC.ITEMS.DATA");
		// create must return true before the export commands are asked for.
		assertTrue(_tp.create());
		runExport(_tp);
		return _tp;
	}

	/**
	 * Builds the import side of an exported package: the same source table, the given target
	 * schema, and the catalog file, data file and package names copied from the export so the
	 * import reads the same files.
	 */
	private static TransportPackageTable importPackage(TransportPackageTable exported, String schema, boolean drop) throws Exception {
		TransportPackageTable _tp = new TransportPackageTable("SRC", "ITEMS");
		_tp.setTransportDirection(1);
		_tp.setUsePackageForImport(true);
		_tp.setPackagePath(s_PackagePath.getPath(), false);
		_tp.setIndependentProgramPath(s_IndepProgPath);
		_tp.setSourceHostName("localhost");
		_tp.setSourceDB(DB);
		_tp.setTargetHostName("localhost");
		_tp.setTargetDB(DB);
		_tp.setTargetSchemaName(schema);
		_tp.setTargetTableName("ITEMS");
		// With drop true the target table is dropped before import, which lets the second test
		// import into a table that already exists.
		_tp.setDropTableBeforeImport(drop);
		_tp.setTransformCatalog(true);
		_tp.setTransformData(true);
		_tp.setDataFileFormat(2);
		_tp.setCatalogFileName(exported.getCatalogFileName());
		_tp.setDataFileName(exported.getDataFileName());
		_tp.setPackageReference(exported.getPackageName());
		assertTrue(_tp.create(exported.getPackageName()));
		Loader loader = loader();
		try {
			for (String cmd : _tp.getImportCommands()) {
				loader.cmd(cmd);
			}
		} finally {
			loader.release();
		}
		return _tp;
	}

	/**
	 * Renders the rows ordered by ID as ID=NAME pairs, for example 1=one;2=null;3=tab\there; where
	 * a NULL name shows as null because StringBuilder.append writes a null String that way.
	 */
	private static String rows(String schema) throws Exception {
		StringBuilder s = new StringBuilder();
		try (Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/" + DB, "LOADER", "LOADER");
			 Statement st = con.createStatement();
			 ResultSet rs = st.executeQuery("SELECT ID, NAME FROM " + schema + ".ITEMS ORDER BY ID")) {
			while (rs.next()) {
				s.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
			}
		}
		return s.toString();
	}

	@Test(timeout = 60000)
	public void exportedTableImportsIntoAnotherSchema() throws Exception {
		TransportPackageTable exported = exportPackage();
		String dir = exported.getPackageDir(0);
		// The package directory holds an .xml and a .cfg file named after the package.
		assertTrue(new File(dir, exported.getPackageName() + ".xml").isFile());
		assertTrue(new File(dir, exported.getPackageName() + ".cfg").isFile());

		importPackage(exported, "DST", false);

		// The imported copy matches the source row for row, the NULL and the tab included.
		assertEquals(rows("SRC"), rows("DST"));
		assertEquals("1=one;2=null;3=tab\there;", rows("DST"));
	}

	@Test(timeout = 60000)
	public void importIntoExistingTableFailsUnlessDroppedFirst() throws Exception {
		TransportPackageTable exported = exportPackage();
		// The first import creates DST2.ITEMS; importing again without drop must end in a
		// LoaderException with a nonzero error code.
		importPackage(exported, "DST2", false);
		try {
			importPackage(exported, "DST2", false);
			fail("second import created the table again");
		} catch (LoaderException e) {
			assertTrue(e.getErrorCode() != 0);
		}
		importPackage(exported, "DST2", true);
		assertEquals("1=one;2=null;3=tab\there;", rows("DST2"));
	}

	@Test(timeout = 60000)
	public void selectedColumnsInFormat2AreExportedByColumn() throws Exception {
		// With the catalog the commands are a table export followed by a column export; without it
		// only the column export remains.
		assertArrayEquals(new String[] { "EXPORT TABLE \"", "EXPORT COLUMNS" }, columnExport(true));
		assertArrayEquals(new String[] { "EXPORT COLUMNS" }, columnExport(false));
	}

	/** The starts of the export commands of column NAME in format 2, with or without the catalog. */
	private static String[] columnExport(boolean catalog) throws Exception {
		TransportPackageTable _tp = exportTable(catalog);
		Vector<LoaderColumn> _columns = new Vector<LoaderColumn>();
		// The source columns are given by hand, and then only NAME is chosen for processing.
		_columns.add(new LoaderColumn("ID", Types.INTEGER, "INTEGER", 10, 0));
		_columns.add(new LoaderColumn("NAME", Types.VARCHAR, "VARCHAR", 20, 0));
		_tp.setSourceColumns(_columns);
		_tp.setProcessAllColumns(false);
		_tp.addSourceColumnToProcess("NAME");
		_tp.setCatalogFileName("SRC.ITEMS.CATALOG");
		_tp.setDataFileName("SRC.ITEMS.DATA");
		assertTrue(_tp.create());
		Loader loader = loader();
		try {
			String[] _cmds = _tp.getExportCommands(loader, 1);
			for (int i = 0; i < _cmds.length; i++) {
				// Keeps as many leading characters as "EXPORT COLUMNS" has, 14, so commands are
				// compared by their start; "EXPORT TABLE " is 13, so the table command's prefix
				// keeps its opening quote.
				_cmds[i] = _cmds[i].substring(0, "EXPORT COLUMNS".length());
			}
			return _cmds;
		} finally {
			loader.release();
		}
	}

	@Test(timeout = 60000)
	public void schemaExportWithAnIncludeListExportsOnlyTheListedTable() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:sapdb://localhost/" + DB, "LOADER", "LOADER");
			 Statement st = con.createStatement()) {
			// SRC.OTHER is a second table in the schema that must stay out of the package.
			st.execute("CREATE TABLE SRC.OTHER (ID INTEGER)");
		}
		TransportPackageSchema _tp = export(new TransportPackageSchema());
		_tp.setSourceSchemaName("SRC");
		_tp.setTransformCatalog(true);
		_tp.setTransformData(true);
		// With processAllTables off, the table passed to addTableToExclude is the one exported:
		// the catalog must name ITEMS and not OTHER.
		_tp.setProcessAllTables(false);
		_tp.setStreamConfiguration(1);
		_tp.addTableToExclude("SRC", "ITEMS");
		_tp.setCatalogFileName("SRC.CATALOG");
		_tp.setDataFileName("SRC.DATA");
		assertTrue(_tp.create());
		runExport(_tp);
		// Reads the catalog file by the name set above from the package directory; the assertion
		// message shows its content on failure.
		String catalog = new String(Files.readAllBytes(new File(_tp.getPackageDir(0), "SRC.CATALOG").toPath()));
		assertTrue(catalog, catalog.contains("ITEMS") && !catalog.contains("OTHER"));
	}

	@Test(timeout = 60000)
	public void transportIntoUnknownSchemaFails() throws Exception {
		TransportPackageTable _tp = new TransportPackageTable("SRC", "ITEMS");
		// Direction 2 runs the export commands and then the import commands in one loader session.
		_tp.setTransportDirection(2);
		_tp.setUsePackage(true);
		_tp.setPackagePath(s_PackagePath.getPath(), false);
		_tp.setIndependentProgramPath(s_IndepProgPath);
		_tp.setSourceHostName("localhost");
		_tp.setSourceDB(DB);
		_tp.setTargetHostName("localhost");
		_tp.setTargetDB(DB);
		// Schema NOSUCH is never created, and the test expects the transport to end in loader
		// error code -4030.
		_tp.setTargetSchemaName("NOSUCH");
		_tp.setTargetTableName("ITEMS");
		_tp.setTransformCatalog(true);
		_tp.setTransformData(true);
		_tp.setDataFileFormat(2);
		_tp.setProcessAllColumns(true);
		_tp.setCatalogFileName("SRC.ITEMS.CATALOG");
		_tp.setDataFileName("SRC.ITEMS.DATA");
		assertTrue(_tp.create());
		Loader loader = loader();
		try {
			for (String cmd : _tp.getExportCommands(loader, 1)) {
				loader.cmd(cmd);
			}
			for (String cmd : _tp.getImportCommands()) {
				loader.cmd(cmd);
			}
			// Reached only if every export and import command succeeded.
			fail("transported into a schema that does not exist");
		} catch (LoaderException e) {
			assertEquals(-4030, e.getErrorCode());
		} finally {
			loader.release();
		}
	}

	/**
	 * Needs neither database nor loader: without a target schema, the import list of a transport
	 * holds a single IMPORT TABLE command naming the source schema and table, with no USE SCHEMA
	 * before it.
	 */
	@Test
	public void transportImportWithoutTargetSchemaHasNoUseSchema() {
		TransportPackageTable _tp = new TransportPackageTable("SRC", "ITEMS");
		_tp.setTransportDirection(2);
		_tp.setTransformData(true);
		String[] _cmds = _tp.getImportCommands();
		assertEquals(1, _cmds.length);
		assertTrue(_cmds[0], _cmds[0].startsWith("IMPORT TABLE \"SRC\".\"ITEMS\" "));
	}
}
