package com.sap.sdb.tools.ui.sqlstudio.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.editors.toolseditor.PartitionScanner;
import com.sap.sdb.tools.ui.editors.toolseditor.StatementParser;
import com.sap.sdb.tools.ui.sqlstudio.ISQLStudioLogger;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A script of the SQL editor on a database of the SQL stand-in: split into its statements at the
 * "//" lines as the editor splits it, each run by the SQL execute job on a statement made as the
 * editor makes it.
 */
public class SQLExecuteTest implements ISQLStudioLogger {

	private static Connection connection;
	private List<String> errors = new ArrayList<String>();

	@BeforeClass
	public static void open() throws Exception {
		StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID });
		new SQLStudioUIPlugin();
		StandInRoot.activateDatabase("SQL", "DBA", "SECRET");
		connection = DriverManager.getConnection("jdbc:sapdb://localhost/SQL", "DBA", "SECRET");
	}

	@AfterClass
	public static void close() throws Exception {
		connection.close();
		StudioSupport.close();
	}

	public void logConsoleError(String message) {
		errors.add(message);
	}

	public void logConsole(String message) {
	}

	public void logConsole(Exception e) {
		errors.add(e.toString());
	}

	private static List<String> split(String script) {
		StatementParser parser = new StatementParser(new FastPartitioner(new PartitionScanner(), PartitionScanner.TOOLS_PARTITION_TYPES));
		Document document = new Document(script);
		parser.initValidStatements(document, 0, document.getLength());
		List<String> statements = new ArrayList<String>();
		while (parser.hasNextValidStatement())
			statements.add(parser.nextValidStatement().text.trim());
		return statements;
	}

	private SQLExecuteJob execute(String sql) throws Exception {
		return execute(connection, sql);
	}

	/** As the editor runs a statement: a call through prepareCall, others through createStatement. */
	private SQLExecuteJob execute(Connection connection, String sql) throws Exception {
		SQLExecuteJob job = new SQLExecuteJob(this, 1000, connection, SQLExecuteFormEditor.checkForCall(sql)
				? connection.prepareCall(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)
				: connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE), sql);
		assertTrue(job.run(new NullProgressMonitor()).isOK());
		return job;
	}

	// create, insert and select run one after the other; the select's rows are the result
	@Test(timeout = 60000)
	public void scriptSplitAtSlashLinesAndRun() throws Exception {
		List<String> statements = split("create table items (id integer primary key, name varchar(20))\n//\n"
				+ "insert into items values (1, 'one // two')\n//\ninsert into items values (2, 'three')\n//\n"
				+ "select name from items order by id\n");
		assertEquals(4, statements.size());
		assertEquals("insert into items values (1, 'one // two')", statements.get(1));

		for (int i = 0; i < 3; i++)
			assertNull(execute(statements.get(i)).getJDBCResult());
		SQLExecuteJob select = execute(statements.get(3));
		// the job leaves a read-only result of this database on its first row
		ResultSet result = select.getJDBCResult();
		assertEquals("one // two", result.getString(1));
		assertTrue(result.next());
		assertEquals("three", result.getString(1));
		select.closeResult();
		assertEquals(new ArrayList<String>(), errors);
	}

	// a db procedure made in the editor is listed and called, with the driver and H2 loaded as the Studio loads
	// them (a bundle's class loader, not the JVM's class path)
	@Test(timeout = 60000)
	public void dbProcedureWithTheDriverOutsideTheClassPath() throws Exception {
		StandInRoot.activateDatabase("PROC", "DBA", "SECRET");
		URL[] jars = { StandInRoot.class.getProtectionDomain().getCodeSource().getLocation(),
				Class.forName("org.h2.Driver").getProtectionDomain().getCodeSource().getLocation() };
		Properties login = new Properties();
		login.setProperty("user", "DBA");
		login.setProperty("password", "SECRET");
		// the Studio's JVM class path holds only the OSGi launcher
		String classPath = System.setProperty("java.class.path", "");
		try (URLClassLoader bundle = new URLClassLoader(jars, ClassLoader.getPlatformClassLoader());
				Connection con = ((Driver)bundle.loadClass("com.sap.dbtech.jdbc.DriverSapDB").getDeclaredConstructor().newInstance())
						.connect("jdbc:sapdb://localhost/PROC", login)) {
			execute(con, "create table t (a integer)");
			execute(con, "create dbproc add_row (in x integer) as insert into dba.t values (:x);");
			assertEquals("ADD_ROW", execute(con, "select dbprocname from domain.dbprocedures where schemaname = 'DBA'").getJDBCResult().getString(1));
			// its definition is the statement that made it, and its call returns no result set
			assertEquals("create dbproc add_row (in x integer) as insert into dba.t values (:x);",
					execute(con, "select definition from domain.dbprocedures where schemaname = 'DBA'").getJDBCResult().getString(1));
			assertNull(execute(con, "call add_row(5)").getJDBCResult());
			assertEquals(5, execute(con, "select a from t").getJDBCResult().getInt(1));
		} finally {
			System.setProperty("java.class.path", classPath);
		}
		assertEquals(new ArrayList<String>(), errors);
	}

	// a failing statement ends its job with the database error, not with a result
	@Test(timeout = 60000)
	public void failingStatementGivesTheDatabaseError() throws Exception {
		SQLExecuteJob job = new SQLExecuteJob(this, 1000, connection,
				connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE), "select * from missing");
		IStatus status = job.run(new NullProgressMonitor());
		// the editor takes a status carrying an exception as the error of the statement
		assertTrue(status.toString(), status.getException() != null && status.getMessage().contains("-4004"));
		assertNull(job.getJDBCResult());
	}
}
