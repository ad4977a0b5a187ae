/*
 * Parses the command line into settings, with defaults for the driver, hosts and ports. Once
 * parsing is done, it requires a user, prompts for a missing password, derives the JDBC URL and
 * creates the ConnectionPool instance. Constructing an object therefore has the side effect of
 * creating the pool. Any failure prints the message and a usage text and is rethrown as
 * IllegalArgumentException. The getters expose parsed values, and several return fixed values that
 * no option changes.
 */
package com.sap.sdb.syncMan;

import com.sap.sdb.programmargs.AccParams;
import com.sap.sdb.programmargs.PasswordPrompt;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.DebugOutput;

import java.util.Properties;

/**
 * Program arguments of SyncService. The database and message server settings come from the
 * options or from a saved access key (-A). The connection pool of the replication user is
 * created here.
 */
class SyncServiceOptions
{
	/**
	 * Default driver; a driver name starting with com.sap.sdb.minDB switches the derived URL to
	 * the embedded form.
	 */
	private String m_jdbcDriver = "com.sap.dbtech.jdbc.DriverSapDB";
	private String m_url = null;
	private String m_host = "localhost";
	private String m_database = null;
	private String m_user = null;
	private String m_password = null;
	private String m_jndiHost = "localhost";
	private String m_jndiPort = "7602";
	private String m_msgHost = "localhost";
	private String m_msgPort = "7601";
	private String m_adminPort = "7603";
	private String[] m_units = null;
	private boolean m_noConsumption = false;
	private boolean m_noCapture = false;
	private boolean m_initialCopy = false;
	private String m_initialClient = "allunits";
	private boolean m_sendTransient = false;
	/**
	 * 0 unless -timeout is given; the value is parsed with Integer.parseInt.
	 */
	private int m_exitTimeoutSec = 0;
	private int m_maxTableHandlers = 1;
	private int m_displayIntervalSec = 0;
	private String m_captureLabel = null;
	private boolean m_noNetworkFailover = false;

