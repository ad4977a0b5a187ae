/*
 * Starts its own server and sends shutdown over the admin connection, first without the password
 * and then after giving it. It then waits until the server has no listeners; the finally block
 * deletes the server even when an assertion fails.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.msgServer.client.AdminConnection;

import org.junit.Test;

public class ShutdownTest {

	/** shutdown needs the password; then it removes every service of the server. */
	@Test(timeout = 30000)
	public void shutdownEndsTheServer() throws Exception {
		TestServer server = new TestServer("shutdown");
		try {
			AdminConnection admin = AdminTest.connect(server.adminPort);
			admin.sendMessage("shutdown");
			assertEquals("PASSWORD REQUIRED\n", admin.receivedMessage());
			admin.sendMessage("password " + TestServer.PASSWORD);
			admin.receivedMessage();
			admin.sendMessage("shutdown");
			admin.receivedMessage();
			admin.close();
			// Polls every 50 ms. If the listeners never empty, the 30 s test timeout ends the
			// loop.
			while (!server.server.getListeners().isEmpty())
				Thread.sleep(50);
			assertTrue(server.server.getListeners().isEmpty());
		} finally {
			server.delete();
		}
	}
}
