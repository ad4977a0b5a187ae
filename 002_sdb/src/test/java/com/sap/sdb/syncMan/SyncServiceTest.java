/*
 * Checks the consuming side of SyncService and several sync-manager utilities against an embedded
 * minDB client and a TestServer message server. setUp creates TOPIC with READ and WRITE passwords
 * and a durable subscriber for unit 101, then fills the client's runtime tables by hand: unit 101,
 * table 5000 mapped to DBA.ITEMS with two columns, and the _R_V_5000 version and _R_A_5000 audit
 * tables. The main test publishes row messages through publish, as a master would, and polls the
 * client with waitFor; the other tests cover the admin login, ConnectionPool, CaptureManager, a
 * capture constraint reached by reflection, and long text in RowSendMessage. tearDown destroys the
 * singletons, shuts the minDB down and removes its files.
 */
package com.sap.sdb.syncMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.msgServer.TestServer;
import com.sap.sdb.msgServer.client.BytesMessageImpl;
import com.sap.sdb.syncMan.capture.CaptureManager;
import com.sap.sdb.syncMan.consumption.ConsumptionManager;
import com.sap.sdb.syncMan.message.MessageFreeList;
import com.sap.sdb.syncMan.message.RowSendMessage;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.tool.ConMessageServer;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.GenUID;
import com.sap.sdb.syncMan.util.SQLBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SyncService consuming for a client unit (embedded minDB with the runtime tables from ConDataBase):
 * rows published by the master on the design's topic are applied; a row version mismatch is
 * recorded in the audit table instead.
 */
public class SyncServiceTest {
	/**
	 * Topic name for design 100; setUp creates and subscribes to it, publish sends to it, and the
	 * READ password is derived from this same name.
	 */
	private static final String TOPIC = SQLBuilder.makeTopicDestName(100);
	/**
	 * Input to makeMsgSvrPassword for the WRITE password; topic creation in setUp and the login in
	 * publish must use the same value so the passwords match.
	 */
	private static final String WRITE_SALT = "com.sap.sdb.syncMan.util.0CAFFE";
	private TestServer m_server;
	private File m_folder;
	private String m_url;
	private ConDataBase m_client;

