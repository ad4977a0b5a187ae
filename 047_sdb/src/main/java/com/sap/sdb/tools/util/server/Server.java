package com.sap.sdb.tools.util.server;

import com.sap.sdb.tools.util.server.service.AdminService;
import com.sap.sdb.tools.util.server.service.Service;
import com.sap.sdb.tools.util.xml.Configuration;
import com.sap.sdb.tools.util.xml.ElementNode;
import com.sap.sdb.tools.util.xml.XMLException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Instances of this class represent TCP servers.<br />
 * Clients can establish a (typically persistent) connection through a TCP socket.
 * Within a connection, one or more client requests can be transmitted to the server
 * and responses are returned. The details of the protocol are service-specific and
  * defined in subclasses of {@link com.sap.sdb.tools.util.server.service.Service}.
 */

public class Server {

	/**
	 * Entry point to server application. Calls {@link Server#Server(String)} with
	 * the first element of the command line argument string as file name for the server configuration.
	 * @param	p_args	The command line arguments.
	 */
	public static void main(String p_args[]) {
		// p_args[0] is required; with no arguments the index exception is caught below and the
		// process exits with status 1.
		try {

			// Create the server
			Server server = new Server(p_args[0]);

			// Wait for a shutdown
			server.waitForShutdown();

		} catch (Exception ex) {

			System.err.println("Exception in Server.Main: " + ex.toString());
			System.exit(1);

		} catch (Error err) {

			System.err.println("Error in Server.Main: " + err.toString());
			System.exit(1);

		}
	}

	/**
	 * The logger of the server.
	 */
	private static Logger sLogger = Logger.getLogger(Server.class.getName());
	/**
	 * The server's name.
	 */
	private String myName;
	/**
	 * The admin port.
	 */
	private Integer myAdminPort;
	/**
	 * The listeners of the server (maps ports to socket listeners).
	 */
	private Hashtable myListeners;
	/**
	 * The thread group of all server threads.
	 */
	private ThreadGroup myThreadGroup;
	/**
	 * The connection manager
	 */
	private ConnectionManager myConnectionManager;
	/**
	 * Set by shutdown, so that a wait that starts later, or wakes without a notify, sees it.
	 */
	private boolean myShutdown;
	
	/**
	 * Creates and starts the server by reading the configuration information in the XML file whose name
	 * is given by <code>p_configFile</code> and by using that information to initialize the server
	 * as in {@link Server#Server(ElementNode)}.
	 * @param	p_configFile	The name of the server configuration file.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	re-thrown in case of an error.
	 */
	public Server(String p_configFile) throws ServerException {
		// Parse errors in the configuration file are turned into a ServerException.
		try {
			// Read server configuration
			Configuration config = new Configuration(p_configFile);
			// Initialize server
			init(config.getRootNode());
		} catch (XMLException e) {
			// Throw server exception
			throw new ServerException("New server",e.toString());
		}
	}

	/**
	 * Creates and starts the server.
	 * @param	p_rootNode	root node of the configuration document with server information.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	re-thrown in case of an error.
	 */
	public Server(ElementNode p_rootNode) throws ServerException {
		// Initialize server
		init(p_rootNode);
	}

	/**
	 * Used by all server constructors.
	 * @param	p_rootNode	root node of the configuration document with server information.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	re-thrown in case of an error.
	 */
	private void init(ElementNode p_rootNode) throws ServerException {
		// Order matters: the log handler is set before the first log call, the thread group exists
		// before the connection manager and listeners use it, and the listener table exists before
		// addService. The log file is opened with append false, so each start overwrites the
		// previous log. The admin service is added before the configured services, so a configured
		// service on the admin port fails with "already in use".
		try {
			// Read server configuration
			ServerConfiguration serverConfig = new ServerConfiguration(p_rootNode);
			// Get the server name
			myName = serverConfig.getName();
			// Get the name of the server's log file
			String logFilename = serverConfig.getLogFile();
			// Create the stream for the log file
			OutputStream out = new FileOutputStream(logFilename, false);
			// Create the formatter
			Formatter formatter = new SimpleFormatter();
			// Create the handler
			Handler handler = new StreamHandler(out, formatter);
			// Don't use the parent's handlers
			sLogger.setUseParentHandlers(false);
			// Set the handler at the logger
			sLogger.addHandler(handler);
			// Log the start of the server
			log("Starting server");
			// Create a new thread group with all server threads
			myThreadGroup = new ThreadGroup("Server");
			// Create a new connection manager
			myConnectionManager = new ConnectionManager(this, myThreadGroup, serverConfig.getMaxConnections());
			// Start the connection manager
			myConnectionManager.start();
			// Create an empty listener dictionary
			myListeners = new Hashtable(100);
			// Create the administration service
			AdminService admin = new AdminService(this, serverConfig.getAdminPassword());
			// Get the port for admin service
			myAdminPort = new Integer(serverConfig.getAdminPort());
			// Add the admin service to the server
			addService(admin, myAdminPort.intValue(), null);
			// Add the services to the server
			startServices(serverConfig);
			// Log that the server has started
			log("Server started");
		} catch (XMLException e) {
			// FileNotFoundException comes from opening the log file.
			throw new ServerException("Unable to inti Server.",e.toString());
		} catch (FileNotFoundException e) {
			throw new ServerException("Unable to inti Server.",e.toString());
		}
	}

