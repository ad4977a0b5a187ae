package com.sap.sdb.msgServer;

import com.sap.sdb.msgServer.agents.ConnectionManager;
import com.sap.sdb.msgServer.agents.SocketListener;
import com.sap.sdb.msgServer.database.SqlCmd;
import com.sap.sdb.msgServer.jndi.JndiService;
import com.sap.sdb.msgServer.service.AdminService;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.service.Service;
import com.sap.sdb.msgServer.util.ServerConfig;
import com.sap.sdb.msgServer.util.ServerException;
import com.sap.sdb.msgServer.util.ServerSocketEmbedded;
import com.sap.sdb.programmargs.AccParams;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * SAPDB Message Server main class. The class provides the following arguments:
 * <ul>
 * <li>-file (or -f) the configuration file name to be used (required)
 * <li>-LogFilename the log file name, overrides the one from the
 * configuration file
 * <li>-database_host the host name of the database
 * <li>-database_name the database instance name
 * <li>-user the database user name
 * <li>-password the database password
 * <li>-msgserver_password the message server administration password
 * <li>help writes a command line instruction (usage) to the console.
 * </ul>
 */
public class Server {

	private static final String SECURITY_PROVIDER = "security_provider";

	private static final String MSG_SERVER_PASSWORD = "msgserver_password";

	private static final String VERSION_MAJOR = "7";

	private static final String VERSION_MINOR = "6";

	private final static String FILE = "-file";

	private final static String HELP = "help";

	private final static String HELP2 = "-help";

	private final static String HELP3 = "-h";

    private final static String HELP4 = "-?";

	private boolean myUseSSL;

	private boolean myEmbedded;

	private Hashtable myListeners; // key: Integer (port number), value: SocketListener

	private ThreadGroup myThreadGroup; // ThreadGroup that manages all threads for this Server

	private boolean myShutdown; // set by shutdown(), guarded by this Server's monitor

	/**
	 * Reads the configuration file (name from the -file parameter) and starts
	 * the server.
	 *
	 */
	public static void main(String args[]) {
		// main blocks until shutdown() is called on the server.
		startServer(args, true);
	}

	/**
	 * starts a server instance with an given argument list. If the key "-A" is
	 * given, the database and port parameters are loaded with this access key.
	 * The array of starting arguments is comprised of key-value pairs, the key
	 * must start with "-", e.g. -user, -password
	 *
	 * @param args
	 *            starting arguments
	 * @param waitForShutdown
	 *            true : the calling thread blocks until the server is shut
	 *            down. false : returns right after the server is started
	 */
	public static void startServer(String args[], boolean waitForShutdown) {
		Hashtable global_commandline_options = null;
        int i = 0;
		String aLogFile = null;
		String aConfigFile = null;
		if (global_commandline_options == null) {
			global_commandline_options = new Hashtable();
		}

        // scan the argument values, match the keys one by one
        while (i < args.length) {

            // This is matched before the generic "-key value" rule. A trailing -LogFilename with
            // no value falls through to the invalid-argument branch and exits.
            if (args[i].equals("-LogFilename") && (i + 1) < args.length) {
                aLogFile = args[i + 1];
                i = i + 2;
                continue;
            }

            // need help, display quick reference of command line arguments than
            // quit
            if (args[i].equals(HELP) || args[i].equals(HELP2)
					|| args[i].equals(HELP3) || args[i].equals(HELP4)) {
				// Help exits with status 0 as soon as it is seen, and any later arguments are
				// ignored.
				displayHelp();
				System.exit(0);
			}
			// keys start with "-"
			else if ((args[i].equals(FILE) || args[i].equals("-f")) && i + 1 < args.length) {
				aConfigFile = args[i + 1];
				i = i + 2;
			} else if (args[i].startsWith("-") && i + 1 < args.length) {
				// create a pair record of this key value pair
				global_commandline_options.put(args[i].substring(1),
						args[i + 1]);
				i = i + 2;
			} else {
				// An unrecognised argument, or a "-key" with no following value, ends the process
				// with status 1.
				try {
					throw new Exception("Invalid Argument");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println(e.toString());
					System.exit(1);
				}
			}
		}

		try {
			if (aConfigFile == null) {
				throw new Exception(
						"No configuration file to start Message Server");
			}
			Server s = new Server(aConfigFile, aLogFile,
					global_commandline_options);

			// When waitForShutdown is false, control returns once all services are started.
			if (waitForShutdown) {
				s.waitForShutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.toString());
			System.exit(1);
		}
	}

	/**
	 * display quick help message of command line, SAP JMS Msg Server Command
	 * Line Parameters
	 *
	 */
	private static void displayHelp() {
		System.out.println("-?              display help");
		System.out.println("-database_host  database server node");
		System.out.println("-database_name  database");
		System.out.println("-user           user");
		System.out.println("-password       database password");
		System.out
				.println("-msgserver_password  message server administration password");

	}

