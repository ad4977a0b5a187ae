/*
 * Runs as a thread that accepts client sockets on one port and passes each one to the connection
 * manager along with the service this listener serves. The constructor chooses an embedded server
 * socket or a remote one, which may use SSL. pleaseStop sets the stop flag and closes the socket
 * so the accept loop can end; an accept timeout just retries.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.service.Service;
import com.sap.sdb.msgServer.util.ServerSocketEmbedded;
import com.sap.sdb.msgServer.util.ServerSocketInterface;
import com.sap.sdb.msgServer.util.ServerSocketRemote;
import com.sap.sdb.msgServer.util.SocketInterface;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Accepts the connections for one service on one port.
 */
public class SocketListener extends Thread {

	private ServerSocketInterface myServerSocket;
	private ConnectionManager myConnectionManager;
	private Service myService;
	private int myPort;
	/**
	 * Volatile so the flag set by pleaseStop from another thread is seen by the accept loop.
	 */
	private volatile boolean myStopFlag = false;

	public SocketListener(ThreadGroup group, int port, ConnectionManager manager, Service service,
			boolean useSSL, boolean embedded) throws IOException {
		super(group, "Listener:" + port);
		myPort = port;
		myConnectionManager = manager;
		myService = service;
		myServerSocket = embedded ? (ServerSocketInterface) new ServerSocketEmbedded(port)
				: new ServerSocketRemote(useSSL, port);
	}

	public Service getService() {
		return myService;
	}

	public int getPort() {
		return myPort;
	}

	public void pleaseStop() {
		myStopFlag = true;
		try {
			myServerSocket.close();
		} catch (IOException ex) {
		}
	}

	public void run() {
		while (!myStopFlag) {
			try {
				SocketInterface client = myServerSocket.accept();
				myConnectionManager.addConnection(client, myService);
			} catch (SocketTimeoutException ex) {
				// accept again
			} catch (IOException ex) {
				// An error after pleaseStop is expected because the socket was closed, so only an
				// unexpected failure is logged. Either way the loop ends.
				if (!myStopFlag)
					Server.log("Listener on port " + myPort + " ended: " + ex);
				myStopFlag = true;
			}
		}
	}
}