	/**
	 * Returns the name of the server.
	 * @return	the name of the server.
	 */
	public String getName() {
		return myName;
	}

	/**
	 * Returns the server's connection manager.
	 * @return	the connection manager.
	 */
	public ConnectionManager getConnectionManager() {
		return myConnectionManager;
	}

	/**
	 * Returns list of socket listeners.
	 * @return	dictionary of socket listeners in service.
	 */
	public Hashtable getListeners() {
		// Returns the live table, keyed by Integer port with SocketListener values; changes by
		// callers affect the server.
		return myListeners;
	}

	/**
	 * Returns port used by administration service.
	 * @return	the port.
	 */
	public Integer getAdminPort() {
		return myAdminPort;
	}

	/**
	 * Creates a new thread group with the server thread group as the parent.
	 * @param	p_name	The name of the thread group.
	 * @return	the thread group.
	 */
	public ThreadGroup createSubThreadGroup(String p_name) {
		// Threads in sub-groups stay under the server's group.
		return new ThreadGroup(myThreadGroup, p_name);
	}

	/**
	 * Logs an entry at level INFO.
	 * @param	p_info		Information to be logged.
	 */
	public void log(String p_info) {
		// Because init turns off parent handlers, entries go only to the log file.
		if (sLogger.isLoggable(Level.INFO))
			sLogger.info(p_info);
	}

	/**
	 * Logs an entry at level INFO.
	 * @param	p_info		Informationobject to be logged.
	 */
	public void log(Object p_info) {
		// p_info must not be null, since toString() is called on it.
		this.log(p_info.toString());
	}

	/**
	 * Creates a TCP socket with a specified port and creates a listener for the socket.
	 * Spawns an instance of a service class on the server and associates the spawned service
	 * instance with the specified socket.
	 * The service class is given by <code>p_serviceClassName</code> which must be a subclass of
	 * {@link com.sap.sdb.tools.util.server.service.Service}.
	 * @param	p_serviceClassName	The name of the subclass of {@link com.sap.sdb.tools.util.server.service.Service}'
	 * @param	p_port				The value of the port.
	 * @param	p_aConfigFile		The name of the service's XML configuration file.
	 * @return	the spawned service.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	if the service cannot be loaded, instantiated or added.
	 * @see		com.sap.sdb.tools.util.server.service.Service#open(String)
	 */
	public Service loadService(String p_serviceClassName, int p_port, String p_aConfigFile) throws ServerException {
		try {
			// Load the class with reflection
			Class serviceClass = Class.forName(p_serviceClassName);
			// Set the constructor type
			Class[] constructorTypes = new Class[1];
			// getClass() is the runtime class, so a service needs a public constructor taking
			// exactly that class as its one parameter.
			constructorTypes[0] = getClass();
			// Set the constructor arguments
			Object[] constructorArgs = new Object[1];
			constructorArgs[0] = this;
			// Get the constructor
			Constructor constructor = serviceClass.getConstructor(constructorTypes);
			// Create a new instance of the class
			Service service = (Service)constructor.newInstance(constructorArgs);
			// Add or start the service at the server
			addService(service, p_port, p_aConfigFile);
			// Return the service
			return service;
		} catch (java.lang.ClassNotFoundException cex) {
			throw new ServerException(myName, cex.toString());
		} catch (java.lang.NoSuchMethodException nex) {
			throw new ServerException(myName, nex.toString());
		} catch (java.lang.IllegalAccessException iex) {
			throw new ServerException(myName, iex.toString());
		} catch (java.lang.InstantiationException iex) {
			throw new ServerException(myName,"Service " + p_serviceClassName + " could not be instantiated.");
		} catch (java.lang.reflect.InvocationTargetException ex) {
			// Unwraps an exception thrown inside the service constructor and reports its message.
			throw new ServerException(myName, ex.getTargetException().getMessage());
		}
	}