	/**
	 * PrintWriter for log file
	 */
	private static PrintWriter myLogStream = null;

	/**
	 * string used for log messages when server is performing startup or
	 * shutdown
	 */
	private static String myMessagePrefix = "";

	/**
	 * Connection manager (allocates new Connection objects and manages reuse of
	 * released Connection objects)
	 */
	private ConnectionManager myConnectionManager;

	/**
	 * record all the command line argument parameters which are in key-value
	 * pairs
	 */
	private Hashtable m_global_commandline_options = null;

	/**
	 * the server configuration, which is derived from the configuration file
	 */
	private ServerConfig m_ServerConfig;

	/**
	 * JMS service of the server
	 */
	private JmsService m_JMSService;

	/**
	 * Constructor to create and start the server. All services specified in the
	 * config file are registered and started.
	 *
	 */
	public Server(String aConfigFile, String aLogFile,
			Hashtable global_commandline_options) throws ServerException {

		m_global_commandline_options = global_commandline_options;

		try {
			m_ServerConfig = new ServerConfig(aConfigFile,
					m_global_commandline_options);

			// key-value pairs collected from command terminal
			if (m_global_commandline_options != null) {

				// The command-line msgserver_password is exposed to services under the
				// AdminPassword key.
				if (m_global_commandline_options.get(MSG_SERVER_PASSWORD) != null) {
					m_global_commandline_options.put("AdminPassword",
							m_global_commandline_options
									.get(MSG_SERVER_PASSWORD));
				}

				// Only the first two comma-separated tokens are used. With "-u a" only User is
				// set, and with "-u a,b,c" the "c" is ignored.
				if (m_global_commandline_options.get("u") != null) {
					// parameter u=user,password
					StringTokenizer st = new StringTokenizer(
							(String) m_global_commandline_options.get("u"), ",");
					if (st.hasMoreTokens()) {
						m_global_commandline_options.put("User", st
								.nextToken());
					}
					if (st.hasMoreTokens()) {
						m_global_commandline_options.put("Password", st
								.nextToken());
					}
				}

				// This runs after the -u split, so -user and -password take precedence over the
				// matching parts of -u.
				if (m_global_commandline_options.get("user") != null) {
					m_global_commandline_options.put("User",
							(String) m_global_commandline_options.get("user"));
				}

				if (m_global_commandline_options.get("password") != null) {
					m_global_commandline_options.put("Password",
							(String) m_global_commandline_options
									.get("password"));
				}

				// jdbc:sapdb://<host>/<database>?timeout=0
				if ((m_global_commandline_options.get("DatabaseURL") == null)
						&& (m_ServerConfig.getDatabaseURL() == null)) {
					String db = (String) m_global_commandline_options.get("d");
					if (db != null) {
						String host;
                        host = "localhost";
						if (m_global_commandline_options.get("n") != null) {
							host = (String) m_global_commandline_options
									.get("n");
						}
						m_global_commandline_options.put("DatabaseURL","jdbc:sapdb://" + host + "/" + db + "?timeout=0");
					}
				}

				// database access key: the instance parameters are loaded with it
				String access_key = ((String) m_global_commandline_options
						.get("A"));
				// An access key conflicts with any port, password, user or URL set in the
				// configuration file, where a negative port counts as unset. The values it loads
				// then replace any User, Password, AdminPassword or DatabaseURL set on the command
				// line, including those from -u, -user and -password.
				if (access_key != null) {

					if ((m_ServerConfig.getAdminPort() >= 0)
							|| (m_ServerConfig.getJndiPort() >= 0)
							|| (m_ServerConfig.getMsgPort() >= 0)
							|| (m_ServerConfig.getAdminPassword() != null)
							|| (m_ServerConfig.getDatabaseURL() != null)
							|| (m_ServerConfig.getPassword() != null)
							|| (m_ServerConfig.getUser() != null)) {
						throw new ServerException(
								"conflicting specifications: database url, database user name, database password, "
										+ "admin password, or one of the ports conflicts with database key.");
					}

					try {
						AccParams param = new AccParams(access_key,
								(String) m_global_commandline_options
										.get(SECURITY_PROVIDER));
						param.loadParameters();

						m_global_commandline_options.put("AdminPort", param
								.getMsgSvrAdminPort());
						m_global_commandline_options.put("JndiPort", param
								.getJndiPort());
						m_global_commandline_options.put("MsgPort", param
								.getMsgPort());

						m_global_commandline_options.put("AdminPassword", param
								.getMsgAdminPassword());

						m_global_commandline_options.put("Password", param
								.getDBPassword());
						m_global_commandline_options.put("User", param
								.getDBUser());

						m_global_commandline_options.put("DatabaseURL",
								"jdbc:sapdb://" + param.getDBHost() + "/"
										+ param.getDBName() + "?timeout=0");

					} catch (Exception e) {
						// Only the text of the original exception is kept.
						throw new ServerException(e.toString());
					}

				}
			}

		} catch (IOException ex) {
			throw new ServerException(ex.toString());
		} catch (ParserConfigurationException pex) {
			throw new ServerException(pex.toString());
		} catch (SAXException sax) {
			throw new ServerException(sax.toString());
		}

		SqlCmd.initSQL(m_ServerConfig.getSchema());

		// Only the value 1 enables SSL or embedded mode; any other value leaves it off.
		myUseSSL = (m_ServerConfig.getSSLSocket() == 1) ? true : false;
		myEmbedded = (m_ServerConfig.getEmbedded() == 1) ? true : false;

		String logFilename = null;
		// An empty -LogFilename counts as absent, so the config file's log file is used instead.
		if (aLogFile != null && !(aLogFile.equals(""))) {
			logFilename = aLogFile;
		} else {
			logFilename = m_ServerConfig.getLogFile();
		}

		// With no log file name at all, the static stream is left as it was. When it is still
		// null, nothing is logged.
		if (logFilename != null) {
			OutputStream out = null;
			// The literal name "System.out" logs to the console. Any other name is opened in
			// append mode.
			if (logFilename.equals("System.out")) {
				out = System.out;
			} else {
				try {
					out = new FileOutputStream(logFilename, true);
				} catch (IOException ex) {
					throw new ServerException(ex.toString());
				}
			}
			setLogStream(out);
		}

		// Until the prefix is reset below, every log line reads "[starting <date>] <message>".
		myMessagePrefix = "starting ";
		log("Starting server");

		myThreadGroup = new ThreadGroup("Server");
		myConnectionManager = new ConnectionManager(m_ServerConfig
				.getMaxConnections());

		// Listeners are keyed by port. Because addService rejects a port already in the table, the
		// Admin and Message services must use different ports.
		myListeners = new Hashtable(100);

		AdminService admin = new AdminService(this);
		int aminPort = m_ServerConfig.getAdminPort();
		addService("Admin Service", admin, aminPort);

		m_JMSService= new JmsService(this);
		int msgPort = m_ServerConfig.getMsgPort();
		addService("Message Server", m_JMSService,
				msgPort);

		JndiService jndiservice = new JndiService(this);
		int jndPort = m_ServerConfig.getJndiPort();
		// JNDI is optional and only started for a positive port. The Admin and Message services
		// are always started.
		if (jndPort > 0) {
			addService("JNDI Server", jndiservice, jndPort);
		}

		myMessagePrefix = "";
		if (myUseSSL) {
			log("-- Use SSL Socket --");
		}
		if (myEmbedded) {
			log("-- Embedded --");
			ServerSocketEmbedded.signalServerStarted();
		}
		log("=====  S E R V E R   R E A D Y  =====");

	}

