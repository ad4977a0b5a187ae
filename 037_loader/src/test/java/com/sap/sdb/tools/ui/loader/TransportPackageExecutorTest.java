/*
 * Runs the loader's transport jobs end to end against two local databases, LDSRC and LDDST,
 * reached through JDBC. Setup opens the user management, empties the loader repository directory
 * and starts LoaderUIPlugin with proxy bundle and context objects. It then fills LDSRC with schema
 * SRC and tables ITEMS and PARTS. The transport tests build table or schema packages, set them up
 * through logins, create them, run them as jobs and compare the target rows. Other tests cover
 * preferences, loader sessions, schema support, long columns, the action filter adapter, the name
 * filter and the stream parser. All tests share the plug-in and both databases.
 */
package com.sap.sdb.tools.ui.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.loader.util.LoaderConfiguration;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderStreamParser;
import com.sap.sdb.tools.ui.loader.util.LoaderTable;
import com.sap.sdb.tools.ui.loader.util.LoaderWizardNameFilter;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IActionFilter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loader jobs as the wizards hand them to the plug-in: transport packages of 020 run by
 * TransportPackageExecutor on two databases of the SQL stand-in, worked by the loader stand-in.
 */
public class TransportPackageExecutorTest {

	private static File s_PackagePath;
	private static LoaderUIPlugin s_Plugin;
	private static BundleContext s_Context;