	/**
	 * Adds a service to the server: creates a socket listener and starts it for the service.
	 * @param	p_service			The service.
	 * @param	p_port				The port.
	 * @param	p_configFile		The name of the service's XML configuration file.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	if there is a service on the port.
	 */
	private void addService(Service p_service, int p_port, String p_configFile) throws ServerException {
		// Make an integer of the port
		Integer portInt = new Integer(p_port);
		// Is there a service on the port
		if (myListeners.get(portInt) != null)
			throw new ServerException(myName,"Port " + p_port + " already in use.");
		// Create the listener for the socket
		SocketListener socketListener;
		// Try to create a new socket listener
		try {
			// The ServerSocket binds here, so a port held by another process fails with
			// IOException. The listener is registered before the service is opened, and its thread
			// starts last, so no client is accepted before open() has run.
			socketListener = new SocketListener(myThreadGroup, p_port, myConnectionManager, p_service);
		} catch (java.io.IOException ex) {
			throw new ServerException(myName,ex.getMessage());
		}
		// Add the socket listener at the list of listeners
		myListeners.put(portInt, socketListener);
		// Open the service
		p_service.open(p_configFile);
		// Log the status
		log("Starting service " + p_service.getClass().getName() + " on port " + p_port);
		// Start the thread for the listener
		socketListener.start();
	}

	/**
	 * Removes a service from the server: closes the service, stops the socket
	 * listener thread and closes the port.
	 * @param	p_port		The value of the port.
	 * @return	<code>true</code>	if a service was there; <code>false</code> otherwise.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	if there was a problem removing the service.
	 */
	public boolean removeService(int p_port) throws ServerException {
		// Make an integer of the port
		Integer portInt = new Integer(p_port);
		// Are there listeners for the port
		SocketListener socketListener = (SocketListener)myListeners.get(portInt);
		// Is there a listener for the port
		if (socketListener == null)
			return false;
		// Close the service
		socketListener.getService().close();
		// Stop the listener
		socketListener.pleaseStop();
		// Remove the listener from the list
		myListeners.remove(portInt);
		// Log the status
		log("Stopping service " + socketListener.getService().getClass().getName() + " on port " + p_port);
		// Return `true´
		return true;
	}

	/**
	 * Waits until the server is notified by {@link com.sap.sdb.tools.util.server.Server#shutdown}.
	 * @throws	java.lang.InterruptedException	if the waiting thread is interrupted.
	 */
	public synchronized void waitForShutdown() throws InterruptedException {
		// Blocks until shutdown() has run; both methods are synchronized on this server.
		while (!myShutdown)
			wait();
	}

	/**
	 * Shuts down the server: removes each service and waits for its listener to have
	 * marked itself as having ended, stops all connections, interrupts the connection
	 * manager and notifies the thread waiting in a
	 * {@link com.sap.sdb.tools.util.server.Server#waitForShutdown} call.
	 */
	public synchronized void shutdown() {
		// Get an enumeration of all listeners
		Enumeration list = myListeners.elements();
		// Step through all listeners
		while (list.hasMoreElements()) {
			// Get the listener
			SocketListener listener = (SocketListener)list.nextElement();
			// Try to remove the listener
			try {
				// pleaseStop closes the listen socket, so the wait for hasEnded below ends once
				// the blocked accept has thrown.
				removeService(listener.getPort());
			} catch (com.sap.sdb.tools.util.server.ServerException ex) {
				// A failing service is logged and shutdown goes on with the remaining listeners.
				log("Error while deregistering service <" + listener.getService().getName() + ">: " + ex);
			}
			// Wait for the service to end
			while (!listener.hasEnded())
				;
		}
		// Stop all connections
		this.getConnectionManager().stopAllConnections();
		// Interrupt the connection manager or the connections
		this.getConnectionManager().interrupt();
		// Notify the waiting threads (see waitForShutdown)
		myShutdown = true;
		notify();
	}

	/**
	 * Adds all services defined in the server configuration.
	 * @param	p_serverConfig			The server's configuration.
	 * @throws	com.sap.sdb.tools.util.server.ServerException	if a service cannot be loaded or the configuration is wrong.
	 */
	private void startServices(ServerConfiguration p_serverConfig) throws ServerException {
		// Services start in configuration order; the first failure stops the loop and propagates
		// out of init.
		try {
			// While there are services
			while (p_serverConfig.nextService()) {
				// Load a new service
				loadService(p_serverConfig.getServiceClass(), p_serverConfig.getServicePort(), p_serverConfig.getServiceConfigFile());
			}
		} catch (XMLException e) {
			// XML errors are reported under the server name.
			throw new ServerException(myName,e.toString());
		}
	}

}
