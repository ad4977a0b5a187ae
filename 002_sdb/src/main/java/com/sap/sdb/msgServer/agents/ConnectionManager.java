/*
 * Keeps the live client connections and enforces the connection limit. addConnection either closes
 * a refused socket or registers the new ClientConnection before starting its communication. Each
 * connection receives this manager, which offers removeConnection. stopAllConnections copies the
 * list under the lock and ends each connection outside it, so removeConnection calls made
 * meanwhile need not wait for the whole loop.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.AdminConnection;
import com.sap.sdb.msgServer.service.Service;
import com.sap.sdb.msgServer.util.ClientConnection;
import com.sap.sdb.msgServer.util.SocketInterface;

import java.io.IOException;
import java.util.Vector;

/**
 * Starts a ClientConnection for each accepted socket, up to the maximum number of connections
 * (a maximum below 1 means no limit).
 */
public class ConnectionManager {

	private int myMaxConnections;
	private Vector myConnections = new Vector();

	public ConnectionManager(int maxConnections) {
		myMaxConnections = maxConnections;
	}

	public synchronized void addConnection(SocketInterface socket, Service service) {
		// With a maximum of 2 and 2 live connections, the socket is refused; with a maximum of 0,
		// any number is accepted.
		if (myMaxConnections > 0 && myConnections.size() >= myMaxConnections) {
			Server.log("Connection refused, maximum of " + myMaxConnections + " connections reached.");
			try {
				// A failure while closing the refused socket is ignored; the refusal is only
				// logged.
				socket.close();
			} catch (IOException ex) {
			}
			return;
		}
		ClientConnection connection = new ClientConnection(this, socket, service);
		// The connection is listed before its communication starts.
		myConnections.add(connection);
		connection.startCommunication();
	}

	public synchronized void removeConnection(ClientConnection connection) {
		myConnections.remove(connection);
	}

	/**
	 * A new maximum applies only to later addConnection calls; connections already open are kept
	 * even when they exceed it.
	 */
	public synchronized void setMaxConnections(int max) {
		myMaxConnections = max;
	}

	public synchronized int getMaxConnections() {
		return myMaxConnections;
	}

	public synchronized void printConnections(AdminConnection out) {
		out.println("CONNECTIONS: " + myConnections.size());
		for (int i = 0; i < myConnections.size(); i++) {
			out.println("  " + ((ClientConnection) myConnections.get(i)).getConnectionInfo());
		}
	}

	public void stopAllConnections() {
		Object[] connections;
		synchronized (this) {
			connections = myConnections.toArray();
		}
		for (int i = 0; i < connections.length; i++) {
			((ClientConnection) connections[i]).endCommunication();
		}
	}
}