	@BeforeClass
	public static void open() throws Exception {
		StudioSupport.open(new Class<?>[0], new String[0]);
		// Emptying the repository directory first gives the package history and the transport log
		// a fresh start for this run.
		deleteTree(new File(LoaderConfiguration.getRepositoryDirectory()));
		s_Plugin = new LoaderUIPlugin();
		// the bundle as Equinox hands it to start: its symbolic name and its root folder
		final File root = Files.createDirectories(new File(StudioSupport.dir, "bundle").toPath()).toFile();
		// getSymbolicName answers with the plug-in id and getEntry with a file URL under the
		// bundle folder. Every other Bundle method returns null.
		final Bundle bundle = (Bundle)Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("getSymbolicName") ? LoaderUIPlugin.PLUGIN_ID
						: method.getName().equals("getEntry") ? new File(root, (String)args[0]).toURI().toURL() : null);
		// The context answers only getBundle; any other call returns null.
		s_Context = (BundleContext)Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
		// the platform is up once Equinox has started the runtime bundle; its adapter manager needs no more
		Field initialized = InternalPlatform.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(InternalPlatform.getDefault(), true);
		// The plug-in is started only after the platform flag is set. The same context is used to
		// stop it again in close and in the action-filter test.
		s_Plugin.start(s_Context);
		// The packages folder under StudioSupport.dir is the package path that logins and the
		// preferences test use.
		s_PackagePath = new File(StudioSupport.dir, "packages");
		// Both databases get the same DBA login that connect uses.
		StandInRoot.activateDatabase("LDSRC", "DBA", "SECRET");
		StandInRoot.activateDatabase("LDDST", "DBA", "SECRET");
		try (Connection con = connect("LDSRC"); Statement st = con.createStatement()) {
			st.execute("CREATE SCHEMA SRC");
			st.execute("CREATE TABLE SRC.ITEMS (ID INTEGER NOT NULL, NAME VARCHAR(20), PRIMARY KEY (ID))");
			st.execute("INSERT INTO SRC.ITEMS VALUES (1, 'one')");
			// Row 2 has a NULL name, so the import test can check that NULL arrives as null.
			st.execute("INSERT INTO SRC.ITEMS VALUES (2, NULL)");
			st.execute("CREATE TABLE SRC.PARTS (ID INTEGER NOT NULL, PRIMARY KEY (ID))");
			st.execute("INSERT INTO SRC.PARTS VALUES (7)");
		}
	}

	@AfterClass
	public static void close() throws Exception {
		// A null package repository skips stop.
		if (null != LoaderUIPlugin.getPackageRepository())
			s_Plugin.stop(s_Context);
		StudioSupport.close();
	}

	private static void deleteTree(File file) {
		// listFiles returns null for a plain file or a missing path, so only delete runs. Children
		// go first because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}

	private static Connection connect(String db) throws Exception {
		// Every connection uses the jdbc:sapdb URL on localhost with the DBA login activated in
		// open.
		return DriverManager.getConnection("jdbc:sapdb://localhost/" + db, "DBA", "SECRET");
	}

	/**
	 * Builds one string from all rows ordered by the first column. Columns are joined by commas,
	 * each row ends in a semicolon, and SQL NULL is written as null. For example, ITEMS with
	 * (1,'one') and (2,NULL) gives 1,one;2,null;.
	 */
	private static String rows(String db, String table) throws Exception {
		StringBuilder s = new StringBuilder();
		try (Connection con = connect(db);
			 Statement st = con.createStatement();
			 ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY 1")) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					s.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
			}
		}
		return s.toString();
	}

	/**
	 * Sets the shared package settings: package path, independent program path, source and target
	 * on localhost with the DBA login, catalog and data transform, and data file format 2. The
	 * export tests pass null as the target database.
	 */
	private static void logins(TransportPackage tp, String source, String target) {
		tp.setPackagePath(s_PackagePath.getPath(), false);
		tp.setIndependentProgramPath(LoaderUIPlugin.getIndepProgPath());
		tp.setSourceHostName("localhost");
		tp.setSourceDB(source);
		tp.setSourceUserName("DBA");
		tp.setSourceUserPw("SECRET");
		tp.setTargetHostName("localhost");
		tp.setTargetDB(target);
		tp.setTargetUserName("DBA");
		tp.setTargetUserPw("SECRET");
		tp.setTransformCatalog(true);
		tp.setTransformData(true);
		tp.setDataFileFormat(2);
	}

	/** runs the package as LoaderUIPlugin.transport does and returns the job's status code */
	private static int execute(TransportPackage tp) throws Exception {
		TransportPackageExecutor job = new TransportPackageExecutor(tp);
		job.schedule();
		// getResult is only set once the job has run, so join must come before it.
		job.join();
		IStatus status = job.getResult();
		// A code of 0 is what every transport test expects from a successful run.
		return status.getCode();
	}

	@Test(timeout = 60000)
	public void exportedTableImportsIntoAnotherDatabase() throws Exception {
		TransportPackageTable exported = new TransportPackageTable("SRC", "ITEMS");
		exported.setTransportDirection(0);
		exported.setUsePackage(true);
		logins(exported, "LDSRC", null);
		exported.setProcessAllColumns(true);
		exported.setCatalogFileName("SRC.ITEMS.CATALOG");
		exported.setDataFileName("SRC.ITEMS.DATA");
		assertTrue(exported.create());
		assertEquals(0, execute(exported));

		TransportPackageTable imported = new TransportPackageTable("SRC", "ITEMS");
		imported.setTransportDirection(1);
		imported.setUsePackageForImport(true);
		logins(imported, "LDSRC", "LDDST");
		imported.setTargetSchemaName("DST");
		imported.setTargetTableName("ITEMS");
		// The import reuses the export's catalog and data file names and refers to its package, so
		// it reads what the first job wrote.
		imported.setCatalogFileName(exported.getCatalogFileName());
		imported.setDataFileName(exported.getDataFileName());
		imported.setPackageReference(exported.getPackageName());
		assertTrue(imported.create(exported.getPackageName()));
		assertEquals(0, execute(imported));

		// The rows land in schema DST of LDDST, and row 2's NULL name arrives as null.
		assertEquals("1,one;2,null;", rows("LDDST", "DST.ITEMS"));
	}

	@Test(timeout = 60000)
	public void schemaTransportsIntoAnotherDatabase() throws Exception {
		TransportPackageSchema tp = new TransportPackageSchema();
		tp.setTransportDirection(2);
		tp.setUsePackage(true);
		logins(tp, "LDSRC", "LDDST");
		tp.setSourceSchemaName("SRC");
		// One package reads SRC from LDSRC and writes it as schema COPY into LDDST.
		tp.setTargetSchemaName("COPY");
		tp.setCatalogFileName("SRC.CATALOG");
		tp.setDataFileName("SRC.DATA");
		assertTrue(tp.create());
		assertEquals(0, execute(tp));

		// Comparing with the source rows, rather than a literal, covers every ITEMS row; PARTS
		// must carry its single row 7.
		assertEquals(rows("LDSRC", "SRC.ITEMS"), rows("LDDST", "COPY.ITEMS"));
		assertEquals("7;", rows("LDDST", "COPY.PARTS"));
	}

	@Test(timeout = 60000)
	public void exportedSchemaShowsInThePackageHistory() throws Exception {
		TransportPackageSchema tp = new TransportPackageSchema();
		tp.setTransportDirection(0);
		tp.setUsePackage(true);
		logins(tp, "LDSRC", null);
		tp.setSourceSchemaName("SRC");
		tp.setCatalogFileName("SRC.CATALOG");
		tp.setDataFileName("SRC.DATA");
		// LoaderUIPlugin.transport schedules the job itself, so the test waits for all jobs
		// through the job manager.
		LoaderUIPlugin.transport(tp);
		Job.getJobManager().join(null, null);

		assertTrue(LoaderUIPlugin.getPackageRepository().getTransportPackages(2, 0, 1, 0, null).contains(tp));
		// the job's done listener stores the package after the job manager has let join return
		File logFile = new File(LoaderConfiguration.getRepositoryDirectory(), "transport.log");
		String log = "";
		// Rereads the log up to 100 times, 100 ms apart, which is about 10 seconds; a log file
		// that does not exist yet counts as empty.
		for (int i = 0; i < 100 && !log.contains(tp.getPackageName()); i++, Thread.sleep(100))
			log = logFile.isFile() ? new String(Files.readAllBytes(logFile.toPath())) : "";
		assertTrue(log, log.contains(tp.getPackageName()));
		// The export must also have written its data file into the package directory.
		assertTrue(new File(tp.getPackageDir(0), "SRC.DATA").isFile());
	}

	@Test(timeout = 60000)
	public void preferencesAreKeptForTheUser() throws Exception {
		LoaderPreferences preferences = LoaderUIPlugin.getPreferences();
		preferences.setMaximumErrorCount(5);
		preferences.setPackageDirectory(s_PackagePath.getPath());
		preferences.savePreferences();

		// A new LoaderPreferences object has to read the saved values back, which shows they were
		// stored and not only held in memory.
		LoaderPreferences read = new LoaderPreferences();
		assertEquals(5, read.getMaximumErrorCount());
		assertEquals(s_PackagePath.getPath(), read.getPackageDirectory());
		assertTrue(read.isInitialized());
	}

	// the import dialog offers schemas only where the kernel has them, from 7.6 on
	@Test(timeout = 20000)
	public void schemasAreSupportedFromKernel76On() throws Exception {
		UM_SessionSQL session = LoaderUIPlugin.getLoaderSession("localhost", "LDDST", "DBA", "SECRET");
		// The session's private m_Connection is read through reflection, so it can be swapped and
		// later restored.
		Field field = UM_SessionSQL.class.getDeclaredField("m_Connection");
		field.setAccessible(true);
		final Connection con = (Connection)field.get(session);
		try {
			assertTrue(LoaderDBUtils.supportsSchemas(session));
			// the same server as an older release reports it
			final DatabaseMetaData meta = (DatabaseMetaData)Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
					(proxy, method, args) -> method.getName().equals("getDatabaseProductVersion") ? "Kernel    7.5.00   Build 034-121-123-456"
							: method.invoke(con.getMetaData(), args));
			// The proxy connection hands out metadata that reports an older kernel version string.
			// Every other call goes through to the real connection and its metadata.
			field.set(session, Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
					(proxy, method, args) -> method.getName().equals("getMetaData") ? meta : method.invoke(con, args)));
			assertFalse(LoaderDBUtils.supportsSchemas(session));
		} finally {
			// The real connection is put back before putConnection, so the session returns the
			// connection it took.
			field.set(session, con);
			session.putConnection();
		}
	}

	@Test(timeout = 20000)
	public void loaderSessionOfAQuotedUserIsFoundAgain() throws Exception {
		// The user and password are passed in double quotes. Asking twice with the same quoted
		// login must reuse the database's one connection key.
		UM_SessionSQL session = LoaderUIPlugin.getLoaderSession("localhost", "LDDST", "\"DBA\"", "\"SECRET\"");
		UM_DatabaseMaxDB db = session.getDatabaseMaxDB();
		// The first session is returned before the second request.
		session.putConnection();
		LoaderUIPlugin.getLoaderSession("localhost", "LDDST", "\"DBA\"", "\"SECRET\"").putConnection();
		assertEquals(1, db.getConnectionKeys().getSize());
	}

	// the LOB file option of a table's export: its LONG columns are the server's long columns
	@Test(timeout = 20000)
	public void longColumnsOfATable() throws Exception {
		try (Connection con = connect("LDDST"); Statement st = con.createStatement()) {
			// DOCS is created without a schema name and read back as DBA.DOCS. BODY LONG and
			// PICTURE LONG BYTE are its two long columns.
			st.execute("CREATE TABLE DOCS (ID INTEGER, TITLE VARCHAR(20), BODY LONG, PICTURE LONG BYTE)");
		}
		UM_SessionSQL session = LoaderUIPlugin.getLoaderSession("localhost", "LDDST", "DBA", "SECRET");
		try {
			assertEquals(2, new LoaderTable(session, "DBA", "DOCS").getLongColumnCount());
		} finally {
			session.putConnection();
		}
	}

	@Test(timeout = 60000)
	public void actionFilterIsUnregisteredOnStop() throws Exception {
		// A proxy that answers every call with null is enough, since only its IConnectionKey type
		// is used in the adapter lookup.
		Object key = Proxy.newProxyInstance(IConnectionKey.class.getClassLoader(), new Class<?>[] { IConnectionKey.class }, (proxy, method, args) -> null);
		assertTrue(Platform.getAdapterManager().hasAdapter(key, IActionFilter.class.getName()));
		// Stopping must unregister the adapter factory; the finally block restarts the plug-in so
		// that later tests and close find it running.
		s_Plugin.stop(s_Context);
		try {
			assertTrue(!Platform.getAdapterManager().hasAdapter(key, IActionFilter.class.getName()));
		} finally {
			s_Plugin.start(s_Context);
		}
	}

	// the schema filter of the export and transport wizards: a '$' in a schema name is matched as typed
	@Test
	public void schemaFilterMatchesADollarSign() {
		LoaderWizardNameFilter filter = new LoaderWizardNameFilter(LoaderWizardNameFilter.FILTER_SCHEMA_NAMES);
		filter.setPattern("SAP$");
		// The pattern SAP$ must select SAP$DATA, so the '$' is not treated as an end-of-text
		// anchor.
		assertTrue(filter.select(null, null, new String[] { "SAP$DATA", "ITEMS" }));
	}

	// the schema import from files reads the source schema from the package file; an empty one names none
	@Test
	public void emptyPackageFileNamesNoSchema() throws Exception {
		File empty = new File(StudioSupport.dir, "EMPTY.PACKAGE");
		// createNewFile returns false if the file already exists, which fails the test.
		assertTrue(empty.createNewFile());
		// For a package file with no content, findNameInExportFiles returns an empty string rather
		// than null.
		assertEquals("", new LoaderStreamParser(StudioSupport.dir.getPath(), 2, empty.getName(), 2).findNameInExportFiles());
	}
}
