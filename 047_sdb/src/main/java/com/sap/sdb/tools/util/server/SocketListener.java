package com.sap.sdb.tools.util.server;

import com.sap.sdb.tools.util.server.service.Service;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Instances of this class are threads which listen to a given port. When a client
 * connects to the port, the connection is passed to the connection manager
 * together with the listener's service.
 * The thread is controlled by methods "start()" and "pleaseStop()" and
 * - once started - runs in a loop in which "accept" waits for a client connection.
 */

public class SocketListener extends Thread {

	/**
	 * The socket used to listen to one specific port given to the listener.
	 */
	private ServerSocket myListenSocket;
	/**
	 * The port the thread listens to.
	 */
	private int myPort;
	/**
	 * The service associated with the port.
	 */
	private Service myService;
	/**
	 * A flag to control the thread's operation.
	 */
	private volatile boolean myStopFlag;
	/**
	 * A flag to signal the thread's termination.
	 */
	private volatile boolean myHasEnded;
	/**
	 * The connection manager which is used by the server.
	 */
	private ConnectionManager myConnectionManager;
	
	/**
	 * Creates a new socket listener for a specified socket.
	 * @param	p_group					The thread group the listener belongs to.
	 * @param	p_port					The port the socket listens to.
	 * @param	p_connectionManager		The connection manager.
	 * @param	p_service				The service the socket is associated with.
	 * @throws	java.io.IOException		in case of I/O errors.
	 */
	public SocketListener(java.lang.ThreadGroup p_group, int p_port, ConnectionManager p_connectionManager, Service p_service) throws java.io.IOException {
		// Super must be called before using "group"
		super(p_group, "Listener:" + p_port);
		// Set up the socket on the port
		myListenSocket = new ServerSocket(p_port);
		// Set the timeout for the socket.
		myListenSocket.setSoTimeout(5000);
		// Remember the port
		myPort = p_port;
		// Remember the connection manager
		myConnectionManager = p_connectionManager;
		// Remember the therad's associated service
		myService = p_service;
	}

	/**
	 * Returns the service
	 * @return	the service.
	 */
	public Service getService() {
		return myService;
	}

	/**
	 * Returns the port.
	 * @return	the port.
	 */
	public int getPort() {
		return myPort;
	}

	/**
	 * Has the thread ended? i.e. did it finish its "run" body?
	 * @return	<code>true</code> if the thread has ended; <code>false</code> otherwise.
	 */
	public boolean hasEnded() {
		// Set to true only as the last step of run(), after the listen socket is closed.
		return myHasEnded;
	}

	/**
	 * Asks the thread to stop. Closes the socket listener to cause exception in "accept" call.
	 */
	public void pleaseStop() {
		// Set flag to stop as soon as possible
		myStopFlag = true;
		
		// Make sure we don't block in "accept" call; closing makes it throw an exception
		try {
			// Closing makes an accept blocked in run() throw SocketException, which run() treats
			// as a stop.
			myListenSocket.close();
		} catch (java.io.IOException ex) {
			myConnectionManager.getServer().log("Error while ending socket listener on port " + myListenSocket.getLocalPort());
		}
		// Note: After close, socket may not be reused
	}

	/**
	 * Accepts new connections and passes them to the connection manager until stopped.
	 */
	public void run() {
		// The thread has not ended yet
		myHasEnded = false;
		// The thread should continue running
		myStopFlag = false;
		// As long as we are not stopped explicitely
		while (!myStopFlag) {
			// The 5000 ms accept timeout set in the constructor wakes the loop at least every 5
			// seconds to check the stop flag. SocketTimeoutException is not a SocketException, so
			// it reaches its own catch.
			try {
				// ...accept a new connection
				Socket socket = myListenSocket.accept();
				// Reads on the client socket wait for input without a time limit, so a client may
				// pause between its requests; shutdown closes the socket to end a blocked read.
				try {
					socket.setSoTimeout(0);
				} catch (SocketException e) {
					socket.close();
					throw e;
				}
				// If we are not about to stop
				if (!myStopFlag)
					// ...start the working on the socket
					myConnectionManager.addConnection(socket, myService);
				else
					socket.close();
			} catch (SocketException e) {
				// If there was an exception when getting the socket the waiting
				// for the connection was interrupted
				myStopFlag = true;
			} catch (SocketTimeoutException e) {
				// The accept timed out; check the stop flag and wait again
			} catch (java.io.IOException e) {
				// Other I/O errors are logged and the loop keeps accepting.
				myConnectionManager.getServer().log(e);
			}
		}
		// When we end, close the socket
		try {
			// The socket may already be closed by pleaseStop; closing a closed ServerSocket has no
			// effect.
			myListenSocket.close();
		} catch (java.io.IOException e) {
			myConnectionManager.getServer().log(e);
		}
		// Note that we have ended
		myHasEnded = true;
	}

}
