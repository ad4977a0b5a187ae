package com.sap.sdb.tools.util.server;

import com.sap.sdb.tools.util.server.service.Service;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

/**
 * Keeps the client connections of a server, refuses new ones beyond the maximum
 * and forgets the connections that have ended.
 */

public class ConnectionManager extends Thread {

	/**
	 * The server which owns the connections.
	 */
	private Server myServer;
	/**
	 * The maximum number of client connections.
	 */
	private int myMaxConnections;
	/**
	 * The client connections.
	 */
	private Vector myConnections = new Vector();

	/**
	 * Creates a connection manager.
	 * @param	p_server			The server.
	 * @param	p_group				The thread group the manager belongs to.
	 * @param	p_maxConnections	The maximum number of client connections.
	 */
	public ConnectionManager(Server p_server, ThreadGroup p_group, int p_maxConnections) {
		super(p_group, "ConnectionManager");
		myServer = p_server;
		myMaxConnections = p_maxConnections;
	}

	/**
	 * Returns the server.
	 * @return	the server.
	 */
	public Server getServer() {
		return myServer;
	}

	/**
	 * Starts a connection of a client with a service, or refuses it when the maximum is reached.
	 * @param	p_client	The connected client socket.
	 * @param	p_service	The service of the port.
	 */
	public synchronized void addConnection(Socket p_client, Service p_service) {
		// Forget the ended connections before counting
		removeEndedConnections();
		// Is the maximum reached
		if (myConnections.size() >= myMaxConnections) {
			try {
				PrintWriter out = new PrintWriter(p_client.getOutputStream());
				out.println("Connection refused; server has reached maximum number of connections.");
				out.flush();
				p_client.close();
			} catch (IOException e) {
				myServer.log(e);
			}
			myServer.log("Connection refused from " + p_client.getInetAddress().getHostAddress() + ":" + p_client.getPort());
			return;
		}
		// Create and start the connection
		ClientConnection connection = new ClientConnection(this, p_client, p_service);
		myConnections.addElement(connection);
		myServer.log("Connection from " + p_client.getInetAddress().getHostAddress() + ":" + p_client.getPort() + " to service " + p_service.getName());
		connection.startCommunication();
	}

	/**
	 * Called by a connection which has finished; wakes the manager to forget it.
	 */
	public synchronized void endConnections() {
		notify();
	}

	/**
	 * Closes all client connections.
	 */
	public synchronized void stopAllConnections() {
		for (int i = 0; i < myConnections.size(); i++) {
			try {
				((ClientConnection)myConnections.elementAt(i)).endCommunication();
			} catch (IOException e) {
				myServer.log(e);
			}
		}
		myConnections.removeAllElements();
	}

	/**
	 * Sets the maximum number of client connections.
	 * @param	p_maxConnections	The maximum.
	 */
	public synchronized void setMaxConnections(int p_maxConnections) {
		myMaxConnections = p_maxConnections;
	}

	/**
	 * Returns the maximum number of client connections.
	 * @return	the maximum.
	 */
	public synchronized int getMaxConnections() {
		return myMaxConnections;
	}

	/**
	 * Prints a line for each active client connection.
	 * @param	p_out	The writer to print to.
	 */
	public synchronized void printConnections(PrintWriter p_out) {
		removeEndedConnections();
		p_out.println("CONNECTIONS: " + myConnections.size());
		for (int i = 0; i < myConnections.size(); i++) {
			ClientConnection connection = (ClientConnection)myConnections.elementAt(i);
			p_out.println("CONNECTED TO " + connection.getClient().getInetAddress().getHostAddress() + ":" + connection.getClient().getPort() + " FOR SERVICE " + connection.getService().getName());
		}
	}

	/**
	 * Forgets the ended connections whenever a connection tells its end, until interrupted.
	 */
	public synchronized void run() {
		try {
			while (!isInterrupted()) {
				removeEndedConnections();
				wait();
			}
		} catch (InterruptedException e) {
			// The server shuts down
		}
	}

	/**
	 * Removes the connections whose thread has ended.
	 */
	private void removeEndedConnections() {
		for (int i = myConnections.size() - 1; i >= 0; i--) {
			if (!((ClientConnection)myConnections.elementAt(i)).isActive())
				myConnections.removeElementAt(i);
		}
	}

}
