/*
 * Runs the DBM plug-in's connect runnable and its jobs against database DMT. The class setup
 * creates and activates DMT through DBM commands, then registers it in the connected tools user's
 * landscape with two connection keys. Every test reads the static server, database and DBM key
 * that setup fills, and teardown closes the plug-in's DM management before the user management.
 * The tests check which key a connect takes and that excluding keys can leave none valid. They
 * also check that an SQL login to an unknown database fails and that job statuses carry DM errors.
 */
package com.sap.sdb.tools.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.dbm.jobs.DeleteVolumeJob;
import com.sap.sdb.tools.dbm.jobs.ReadParameterJob;
import com.sap.sdb.tools.dbm.jobs.SynchronizeServerJob;
import com.sap.sdb.tools.dbm.util.GetDMDatabaseRunnable;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.dbm.util.TestSQLSessionRunnable;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DBM plug-in's connect runnable and jobs on a database the DBM stand-in manages, registered
 * in the user management of the logged-in tools user.
 */
public class DBMJobsTest {

	/**
	 * The localhost server entry in the Production landscape; the SQL login test adds a further
	 * database under it.
	 */
	private static UM_Server umServer;
	private static UM_DatabaseMaxDB umDatabase;
	/**
	 * The key with the DBM login the database accepts; tests use it to fetch the DM database the
	 * connect runnable opened.
	 */
	private static UM_ConnectionKey dbmKey;

	@BeforeClass
	public static void open() throws Exception {
		UM_Usermanagement um = StudioSupport.open(new Class<?>[0], new String[0]);
		DBM dbm = new DBM(new Properties());
		// Creates the database with DBM operator DBM,DBM, switches it to admin mode and activates
		// it with a DBA login, so it is online before any test connects.
		dbm.cmd("db_create DMT DBM,DBM");
		dbm.cmd("db_admin");
		dbm.cmd("db_activate DBA,SECRET");
		dbm.release();
		umServer = um.getConnectedUser().addLandscape(new UM_Value("Production")).addServer("localhost");
		umDatabase = umServer.addDatabase("DMT");
		// GUEST is registered before DBM, yet the connect test expects the DBM key to be the one
		// chosen.
		umDatabase.addConnectionKey("GUEST").setConnectionParameter("GUEST", "GUEST");
		dbmKey = umDatabase.addConnectionKey("DBM");
		dbmKey.setConnectionParameter("DBM", "DBM");
	}

	@AfterClass
	public static void close() {
		// Closes the plug-in's DM management first, then the user management session that open
		// started.
		DBMPlugin.getDMManagement().close();
		StudioSupport.close();
	}

	// connecting to a database tries the logins until the DBM takes one; the logins not to use are skipped
	@Test(timeout = 60000)
	public void connectWithTheFirstLoginTheDbmTakes() throws Exception {
		GetDMDatabaseRunnable connect = new GetDMDatabaseRunnable(umDatabase);
		connect.run();
		assertTrue(connect.getStatus().isOK());
		assertEquals("DBM", connect.getUMConnectionKey().getName());
		assertEquals("DMT", connect.getDMDatabase().getDatabaseName());
		// The plug-in hands back the very object the runnable opened when asked for the same
		// database and key.
		assertSame(connect.getDMDatabase(), DBMPlugin.getDMDatabase(umDatabase, dbmKey));

		DBMPlugin.releaseDMDatabase(connect.getDMDatabase());
		// The array names the key found above as one not to use; with it excluded the remaining
		// GUEST key gives no connection, so the status maps to NO_VALID_CONNECTION_KEY.
		GetDMDatabaseRunnable other = new GetDMDatabaseRunnable(umDatabase, false, new UM_ConnectionKey[] { connect.getUMConnectionKey() });
		other.run();
		assertEquals(StatusValues.DBM_STATUS.NO_VALID_CONNECTION_KEY, StatusValues.getDBMStatus(other.getStatus()));
	}

	// the SQL login test of a database the server does not know fails
	@Test(timeout = 60000)
	public void sqlLoginTestOfAnUnknownDatabaseFails() throws Exception {
		// NODB exists only in the user management; no database of that name was created on the
		// server.
		UM_DatabaseMaxDB unknown = umServer.addDatabase("NODB");
		unknown.addConnectionKey("DBA").setConnectionParameter("DBA", "SECRET");
		TestSQLSessionRunnable test = new TestSQLSessionRunnable(unknown);
		test.run();
		assertEquals(IStatus.ERROR, test.getStatus().getSeverity());
	}

	// a parameter is read in a job; deleting a volume the database lacks gives the DM error as the job status
	@Test(timeout = 60000)
	public void jobsReadParametersAndReportDmErrors() throws Exception {
		IDM_Database dmDatabase = DBMPlugin.getDMDatabaseWithException(umDatabase, dbmKey);
		IDM_Parameter parameter = dmDatabase.getParameters().getParameter("MaxUserTasks");
		ReadParameterJob read = new ReadParameterJob(parameter);
		// schedule runs the job in the background and join waits for it to end, so the status and
		// the parameter's state are final before the assertions.
		read.schedule();
		read.join();
		assertTrue(read.getStatus().isOK());
		// Reading the parameter in the job fills in its full information.
		assertTrue(parameter.haveFullInformation());

		IDM_Volumes volumes = dmDatabase.getVolumes(IDM_Volumes.DM_VOLUME_TYPE.DATA);
		volumes.refresh(false);
		// After the data volume list is refreshed, getNewVolume gives a volume the database does
		// not have, so the delete job must end in an error.
		DeleteVolumeJob delete = new DeleteVolumeJob(volumes.getNewVolume());
		delete.schedule();
		delete.join();
		assertEquals(IStatus.ERROR, delete.getStatus().getSeverity());
		assertTrue(delete.getStatus().getException() instanceof DM_Exception);
		// The job's status code equals the error code of the DM_Exception it wraps.
		assertEquals(((DM_Exception)delete.getStatus().getException()).getErrorCode(), delete.getStatus().getCode());
	}

	// synchronizing a server lists its databases
	@Test(timeout = 60000)
	public void synchronizeServerListsItsDatabases() throws Exception {
		IDM_Server dmServer = DBMPlugin.getDMServerWithException(umServer);
		SynchronizeServerJob job = new SynchronizeServerJob(dmServer);
		job.schedule();
		job.join();
		assertTrue(job.getResult().isOK());
		// After synchronizing, the server's database enumeration contains DMT.
		assertNotNull(dmServer.getEnumDatabases().getDMObject("DMT"));
	}
}