	/**
	 * Returns the connection manager of this Server.
	 *
	 * @return connection manager of this Server
	 */
	public ConnectionManager getConnectionManager() {
		return myConnectionManager;
	}

	/**
	 * Returns the listeners of this Server.
	 *
	 * @return the listeners of this Server (key: Integer (port number), value:
	 *         SocketListener)
	 */
	public Hashtable getListeners() {
		// The live table is returned, so changes made by callers affect this Server.
		return myListeners;
	}

	/**
	 * Creates a new ThreadGroup that is a child of the thread group that
	 * administers all threads of this server.
	 *
	 * @param name
	 *            name of new thread group
	 *
	 * @return new ThreadGroup object
	 */
	public ThreadGroup createSubThreadGroup(String name) {
		// Every subgroup is a child of the "Server" group created in the constructor.
		return new ThreadGroup(myThreadGroup, name);
	}

	/**
	 * Sets the OutputStream for the log messages.
	 *
	 * @param out
	 *            OutputStream for the log messages. Passing null suppresses log
	 *            messages
	 */
	private void setLogStream(OutputStream out) {
		if (out == null) {
			myLogStream = null;
		} else {
			// The writer uses the platform default encoding.
			myLogStream = new PrintWriter(new OutputStreamWriter(out));
		}
	}

	/**
	 * Writes a log message.
	 *
	 * @param s
	 *            log message
	 */
	public static void log(String s) {

		// myLogStream and myMessagePrefix are static. Every Server in the JVM shares them, and the
		// most recently set stream receives all messages.
		if (myLogStream != null) {
			myLogStream.println("[" + myMessagePrefix + new Date() + "] " + s);
			myLogStream.flush();
		}
	}

