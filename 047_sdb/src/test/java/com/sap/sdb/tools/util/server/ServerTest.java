/*
 * Before each test, writes a server.xml that puts the admin console, an echo service and an object
 * service on ports just found free, and builds a Server from it. Each test's server is shut down
 * afterwards unless the test already did so. Tests talk over raw sockets: talk sends a whole
 * request, half-closes the socket, and reads until the server closes. The admin console answers
 * each command with a line beginning "> ", which the tests use to split answers.
 */
package com.sap.sdb.tools.util.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Starts the tools server from a configuration file on free loopback ports and talks to its
 * admin console and services.
 */
public class ServerTest {

	/**
	 * Bounds each whole test, while each socket read has its own ten-second timeout.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Server server;
	private int adminPort;
	private int echoPort;
	private int objectPort;

	@Before
	public void startServer() throws Exception {
		adminPort = freePort();
		echoPort = freePort();
		objectPort = freePort();
		File config = folder.newFile("server.xml");
		PrintWriter out = new PrintWriter(new FileWriter(config));
		out.println("<ServerConfiguration>");
		// A maximum of 10 connections and the password "secret" are what the admin tests below
		// expect to see and to use.
		out.println("<Server name=\"Test\" maxconnections=\"10\" adminpassword=\"secret\" adminport=\"" + adminPort
				+ "\" logfile=\"" + new File(folder.getRoot(), "server.log").getPath() + "\"/>");
		out.println("<Services>");
		out.println("<Service class=\"com.sap.sdb.tools.util.server.service.EchoService\" port=\"" + echoPort + "\"/>");
		out.println("<Service class=\"com.sap.sdb.tools.util.server.service.ObjectService\" port=\"" + objectPort + "\"/>");
		out.println("</Services>");
		out.println("</ServerConfiguration>");
		out.close();
		server = new Server(config.getPath());
	}

	@After
	public void stopServer() {
		// An empty listener list means the test already shut the server down, as the first test
		// asserts, so shutdown runs only once.
		if (server != null && !server.getListeners().isEmpty())
			server.shutdown();
	}

	@Test
	public void adminStatusNeedsPasswordAndShutdownStopsServer() throws Exception {
		final Server s = server;
		Thread waiter = new Thread() {
			public void run() {
				try {
					s.waitForShutdown();
				} catch (InterruptedException e) {
				}
			}
		};
		waiter.start();
		// Waits until the waiter is parked inside waitForShutdown, so the shutdown sent below
		// happens after it began waiting.
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);

		// Splitting on the prompt gives one part per answer after parts[0]. Status needs the
		// password, the wrong password is rejected, status still needs it, the right one gives OK,
		// and the last status lists services and connections.
		String answer = talk(adminPort, "status\npassword wrong\nstatus\npassword secret\nstatus\nshutdown\n");
		String[] parts = answer.split("> ");
		assertTrue(parts[1], parts[1].startsWith("PASSWORD REQUIRED"));
		assertTrue(parts[2], parts[2].startsWith("INVALID PASSWORD"));
		assertTrue(parts[3], parts[3].startsWith("PASSWORD REQUIRED"));
		assertTrue(parts[4], parts[4].startsWith("OK"));
		assertTrue(parts[5], parts[5].contains("EchoService ON PORT " + echoPort));
		assertTrue(parts[5], parts[5].contains("ObjectService ON PORT " + objectPort));
		assertTrue(parts[5], parts[5].contains("AdminService ON PORT " + adminPort));
		// This line is printConnections reporting the admin connection that is asking.
		assertTrue(parts[5], parts[5].contains("FOR SERVICE AdminService"));
		assertTrue(parts[5], parts[5].contains("MAX CONNECTIONS: 10"));

		// The join is bounded, so a shutdown that never wakes the waiter fails the assertion
		// instead of hanging.
		waiter.join(10000);
		assertFalse("server did not shut down", waiter.isAlive());
		assertTrue(server.getListeners().isEmpty());
		try {
			// After shutdown the echo port must refuse connections, so reaching fail means a
			// listener survived.
			new Socket("localhost", echoPort).close();
			fail("echo port still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void echoServiceSendsBackInput() throws Exception {
		assertEquals("hello echo\n", talk(echoPort, "hello echo\n"));
	}

	@Test
	public void echoServiceSendsBackInputArrivingLater() throws Exception {
		// Each line is sent only after the previous one came back, which checks that the service
		// keeps reading after its first answer.
		Socket socket = new Socket("localhost", echoPort);
		try {
			socket.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out.println("first");
			assertEquals("first", in.readLine());
			out.println("second");
			assertEquals("second", in.readLine());
		} finally {
			socket.close();
		}
	}

	@Test
	public void adminSessionAnswersAfterAPause() throws Exception {
		Socket socket = new Socket("localhost", adminPort);
		try {
			socket.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Idles for six seconds before the first command; the session is expected to still
			// answer afterwards.
			Thread.sleep(6000);
			out.println("ping");
			assertEquals("> Server is alive", in.readLine());
		} finally {
			socket.close();
		}
	}

	@Test
	public void objectServiceAcknowledgesStringsAndRejectsOtherObjects() throws Exception {
		Socket socket = new Socket("localhost", objectPort);
		try {
			ObjectOutputStream toServer = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream fromServer = new ObjectInputStream(socket.getInputStream());
			for (int i = 0; i < 3; i++) {
				toServer.writeObject("Hello server " + i);
				toServer.flush();
				assertEquals("String <Hello server " + i + "> received", fromServer.readObject());
			}
			try {
				// A non-string object is expected to make the server drop the connection, so
				// readObject throws an IOException such as EOFException.
				toServer.writeObject(new Integer(4));
				toServer.flush();
				fromServer.readObject();
				fail("non-string acknowledged");
			} catch (java.io.IOException expected) {
				// the server drops the connection
			}
		} finally {
			socket.close();
		}
	}

	@Test
	public void connectionsBeyondMaximumAreRefused() throws Exception {
		Socket admin = new Socket("localhost", adminPort);
		try {
			admin.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(admin.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(admin.getInputStream()));
			out.println("password secret");
			out.println("max 1");
			assertEquals("> OK", in.readLine());
			assertEquals("> MAX CONNECTIONS CHANGED", in.readLine());
			// the admin connection is the one allowed
			assertTrue(talk(echoPort, "x\n").startsWith("Connection refused"));
			out.println("max 2");
			assertEquals("> MAX CONNECTIONS CHANGED", in.readLine());
			// Raising the limit to 2 lets one echo connection through beside the admin connection.
			assertEquals("x\n", talk(echoPort, "x\n"));
		} finally {
			admin.close();
		}
	}

	private static String talk(int port, String request) throws Exception {
		Socket socket = new Socket("localhost", port);
		try {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			// the end of the request, so that the service sees the end of input and closes
			socket.shutdownOutput();
			StringBuffer answer = new StringBuffer();
			InputStreamReader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			int c;
			// Reads to -1, which arrives only when the service closes its side; this is why the
			// request is followed by the half-close above.
			while ((c = in.read()) != -1)
				answer.append((char) c);
			return answer.toString();
		} finally {
			socket.close();
		}
	}

	private static int freePort() throws Exception {
		// Port 0 makes the OS pick a free port. The socket is closed again so the server can bind
		// the same number.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