	@Before
	public void setUp() throws Exception {
		m_server = new TestServer("syncconsume");
		ConMessageServer msCon = new ConMessageServer();
		msCon.connect("localhost", m_server.msgPort, "localhost", m_server.jndiPort, m_server.adminPort,
			"\"" + TestServer.PASSWORD + "\"", false);
		String readPass = SQLBuilder.makeMsgSvrPassword("READ", TOPIC);
		// The create topic command lists the read and the write password separated by a comma.
		msCon.send("create topic " + TOPIC + " " + readPass + "," + SQLBuilder.makeMsgSvrPassword("WRITE", WRITE_SALT), true);
		// Durable subscriber 101, the client unit, made before SyncService starts, so messages
		// published before the service attaches are kept for it.
		msCon.createDurableTopicSubscriber(TOPIC, "101", readPass, 101);
		msCon.disconnect();

		m_folder = Files.createTempDirectory("syncclient").toFile();
		m_url = "jdbc:embeddedMinDB://?minDB=" + new File(m_folder, "db").getPath();
		GenUID.init(System.currentTimeMillis());
		m_client = new ConDataBase(null, null, "com.sap.sdb.minDB.DriverEmbeddedMinDB", false, true);
		m_client.connect("minDB", "CLIENT", "DBA", "DBA", false, m_url);
		Statement stmt = m_client.getConnection().createStatement();
		String s = "\"SYNCHRONIZATIONSERVICE\".";
		stmt.execute("CREATE TABLE DBA.ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR (40))");
		// Unit 101 is registered as CLIENT, reading TOPIC with the READ password and writing
		// design 100's queue with WRITE.
		stmt.execute("INSERT INTO " + s + "REPLICATION_UNITS VALUES (101, 'CLIENT', 2, 0, '" + TOPIC + "', 'READ', '"
			+ SQLBuilder.makeQueueDestName(100) + "', 'WRITE', 0, 1)");
		// Table 5000 maps to DBA.ITEMS and names the shadow tables _R_5000, _R_V_5000 and
		// _R_A_5000; only the last two are created here.
		stmt.execute("INSERT INTO " + s + "REPLICATION_TABLES VALUES (101, 5000, 'DBA', 'ITEMS', '_R_5000', '_R_V_5000', '_R_A_5000')");
		// Column 1 is ID with type 4 and column 2 is NAME with type 12, the java.sql.Types codes
		// of INTEGER and VARCHAR, with lengths 10 and 40.
		stmt.execute("INSERT INTO " + s + "REPLICATION_TABLE_COLUMNS VALUES (101, 5000, 1, 'ID', 4, 10, 0, 1, -2, 0)");
		stmt.execute("INSERT INTO " + s + "REPLICATION_TABLE_COLUMNS VALUES (101, 5000, 2, 'NAME', 12, 40, 0, -1, -1, 0)");
		stmt.execute("CREATE TABLE " + s + "\"_R_V_5000\" (\"_ID\" INTEGER, ROW_CREATOR FIXED (20), ROW_VERSION FIXED (20), "
			+ "LAST_UPDATER FIXED (20), COL_GROUP_VERSION FIXED (20), PRIMARY KEY (\"_ID\"))");
		// The audit table has no key, so each recorded conflict adds a new row.
		stmt.execute("CREATE TABLE " + s + "\"_R_A_5000\" (\"_ID\" INTEGER, LAST_UPDATER FIXED (20), AUDIT_TIME TIMESTAMP, "
			+ "CONFLICT_TYPE INT, ROW_CREATOR FIXED (20), ROW_VERSION FIXED (20), REP_TYPE INT)");
		m_client.getConnection().commit();
		stmt.close();
	}

	@After
	public void tearDown() throws Exception {
		// Threads stop before the managers they belong to are destroyed; the minDB is then shut
		// down over a new connection and the driver's catalog cleared before the files are
		// removed.
		SyncManThreadManager.stopAllThreads();
		ConsumptionManager.destroyInstance();
		SyncManThreadManager.destroyInstance();
		ConnectionPool.destroyInstance();
		Connection con = DriverManager.getConnection(m_url, "DBA", "DBA");
		con.createStatement().execute("SHUTDOWN");
		((AnyDriverImpl) DriverManager.getDriver(m_url)).clearCatalog();
		m_server.delete();
		File[] files = new File(m_folder, "db").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		new File(m_folder, "db").delete();
		m_folder.delete();
	}

	/**
	 * Publishes one row message as a master would: design 100, table 5000, the given action, the
	 * row version in the second version entry, ID 1 and the given NAME, marked last in its
	 * transaction. A topic connection with the WRITE password is opened and closed per call.
	 */
	private static void publish(Context jndi, int action, long rowVersion, String name) throws Exception {
		TopicConnectionFactory factory = (TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory");
		TopicConnection con = factory.createTopicConnection("", SQLBuilder.makeMsgSvrPassword("WRITE", WRITE_SALT));
		TopicSession session = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		TopicPublisher publisher = session.createPublisher((Topic) jndi.lookup("jms.topic." + TOPIC));
		RowSendMessage msg = MessageFreeList.getRowSendMessage();
		msg.initSendMessage(100, action, null, 5000);
		msg.setVersionEntries(0, rowVersion, 0, 0);
		msg.addColumn(1, new Integer(1));
		msg.addColumn(2, name);
		msg.setIsLastInTransaction();
		BytesMessage jmsMsg = session.createBytesMessage();
		msg.buildJMSMessage(jmsMsg);
		publisher.publish(jmsMsg);
		con.close();
	}

	/**
	 * Polls the first column of the first row up to 100 times, 100 ms apart (about 10 s), stopping
	 * early on a match; returns the last trimmed value, or null for no row, so the caller's
	 * assertEquals shows what was last seen. The commit after each read ends this connection's
	 * transaction before the next query.
	 */
	private String waitFor(String sql, String expected) throws Exception {
		Connection con = DriverManager.getConnection(m_url, "DBA", "DBA");
		String value = null;
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(100);
			ResultSet result = con.createStatement().executeQuery(sql);
			value = result.next() ? result.getString(1).trim() : null;
			result.close();
			con.commit();
		}
		con.close();
		return value;
	}