	/**
	 * Writes a log message.
	 *
	 * @param o
	 *            log message
	 */
	public static void log(Object o) {
		// o must not be null, because toString is called on it.
		log(o.toString());
	}

	/**
	 * Writes an exception to the log file.
	 *
	 * @param ex
	 *            exception
	 * @param verbose
	 *            writes complete stack trace if true, otherwise just the
	 *            exception
	 */
	public static void log(Exception ex, boolean verbose) {

		// For an SQLException, the error code and SQL state are logged as an extra line before the
		// message or stack trace.
		if (ex instanceof SQLException) {
			SQLException e = (SQLException) ex;
			if (e.getSQLState() == null) {
				log("SQLException " + e.getErrorCode());
			} else {
				log("SQLException " + e.getErrorCode() + ": " + e.getSQLState());
			}
		}
		if (verbose) {
			log(getStackTraceAsString(ex));
		} else {
			log(ex.toString());
		}
	}

	/**
	 * method to provide the StackTrace of an Exception as a String
	 *
	 * @param ex
	 *            Exception for which the StackTrace is needed
	 * @return StackTrace of the exception as String
	 */
	public static String getStackTraceAsString(Exception ex) {

		ByteArrayOutputStream byteStream = null;
		PrintWriter printWriter = null;
		String stackTrace = null;

		byteStream = new ByteArrayOutputStream();
		// The stream uses autoflush, and the text is read from the buffer before the writer is
		// closed.
		printWriter = new PrintWriter(byteStream, true);
		ex.printStackTrace(printWriter);
		printWriter.flush();
		stackTrace = byteStream.toString();
		printWriter.close();
		return stackTrace;
	}

	/**
	 * Registers and starts a service.
	 *
	 * @param serviceName
	 *            service name
	 * @param service
	 *            service
	 * @param port
	 *            port number
	 *
	 */
	private void addService(String serviceName, Service service, int port)
			throws ServerException {
		Integer key = new Integer(port);
		if (myListeners.get(key) != null) {
			throw new ServerException("Port " + port + " already in use ["
					+ serviceName + "]");
		}
		SocketListener listener;
		try {
			listener = new SocketListener(myThreadGroup, port,
					myConnectionManager, service, myUseSSL, myEmbedded);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage() + " [" + serviceName
					+ ", port " + port + "]");
		}
		// The listener is registered and its service opened with the command-line options before
		// the listener thread starts accepting.
		myListeners.put(key, listener);
		service.open(m_global_commandline_options);
		log("Starting service " + service.getClass().getName() + " on port "
				+ port);
		listener.start();
	}

	/**
	 * Deregisters a service that is running on a specific port and closes the
	 * service.
	 *
	 * @param port
	 *            port number
	 *
	 * @return true, if service is deregistered
	 */
	private boolean removeService(int port) throws ServerException {
		Integer key = new Integer(port);
		SocketListener listener = (SocketListener) myListeners.get(key);
		if (listener == null) {
			return false;
		}
		log("remove service " + port + " " + listener.getService().toString());
		// The listener is stopped before its service is closed.
		listener.pleaseStop();
		listener.getService().close();
		myListeners.remove(key);
		log("Stopping service " + listener.getService().getClass().getName()
				+ " on port " + port);
		return true;
	}

	/**
	 * Waits until shutdown() was called from some other thread.
	 */
	public synchronized void waitForShutdown() throws InterruptedException {
		// The method is synchronized because wait requires owning this object's monitor.
		while (!myShutdown) {
			wait();
		}
	}

	/**
	 * stop/shutdown the Server
	 */
	public synchronized void shutdown() {
		myMessagePrefix = "shutdown ";
		// Connections are stopped before the listeners and their services are removed.
		getConnectionManager().stopAllConnections();
		Enumeration list = myListeners.elements();
		while (list.hasMoreElements()) {
			SocketListener listener = (SocketListener) list.nextElement();
			try {
				removeService(listener.getPort());
			} catch (ServerException ex) {
				log("Error while deregistering service <"
						+ listener.getService().getName() + ">: " + ex);
			}
		}
		// This wakes one thread blocked in waitForShutdown. Both methods synchronize on this
		// Server.
		myShutdown = true;
		notify();
	}

	/*
	 * returns the ServerConfig object of this server
	 */

	public ServerConfig getServerConfig() {
		return m_ServerConfig;
	}

	/**
	 * @return the JMS service of this server
	 */
	public JmsService getJMSService() {
		return m_JMSService;
	}

	/*
	 * returns version of this Server
	 */
	public static String getVersion() {
		// String plus char plus String gives "7.6".
		return VERSION_MAJOR + '.' + VERSION_MINOR;
	}

	/**
	 * Falls back to "\r\n" when the property is not set.
	 */
	public final static String lineSep = System.getProperty("line.separator",
			"\r\n");
}