	SyncServiceOptions(String[] argv)
	{
		try
		{
			// Options are applied left to right, so a later option overrides an earlier one,
			// including values loaded by -A. argv[++i] consumes the next argument; when that
			// argument is missing, the resulting exception goes to the catch below.
			for (int i = 0; i < argv.length; i++)
			{
				String arg = argv[i];
				if (arg.equals("-A") || arg.equals("-access_key"))
				{
					// Loads all database and message server settings from the key at once; any of
					// the fields above set earlier are overwritten.
					AccParams param = new AccParams(argv[++i], null);
					param.loadParameters();
					m_host = param.getDBHost();
					m_database = param.getDBName();
					m_user = param.getDBUser();
					m_password = param.getDBPassword();
					m_jndiHost = param.getJndiServer();
					m_jndiPort = param.getJndiPort();
					m_msgHost = param.getMsgServer();
					m_msgPort = param.getMsgPort();
					// The admin port is taken from the key only when it is not empty, so an
					// earlier -sync_admin_port or the default stays otherwise.
					if (param.getSyncAdminPort().length() > 0)
						m_adminPort = param.getSyncAdminPort();
				}
				else if (arg.equals("-database_host")) m_host = argv[++i];
				else if (arg.equals("-database_name")) m_database = argv[++i];
				else if (arg.equals("-database_user")) m_user = argv[++i];
				else if (arg.equals("-database_password")) m_password = argv[++i];
				else if (arg.equals("-jdbc_driver")) m_jdbcDriver = argv[++i];
				else if (arg.equals("-url")) m_url = argv[++i];
				else if (arg.equals("-msgserver_jndi_host")) m_jndiHost = argv[++i];
				else if (arg.equals("-msgserver_jndi_port")) m_jndiPort = argv[++i];
				else if (arg.equals("-msgserver_msg_host")) m_msgHost = argv[++i];
				else if (arg.equals("-msgserver_msg_port")) m_msgPort = argv[++i];
				else if (arg.equals("-sync_admin_port")) m_adminPort = argv[++i];
				else if (arg.equals("-units")) m_units = argv[++i].split(",");
				else if (arg.equals("-noconsumption")) m_noConsumption = true;
				else if (arg.equals("-nocapture")) m_noCapture = true;
				else if (arg.equals("-initialcopy"))
				{
					// -initialcopy always takes one argument, either a unit ID or allunits, which
					// replaces the default allunits.
					m_initialCopy = true;
					m_initialClient = argv[++i];
				}
				else if (arg.equals("-sendtransient")) m_sendTransient = true;
				else if (arg.equals("-timeout")) m_exitTimeoutSec = Integer.parseInt(argv[++i]);
				else if (arg.equals("-tablehandlers")) m_maxTableHandlers = Integer.parseInt(argv[++i]);
				else if (arg.equals("-display")) m_displayIntervalSec = Integer.parseInt(argv[++i]);
				else if (arg.equals("-capturelabel")) m_captureLabel = argv[++i];
				else if (arg.equals("-nofailover")) m_noNetworkFailover = true;
				else if (arg.equals("-verbose")) DebugOutput.setVerbose();
				else if (arg.equals("-verbosewait")) DebugOutput.setVerboseWait();
				else if (arg.equals("-verbosecapture")) DebugOutput.setVerboseCapture();
				else if (arg.equals("-verbosemsg")) DebugOutput.setVerboseCaptureMsg();
				else if (arg.equals("-traceback")) DebugOutput.setVerboseTraceback();
				else
					throw new IllegalArgumentException("unknown option: " + arg);
			}
			// Checked only after all options are read, so -A may come anywhere on the line.
			if (m_user == null)
				throw new IllegalArgumentException("-database_user or -A is required");
			// The prompt happens only when neither an option nor the access key supplied a
			// password.
			if (m_password == null)
				m_password = PasswordPrompt.getPassword("Password of " + m_user + ": ");
			if (m_url == null)
				m_url = m_jdbcDriver.startsWith("com.sap.sdb.minDB") ? "jdbc:embeddedMinDB://" + m_host
					: "jdbc:sapdb://" + m_host + "/" + m_database;
			// The pool is created only after all checks pass; a failure here is also reported with
			// the usage text.
			ConnectionPool.createInstance(m_url, m_jdbcDriver, m_user, m_password);
		}
		catch (Exception ex)
		{
			DebugOutput.println("SyncService: " + ex.getMessage());
			DebugOutput.println("usage: SyncService (-A <access key> | -database_host <host> -database_name <db> "
				+ "-database_user <user> [-database_password <pw>]) [-jdbc_driver <class>] [-url <url>] "
				+ "[-msgserver_jndi_host <host>] [-msgserver_jndi_port <port>] [-msgserver_msg_host <host>] "
				+ "[-msgserver_msg_port <port>] [-sync_admin_port <port>] [-units <u1,u2>] [-noconsumption] "
				+ "[-nocapture] [-initialcopy <unit id>|allunits] [-sendtransient] [-timeout <sec>] "
				+ "[-tablehandlers <n>] [-display <sec>] [-capturelabel <label>] [-nofailover] [-verbose] "
				+ "[-verbosewait] [-verbosecapture] [-verbosemsg] [-traceback]");
			// ex.toString keeps the original exception class name in the message.
			throw new IllegalArgumentException(ex.toString());
		}
	}

	boolean getNoConsumption() { return m_noConsumption; }
	boolean getNoCapture() { return m_noCapture; }
	int getExitTimeoutSec() { return m_exitTimeoutSec; }
	String getAdminPort() { return m_adminPort; }
	/**
	 * This getter and those returning 1000, 1, true or false below are not tied to any option and
	 * always return the same value.
	 */
	boolean getAdminSSL() { return false; }
	boolean getNoNetworkFailover() { return m_noNetworkFailover; }
	/**
	 * Retry interval in milliseconds.
	 */
	long getNetworkFailoverRetryMillis() { return 1000; }
	String[] getUnits() { return m_units; }
	int getConsumptionUpdateHandlers() { return 1; }
	boolean getAuditTables() { return true; }
	boolean getConflictTables() { return true; }
	boolean getInitialCopy() { return m_initialCopy; }
	String getInitialClient() { return m_initialClient; }
	boolean getSendTransient() { return m_sendTransient; }
	int getMaxCaptureTableHandlers() { return m_maxTableHandlers; }
	boolean getAccumulatedUpdates() { return false; }
	String getCaptureLabel() { return m_captureLabel; }
	int getDisplayIntervalSec() { return m_displayIntervalSec; }

	/**
	 * @return the environment of the JNDI context of the message server
	 */
	Properties getJndiProps()
	{
		// A new Properties object is built on each call, with the JNDI factory class and the
		// current host and port strings.
		Properties jndi = new Properties();
		jndi.put("java.naming.factory.initial", "com.sap.sdb.msgServer.jndi.JndiFactory");
		jndi.put("jndi.host", m_jndiHost);
		jndi.put("jndi.port", m_jndiPort);
		jndi.put("jms.host", m_msgHost);
		jndi.put("jms.port", m_msgPort);
		return jndi;
	}
}