	@Test(timeout = 60000)
	public void appliesRowsAndAuditsConflicts() throws Exception {
		Context jndi = m_server.jndi();
		// Consumption-only run on the minDB client; -timeout 10 lets the service end by itself
		// once idle, which the join at the end checks.
		final String[] args = {"-jdbc_driver", "com.sap.sdb.minDB.DriverEmbeddedMinDB", "-url", m_url,
			"-database_user", "DBA", "-database_password", "DBA", "-msgserver_jndi_port", String.valueOf(m_server.jndiPort),
			"-msgserver_msg_port", String.valueOf(m_server.msgPort), "-sync_admin_port", String.valueOf(TestServer.freePort()),
			"-nocapture", "-nofailover", "-timeout", "10"};
		Thread service = new Thread() {
			public void run() {
				SyncService.main(args);
			}
		};
		service.start();

		// Insert, action 0, with version 7: the row arrives and the version table then holds 7.
		publish(jndi, 0, 7, "one");
		assertEquals("one", waitFor("SELECT NAME FROM DBA.ITEMS WHERE ID = 1", "one"));
		assertEquals("7", waitFor("SELECT ROW_VERSION FROM \"SYNCHRONIZATIONSERVICE\".\"_R_V_5000\"", "7"));

		// Action 1 with version 8 while the client holds 7: CONFLICT_TYPE 2 is expected in the
		// audit table and NAME stays one.
		publish(jndi, 1, 8, "changed");
		assertEquals("2", waitFor("SELECT CONFLICT_TYPE FROM \"SYNCHRONIZATIONSERVICE\".\"_R_A_5000\"", "2"));
		assertEquals("one", waitFor("SELECT NAME FROM DBA.ITEMS WHERE ID = 1", "one"));

		// Action 1 with the matching version 7 is applied and NAME becomes two.
		publish(jndi, 1, 7, "two");
		assertEquals("two", waitFor("SELECT NAME FROM DBA.ITEMS WHERE ID = 1", "two"));
		// ends after 10 s without activity
		service.join(40000);
		assertEquals(false, service.isAlive());
	}

	// a rejected admin password leaves no admin connection behind
	@Test(timeout = 30000)
	public void wrongAdminPasswordLeavesNoConnection() throws Exception {
		// The IOException from connect is the expected outcome; isConnected must be false
		// afterwards.
		ConMessageServer msCon = new ConMessageServer();
		try {
			msCon.connect("localhost", m_server.msgPort, "localhost", m_server.jndiPort, m_server.adminPort, "\"wrong\"", false);
			fail("wrong admin password accepted");
		} catch (IOException expected) {
		}
		assertFalse(msCon.isConnected());
	}

	// a connection freed after the pool was made anew (which closed it) is not handed out again
	@Test(timeout = 30000)
	public void connectionOfFormerPoolIsNotReused() throws Exception {
		ConnectionPool.createInstance(m_url, "com.sap.sdb.minDB.DriverEmbeddedMinDB", "DBA", "DBA");
		Connection former = ConnectionPool.getConnection();
		// The second createInstance replaces the pool from which former came; freeing former into
		// the new pool must not make getConnection hand back a closed connection.
		ConnectionPool.createInstance(m_url, "com.sap.sdb.minDB.DriverEmbeddedMinDB", "DBA", "DBA");
		ConnectionPool.freeConnection(former);
		assertFalse(ConnectionPool.getConnection().isClosed());
	}

