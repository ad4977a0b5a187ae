/*
 * Starts one TestServer for the whole class and drives its admin service through AdminConnection.
 * Because the server accepts only one admin connection at a time, connect retries, and each test
 * must close its connection so the next can get in. adminClientCommand runs the command-line
 * AdminClient with System.out captured; passwordAndDestinations steps through the password check
 * and the topic and queue commands, expecting exact reply texts.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.msgServer.client.AdminConnection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdminTest {
	static TestServer s_server;

	@BeforeClass
	public static void start() throws Exception {
		s_server = new TestServer("admin");
	}

	/**
	 * The server is deleted only after every test in the class has run.
	 */
	@AfterClass
	public static void stop() {
		s_server.delete();
	}

	/** Only one admin connection at a time: waits until the one before has ended. */
	static AdminConnection connect(int port) throws Exception {
		// Gives up when an attempt with i above 50 fails: 52 tries with 100 ms pauses, about 5
		// seconds. It then throws with the last answer, which may be null.
		for (int i = 0; ; i++) {
			AdminConnection admin = new AdminConnection();
			admin.connectToAdminService(false, false, "localhost", port);
			admin.sendMessage("ping");
			String answer = admin.receivedMessage();
			// Any other reply, or none, means the slot is still taken, so the connection is closed
			// and tried again.
			if (answer != null && answer.startsWith("Server is alive. Version: 7.6"))
				return admin;
			admin.close();
			if (i > 50)
				throw new Exception(answer);
			Thread.sleep(100);
		}
	}

	private String send(AdminConnection admin, String command) throws Exception {
		admin.sendMessage(command);
		return admin.receivedMessage();
	}

	/** AdminClient runs one command: the password is sent first, the answer is printed. */
	@Test(timeout = 20000)
	public void adminClientCommand() throws Exception {
		// Connecting and closing at once confirms the service is up and leaves the admin slot free
		// for AdminClient.
		connect(s_server.adminPort).close();
		// the server frees its one admin connection once it has read the close; AdminClient exits when refused
		Thread.sleep(1000);
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Auto-flush makes sure AdminClient's output is in the buffer before it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			AdminClient.main(new String[] {"-msgserver_host", "localhost", "-msgserver_admin_port",
					String.valueOf(s_server.adminPort), "-password", "\"" + TestServer.PASSWORD + "\"", "status"});
		} finally {
			// Restoring in finally keeps System.out from staying redirected if AdminClient throws.
			System.setOut(out);
		}
		assertTrue(bytes.toString(), bytes.toString().contains("SERVICE com.sap.sdb.msgServer.service.JmsService ON PORT " + s_server.msgPort));
		assertTrue(bytes.toString(), bytes.toString().contains("Connection closed"));
	}

	@Test(timeout = 20000)
	public void passwordAndDestinations() throws Exception {
		AdminConnection admin = connect(s_server.adminPort);
		// Commands sent before a valid password are refused.
		assertEquals("PASSWORD REQUIRED\n", send(admin, "ls topics"));
		assertEquals("INVALID PASSWORD\n", send(admin, "password wrong"));
		assertEquals("OK\n", send(admin, "password " + TestServer.PASSWORD));
		assertTrue(send(admin, "create topic A1").startsWith("com.sap.sdb.msgServer.util.OkNotification"));
		// A duplicate create returns the exception's class name inside the reply; a position above
		// 0 shows the reply does not start with it.
		assertTrue(send(admin, "create topic A1").indexOf("com.sap.sdb.msgServer.agents.DestinationAlreadyExistsException") > 0);
		assertTrue(send(admin, "create queue AQ readpw,writepw").startsWith("com.sap.sdb.msgServer.util.OkNotification"));
		// T1 must already exist on the test server; entries end in \r\n and the reply ends in \n.
		assertEquals("Vector:A1\r\nT1\r\n\n", send(admin, "ls topics"));
		// The % pattern limits the list to queues starting with A, so only AQ is returned.
		assertEquals("Vector:AQ\r\n\n", send(admin, "list queues A%"));
		// Q1 is expected to exist already with no send orders.
		assertTrue(send(admin, "sendordercount queue Q1").contains("sendorders=0"));
		assertTrue(send(admin, "drop topic A1").startsWith("com.sap.sdb.msgServer.util.OkNotification"));
		assertEquals("Vector:T1\r\n\n", send(admin, "ls topics"));
		String status = send(admin, "status");
		assertTrue(status, status.contains("Active Consumers"));
		admin.close();
	}
}
