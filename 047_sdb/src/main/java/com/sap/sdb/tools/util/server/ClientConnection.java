package com.sap.sdb.tools.util.server;

import com.sap.sdb.tools.util.server.service.Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Communication with a connected client.
 */

public class ClientConnection {

	/**
	 * The client connection manager which created this connection.
	 * 
	 * @uml.property name="myConnectionManager"
	 * @uml.associationEnd 
	 * @aggregation composite
	 */
	private final ConnectionManager myConnectionManager;

	/**
	 * The client socket.
	 * 
	 * @uml.property name="myClient"
	 */
	private final Socket myClient;

	/**
	 * The service using the connection.
	 * 
	 * @uml.property name="myService" multiplicity="(0 1)"
	 */
	private final Service myService;

	/**
	 * The thread running the communications.
	 * 
	 * @uml.property name="myThread"
	 */
	private Thread myThread;

	/**
	 * Creates a new client socket connection.
	 * 
	 * @param manager a reference to a client connection manager instance.
	 * @param client a connected client socket instance.
	 * @param service the service using the connection.
	 */
	public ClientConnection(
		ConnectionManager manager,
		Socket client,
		Service service) {
		myConnectionManager = manager;
		myClient = client;
		myService = service;
		// The thread is created here but not started; startCommunication starts it, so isActive is
		// false until then. Its name carries the client's host address and remote port.
		myThread = new Thread("ClientConnection:" + getClient().getInetAddress().getHostAddress() + ":" + getClient().getPort()) {
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = getClient().getInputStream();
					out = getClient().getOutputStream();
					getService().enableService();
					getService().serve(in, out);
				} catch (IOException e) {
					getManager().getServer().log(e);
				} finally {
					// The output stream is closed before the input stream. A failure in either
					// close is swallowed so the other still closes and the manager is still told.
					try { if (out != null) out.close(); } catch (Exception ignored) { }
					try { if (in != null) in.close(); } catch (Exception ignored) { }
				}
				// The socket is closed after its streams, whether serve returned normally or
				// failed with an IOException.
				try { myClient.close(); } catch (Exception ignored) {}
				// Reached after a normal return or an IOException, so the manager learns that this
				// connection has finished.
				getManager().endConnections();
			}
		};
	}

	public ConnectionManager getManager() {
		return this.myConnectionManager;
	}

	public Socket getClient() {
		return this.myClient;
	}

	public Service getService() {
		return myService;
	}

	/**
	 * Starts communicating with the client.
	 */
	public void startCommunication() {
		myThread.start();
	}

	/**
	 * Close the connection to the client.
	 * 
	 * @throws IOException
	 */
	public void endCommunication() throws IOException {
		// Only the socket is closed here. A read blocked on it then fails with an IOException, and
		// the communication thread does its own cleanup.
		myClient.close();
	}

	public boolean isActive() {
		return myThread.isAlive();
	}

}