	// row versions are refused while a capture manager works, and that one stays until it is destroyed
	@Test(timeout = 30000)
	public void rowVersionsLeaveWorkingCaptureManager() throws Exception {
		try {
			// Without a ConnectionPool this start ends in IllegalStateException, which is ignored;
			// the manager it made stays in its working state.
			CaptureManager.startCaptureTransacted(new Properties(), false, 0, false, 1, null);
		} catch (IllegalStateException noConnectionPool) {
		}
		// Asked twice, so one refusal does not clear the working state; destroyInstance afterwards
		// leaves no manager for later tests.
		for (int i = 0; i < 2; i++) {
			try {
				CaptureManager.initRowVersions("com.sap.sdb.minDB.DriverEmbeddedMinDB", m_url, "DBA", "DBA", "CLIENT", 1);
				fail("row versions while capturing");
			} catch (Exception expected) {
				assertEquals("capture manager already working", expected.getMessage());
			}
		}
		CaptureManager.destroyInstance();
	}

	// a constraint QTY > 9 on an INTEGER column qualifies the client for the value 10, not for 5
	@Test(timeout = 30000)
	public void numericConstraintComparesNumbers() throws Exception {
		Statement stmt = m_client.getConnection().createStatement();
		// Constraint row for unit 101, table 5000, column 2 with the bound '9'; it is read back as
		// a ResultSet because the constructor builds the constraint from one.
		stmt.execute("INSERT INTO \"SYNCHRONIZATIONSERVICE\".REPLICATION_CLIENT_CONSTRAINT VALUES (101, 5000, 2, 3, '9', NULL)");
		ResultSet result = stmt.executeQuery("SELECT * FROM \"SYNCHRONIZATIONSERVICE\".REPLICATION_CLIENT_CONSTRAINT");
		result.next();
		// CaptureColConstraint, its constructor and checkUnqualifiedClient are reached by
		// reflection with setAccessible.
		Class type = Class.forName("com.sap.sdb.syncMan.capture.CaptureColConstraint");
		Constructor create = type.getDeclaredConstructor(ResultSet.class);
		create.setAccessible(true);
		Object constraint = create.newInstance(result);
		Method check = type.getDeclaredMethod("checkUnqualifiedClient", Connection.class, String.class, boolean.class, int.class);
		check.setAccessible(true);
		// null means the client qualifies. Compared as INTEGER, 10 > 9 qualifies while 5 does not,
		// and unit 101 comes back; compared as text, '10' would sort before '9', which the first
		// check rules out.
		assertEquals(null, check.invoke(constraint, null, "10", false, Types.INTEGER));
		assertEquals(new Long(101), check.invoke(constraint, null, "5", false, Types.INTEGER));
	}

	// a text longer than writeUTF takes reaches the receiver whole, a short one as before
	@Test(timeout = 30000)
	public void longTextColumnIsSent() throws Exception {
		// 70000 characters of x exceed the 65535 bytes that DataOutput.writeUTF can write for one
		// string.
		String text = new String(new char[70000]).replace('\0', 'x');
		RowSendMessage msg = MessageFreeList.getRowSendMessage();
		msg.initSendMessage(100, 0, null, 5000);
		msg.addColumn(1, "short");
		msg.addColumn(2, text);
		// A BytesMessageImpl built directly needs no server; reset switches it from writing to
		// reading before the decode.
		BytesMessage jmsMsg = new BytesMessageImpl(0, false);
		msg.buildJMSMessage(jmsMsg);
		jmsMsg.reset();
		java.util.Map data = SyncManMessage.createFromJMSMessage(jmsMsg).getData();
		// Decoded data is keyed by column number as Long.
		assertEquals("short", data.get(new Long(1)));
		assertEquals(text, data.get(new Long(2)));
	}
}
