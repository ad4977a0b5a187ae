/*
 * Serves as the Eclipse plug-in singleton for the synchronization UI and holds the static services
 * that its actions, dialogs and jobs call: cached design-database connections, message servers, a
 * shared list of participants and the jar class path of the synchronization library. Actions get a
 * ConDataBase through getConDataBase, which opens one replication session per node and database
 * and caches it; they then run DesignSQLLayer calls on it and end each change with commit or
 * rollback. Bulk activation has two steps: prepareActivateAllParticipants fills a static list on
 * the calling thread, and workAllParticipants later walks that list. The action methods schedule
 * an AllUnitsJob right after the prepare step. Cached sessions and message servers are closed on
 * plug-in stop and on a core event of type 2; logout closes only the sessions.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.bootstrap.SdbEnvironment;
import com.sap.sdb.syncMan.capture.CaptureManager;
import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ParticipantConfig;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.tool.Resources;
import com.sap.sdb.syncMan.util.GenUID;
import com.sap.sdb.syncMan.util.ILogWriter;
import com.sap.sdb.syncMan.util.SQLBuilder;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.syncman.dialogs.ParticipantDialog;
import com.sap.sdb.tools.ui.syncman.dialogs.ReplicationTableDialog;
import com.sap.sdb.tools.ui.syncman.editor.AllUnitsJob;
import com.sap.sdb.tools.ui.syncman.editor.SendContentToClientJob;
import com.sap.sdb.tools.ui.syncman.editor.SyncClientVersionWithLoaderJob;
import com.sap.sdb.tools.ui.syncman.internal.SyncParticipant;
import com.sap.sdb.tools.ui.syncman.preference.SyncManPreferences;
import com.sap.sdb.tools.ui.syncman.wizards.SyncTableWizard;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.logout.ILogoutListener;
import com.sap.sdb.tools.ui.usermanagement.logout.LogoutEvent;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionReplication;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * Registered in start as a job-change listener, a core-event listener and a logout listener, so
 * the callbacks done, coreEvent and handleLogout run on this one instance and act on the static
 * caches below.
 */
public class SyncManUIPlugin extends Plugin implements ILogWriter, ICoreEventListener,
		IJobChangeListener, ILogoutListener {

	public final static String LOCALHOST = "localhost";
	public final static String SYNCHRONIZATION = "Synchronization";

	/**
	 * The MaxDB driver name given to every ConDataBase that wraps a design-database connection in
	 * initConMetaData.
	 */
	public static final String DriverMaxDB = "com.sap.dbtech.jdbc.DriverSapDB";
	/**
	 * getReplicationSession checks a participant's driver name against this prefix with
	 * startsWith, so both MinDB drivers below match it.
	 */
	public final static String Prefix_DriverMinDB = "com.sap.sdb.minDB";
	public final static String DriverMinDB = "com.sap.sdb.minDB.DriverMinDB";
	public final static String DriverEmbeddedMinDB = "com.sap.sdb.minDB.DriverEmbeddedMinDB";
	public final static String DriverMySQL = "com.mysql.jdbc.Driver";

	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.syncman"; //$NON-NLS-1$

	// The shared instance.
	private static SyncManUIPlugin plugin;

	/**
	 * Created when the class loads and shared by every caller; coreEvent loads its contents on
	 * event type 1 and unsets them on event type 2.
	 */
	private static SyncManPreferences preferences = new SyncManPreferences();

	// Example: Hashtable = NodeName:DBName - UM_SessionReplication
	private static Hashtable<String, UM_SessionReplication> repSessions = new Hashtable<String, UM_SessionReplication>();
	// Example: Hashtable = NodeName:DBName - ConMetaData
	private static Hashtable<String, ConDataBase> conDataBases = new Hashtable<String, ConDataBase>();
	// Example: Hashtable = server.toString() - MsgServer
	private static Hashtable<String, IMsgServer> msgServers = new Hashtable<String, IMsgServer>();
	/**
	 * Passed to each ParticipantDialog this class opens. Because the field is static, entries a
	 * dialog stores here stay available to later dialogs for as long as the class stays loaded.
	 */
	private static Hashtable<String, Hashtable> hostHistory = new Hashtable<String, Hashtable>();
	private static Hashtable<String, String> participantNameHistory = new Hashtable<String, String>();

	/**
	 * Filled by prepareActivateAllParticipants and read by workAllParticipants, which may run
	 * later in a job. The two calls must happen in that order, and a new prepare call empties the
	 * list first.
	 */
	private static Vector<Participant> particpantsToWork = new Vector<Participant>();

	// names of UserManagement folders
	public final static String SYNC_LANDSCAPE = "Synchronization Monitoring Landscape";

	/**
	 * Set in the constructor, so getLogger returns null until the plug-in object has been
	 * constructed.
	 */
	private static SdbLogger logger = null;

	private static SdbEnvironment sdbEnviroment;

	/**
	 * Holds four slots, filled in by getJarUrls: [0] syncmanlib.jar, [1] sapdbc.jar, [2] the J2EE
	 * jar and [3] the security provider jar. resetJarUrls sets all four slots back to null.
	 */
	private static URL[] jarURLs = new URL[4];

	/**
	 * The constructor.
	 * @throws SdbLoggingException
	 */
	public SyncManUIPlugin() throws SdbLoggingException {
		// Stores this object in the static field before anything else, so getDefault works for any
		// code the plug-in starts afterwards.
		plugin = this;

		// initialize logger
		logger = CorePlugin.getDefault().getPluginLogger(
				"Synchronization Plugin", PLUGIN_ID);

	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// The resource and SQL-builder singletons are created before the listeners are registered,
		// because those listener callbacks and the actions use PluginResources strings.
		Resources.createInstance();
		PluginResources.createInstance();
		SQLBuilder.createInstance(plugin);
		// Seeds the unique-ID generator with the current time. GenUID.getNext then supplies the
		// design and participant IDs of new units.
		GenUID.init(System.currentTimeMillis());
		Job.getJobManager().addJobChangeListener(this);
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
		// register LogoutListener
		UM_UIPlugin.getLogoutManager().addLogoutListener(this);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Listeners are removed first so that no job-done, core-event or logout callback touches
		// the caches while they are closed below.
		Job.getJobManager().removeJobChangeListener(this);
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		// deregister LogoutListener
		UM_UIPlugin.getLogoutManager().removeLogoutListener(this);

		closeAllMsgServers();
		closeAllReplicationSession();

		// The singletons are destroyed only after super.stop, and after the sessions have been
		// closed, because closing a session can log messages that use PluginResources strings.
		super.stop(context);
		Resources.destroyInstance();
		PluginResources.destroyInstance();
		SQLBuilder.destroyInstance();
	}

	/**
	 * Returns the shared instance.
	 */
	public static SyncManUIPlugin getDefault() {
		return plugin;
	}

	public static SyncManPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Helper method to log a message in the console
	 *
	 * @param msg
	 *            el mensaje a ingresar en la consola
	 * @param color
	 *            true para poner el mensaje en color rojo, false para el
	 *            color convencional negro
	 */
	public void write(String msg, boolean color) {

		// Sends the message to the console as an error when color is true and as a normal message
		// otherwise.
		if (color) {
			CorePlugin.logConsoleError(msg);
		} else {
			CorePlugin.logConsole(msg);
		}
	}

	/**
	 * Loads the preferences on logon, closes all sessions and unsets the
	 * preferences on logoff
	 */
	public void coreEvent(ICoreEvent event) {
		// For event type 1, preferences are fetched and loaded only when none are present yet, so
		// a repeated type-1 event keeps the preferences already loaded.
		if (event.getType() == 1) {
			if (!preferences.hasPreferences()) {
				preferences.getPreferences();
				preferences.loadPreferences();
			}
		}
		// Event type 2 closes both caches before unsetting the preferences, so the next type-1
		// event starts with no stale connections.
		if (event.getType() == 2) {
			closeAllMsgServers();
			closeAllReplicationSession();
			preferences.unsetPreferences();
		}
	}

	/**
	 * First disconnects each cached ConDataBase, then each replication session, then empties both
	 * maps. A failure in one disconnect is logged and the loop goes on with the next entry.
	 */
	private static void closeAllReplicationSession() {
		Enumeration enumConDataBases = conDataBases.elements();
		while (enumConDataBases.hasMoreElements()) {

			ConDataBase conDataBase = (ConDataBase) enumConDataBases
					.nextElement();
			try {
				conDataBase.disconnect();
			} catch (Exception ex) {
				if (ex instanceof SQLException) {
					// An SQLException with error code -3014 is skipped without any message. Every
					// other failure is written to the console and to the log.
					if (((SQLException) ex).getErrorCode() == -3014) {
						continue;
					} else {
						CorePlugin
								.logConsoleError(PluginResources
										.getString("ErrorText_Disconnect"));
						SyncManUIPlugin.getLogger().error(
								PluginResources
										.getString("ErrorText_Disconnect"), ex);
					}
				} else {
					CorePlugin.logConsoleError(PluginResources
							.getString("ErrorText_Disconnect"));
					SyncManUIPlugin.getLogger().error(
							PluginResources.getString("ErrorText_Disconnect"),
							ex);
				}
			}
		}
		Enumeration enumSession = repSessions.elements();
		while (enumSession.hasMoreElements()) {

			UM_SessionReplication session = (UM_SessionReplication) enumSession
					.nextElement();
			session.disconnect();
		}
		// Both maps are cleared even if some disconnects failed, so the next getConDataBase for
		// any database opens a new session.
		repSessions.clear();
		conDataBases.clear();
	}

	/**
	 * Closes every registered message server and empties the map. addMsgServer will register
	 * servers again later.
	 */
	private static void closeAllMsgServers() {
		Enumeration enumServer = msgServers.elements();
		while (enumServer.hasMoreElements()) {
			IMsgServer server = (IMsgServer) enumServer.nextElement();
			server.close();
		}
		msgServers.clear();
	}

	public static ConDataBase getConDataBase(UM_DatabaseMaxDB db) {
		return internalGetConDataBase(db);
	}

	/**
	 * Casts the wrapped database to UM_DatabaseMaxDB, so this overload works only for MaxDB
	 * databases; any other type throws ClassCastException.
	 */
	public static ConDataBase getConDataBase(IDatabaseCommon db) {
		return internalGetConDataBase((UM_DatabaseMaxDB)db.getDatabase());
	}

	/**
	 * Cache lookup keyed "node:db", for example node "h1" and database "DB1" give "h1:DB1". On a
	 * miss it calls initConMetaData and looks again; the result is null when no session could be
	 * opened.
	 */
	private static ConDataBase internalGetConDataBase(UM_DatabaseMaxDB db) {
		ConDataBase conDB = conDataBases.get(db.getNodeName() + ":" + db.getName());
		if (conDB == null) {
			initConMetaData(db);
			conDB = conDataBases.get(db.getNodeName() + ":" + db.getName());
		}
		return conDB;
	}

	/**
	 * Synchronized and rechecks the key, so two threads that miss the cache at the same moment
	 * still create only one session per database.
	 */
	private static synchronized void initConMetaData(UM_DatabaseMaxDB db) {
		ConDataBase conMetaData;

		if (conDataBases.containsKey(db.getNodeName() + ":" + db.getName())) {
			return;
		}

		try {
			// The session is opened with autocommit "ON" from getDefaultSessionProperties. Callers
			// still call commit and rollback explicitly after their metadata changes.
			UM_SessionReplication repSession = db.getSessionReplication(getDefaultSessionProperties("ON"));

			// When no session can be opened, nothing is cached and the failure is written to the
			// console, so every later call retries the connection.
			if (repSession == null) {
				CorePlugin.logConsoleError(PluginResources
						.getString("ErrorText_No_Valid_Connection")
						+ ": "
						+ db.getNodeName() + ":" + db.getName());
				return;
			}

			Connection connection = repSession.getConnection();
			// The ConDataBase wraps the session's existing JDBC connection, together with its
			// node, database, user and password, rather than opening a new one.
			conMetaData = new ConDataBase(getPreferences().getSecurityProvider(), getSecurityProvider(), DriverMaxDB, true, true);
			conMetaData.setConnection(connection, repSession.getDatabase().getNodeName(), repSession.getDatabase().getName(),
							repSession.getConnectionKey().getUserName(), repSession.getConnectionKey().getUserPassword());

			// The session and the ConDataBase are stored under the same key.
			// closeAllReplicationSession depends on that to release both together.
			repSessions.put(db.getNodeName() + ":" + db.getName(), repSession);
			conDataBases.put(db.getNodeName() + ":" + db.getName(),conMetaData);

		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_3"));
			SyncManUIPlugin.getLogger().error(
					PluginResources.getString("ErrorText_3"), ex);
		}
	}

	/**
	 * Toggles one unit: if the participant is installed it is uninstalled, and otherwise it is
	 * installed. The unit view is then refreshed either way.
	 */
	public static void activateUnitAction(IUnit unit) {
		Participant part = unit.getData();

		// Makes sure the participant has a config, because the target connection below needs the
		// JDBC driver from it.
		if (!loadPartConfig(getConDataBase(unit.getDatabase()), part)) {
			return;
		}

		ConDataBase dbTarget = new ConDataBase(getPreferences()
				.getSecurityProvider(), getSecurityProvider(), part
				.getConfig().getJDBCDriver(),
				false, true);
		internalActivateParticipant(getConDataBase(unit.getDatabase()), dbTarget, part, !part.isInstalled());

		unit.refresh();
	}

	/**
	 * Installs the unit when activate is true and uninstalls it when false. Both the target
	 * database and the design database on dbSource are changed, and the two are committed together
	 * or rolled back together.
	 */
	private static void internalActivateParticipant(ConDataBase dbSource,
			ConDataBase dbTarget, Participant part, boolean activate) {

		// Kept so the installed flag can be restored if any step after setIsInstalled fails.
		boolean oldInstalled = part.isInstalled();

		try {
			try {
				// A client participant first has its connection parameters completed, possibly
				// through a dialog, and then its own database is connected.
				if (!part.isMaster()) {
					if (!completeParticipantParameters(dbSource, part)) {
						CorePlugin.logConsoleError(PluginResources
								.getString("Insufficient.Connect.Parameter")
								+ " " + part.getParticipantName());
						return;
					}
					dbTarget.connect(part.getHost(), part.getDataBase(), part
							.getUser(), part.getPassWord(), part.getConfig()
							.getUseSSL());
				} else {
					// For a master participant, the target is the design connection itself. The
					// code below therefore commits it only once and never disconnects it.
					dbTarget = dbSource;
				}

				if (dbTarget.isConnected()) {
					// Only MaxDB or MinDB targets, or participants of type 1, are handled. Any
					// other target ends in the catch block with the "not allowed" message.
					if (dbTarget.isMaxDB() || dbTarget.isMinDB()
							|| part.getParticipantType() == 1) {
						part.setPassWord(dbTarget.getPassWord());
						// On uninstall with a MinDB target, SQL errors from
						// unInstallReplicationUnit are ignored. For other targets they are
						// rethrown as a new SQLException that keeps the message, the state and the
						// code.
						if (!activate) {
							try {
								DesignSQLLayer.unInstallReplicationUnit(
										dbSource, dbTarget, part, true);
							} catch (SQLException ex) {
								// for minDB the error is ignored
								if (!dbTarget.isMinDB()) {
									throw new SQLException(ex.getMessage(),
											ex.getSQLState(),
											ex.getErrorCode());
								}
							}

							CorePlugin.logConsole(PluginResources
									.getString("Units.Unit")
									+ part.getParticipantName()
									+ PluginResources.getString("Units.On")
									+ dbTarget.getUrl()
									+ PluginResources
											.getString("Units.Deactivated"));
						} else {
							// The message version comes from the external jars through
							// getMessageVersion and is passed to the install step.
							int msgVersion = getMessageVersion();
							DesignSQLLayer.installReplicationUnit(dbSource,
									dbTarget, part, msgVersion);
							CorePlugin
									.logConsole(PluginResources
											.getString("Units.Unit")
											+ part.getParticipantName()
											+ " ("
											+ part.getParticipantID()
											+ ") on "
											+ dbTarget.getUrl()
											+ PluginResources
													.getString("Units.Activated"));
							// The participant config is read again after the install, since the
							// install can change the stored config.
							loadPartConfig(dbSource, part);
						}
						// The new flag is set in memory and then written to the design tables,
						// before either commit happens.
						part.setIsInstalled(activate);
						DesignSQLLayer.alterInstalledFlagForParticipant(
								dbSource, part);

						// The target is committed before the source, so a failed source commit can
						// still be rolled back in the catch block.
						if (!part.isMaster()) {
							dbTarget.getConnection().commit();
						}
						dbSource.getConnection().commit();
					} else {
						throw new Exception(
								PluginResources
										.getString("Units.Unit_Type_Not_Allowed_For_Database"));
					}
				}
			} catch (Exception ex) {
				// A client's password is cleared on failure, so the next attempt asks for it
				// again.
				if (!part.isMaster()) {
					part.setPassWord(""); // forget password
				}

				if (ex instanceof SQLException) {
					CorePlugin.logConsoleError(PluginResources
							.getString("ErrorText_4"));
					SyncManUIPlugin.getLogger().error(
							PluginResources.getString("ErrorText_4"), ex);
				} else {
					CorePlugin.logConsoleError(ex.toString());
				}
				SyncManUIPlugin.getLogger().error(
						PluginResources.getString("ErrorText_4"), ex);

				// restore the old installed flag
				part.setIsInstalled(oldInstalled);
				// Rolls back the source, and the target only for a client participant, because a
				// master's target is the same connection as the source.
				try {
					if (dbSource.isConnected()) {
						dbSource.getConnection().rollback();
					}

					if ((!part.isMaster()) && dbTarget.isConnected()) {
						dbTarget.getConnection().rollback();
					}
				} catch (SQLException ex1) {
					CorePlugin.logConsoleError(PluginResources
							.getString("ErrorText_Rollback"));
					SyncManUIPlugin.getLogger().error(
							PluginResources.getString("ErrorText_Rollback"),
							ex1);
				}
			}
		} finally {
			// A client target connection is always closed here, on success, on failure and on the
			// early return after incomplete parameters.
			try {
				if (!part.isMaster()) {
					dbTarget.disconnect();
				}
			} catch (Exception ex) {
				CorePlugin.logConsoleError(PluginResources
						.getString("ErrorText_Disconnect"));
				SyncManUIPlugin.getLogger().error(
						PluginResources.getString("ErrorText_Disconnect"), ex);
			}
		}
	}

	/**
	 * SyncManMessage is loaded through a new class loader whose parent is the JDK's platform loader.
	 * It therefore comes only from the jars in getJarUrls, not from this plugin's class path. The
	 * static method must return an Integer.
	 */
	public static int getMessageVersion() throws Exception {
		String className = "com.sap.sdb.syncMan.message.SyncManMessage";
		// Using the platform loader as the parent keeps the plug-in's own copy of the message
		// classes from hiding the copy inside the jars.
		URLClassLoader classLoader = new URLClassLoader(getJarUrls(), ClassLoader.getPlatformClassLoader());
		try {
			Class syncManMessageClass = classLoader.loadClass(className);
			Method versionMethod = syncManMessageClass
					.getMethod("getMessageVersion");
			Object result = versionMethod.invoke(null);
			return ((Integer) result).intValue();
		} finally {
			// Closing the loader releases the jar files it opened. Each call to this method
			// creates a new loader.
			classLoader.close();
		}
	}

	/**
	 * Uses the config already set on the participant if there is one, otherwise reads it from the
	 * design database by host and database. It returns false and logs a message when neither gives
	 * a config.
	 */
	private static boolean loadPartConfig(ConDataBase dbSource, Participant part) {
		ParticipantConfig config = part.getConfig();

		config = part.getConfig();
		if (config == null) {
			try {
				config = DesignSQLLayer.selectParticipantConfig(dbSource,
						part.getHost(), part.getDataBase());
			} catch (SQLException ex) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Units.No_Valid_Participant"));
				SyncManUIPlugin.getLogger().error(
						PluginResources.getString("Units.No_Valid_Participant"),
						ex);
			}
		}

		if (config == null) {
			CorePlugin.logConsoleError(PluginResources
					.getString("Units.No_Valid_Participant"));
			return false;
		}
		part.setConfig(config);
		return true;
	}

	/**
	 * Clears the cached config so that a later loadPartConfig reads it again for the parameters
	 * the user may change.
	 */
	private static boolean completeParticipantParameters(ConDataBase conDB,
			Participant part) throws SQLException {

		part.setConfig(null);

		// The dialog is shown only when the stored parameters are insufficient. The second check
		// decides the result, so cancelling the dialog leads to false.
		if (!DesignSQLLayer.checkParticipantParameters(conDB, part)) {
			displayParticipantDialog(conDB, part);
		}
		if (!DesignSQLLayer.checkParticipantParameters(conDB, part)) {
			CorePlugin.logConsoleError(PluginResources
					.getString("Insufficient.Connect.Parameter")
					+ " " + part.getParticipantName());
			return false;
		}

		return true;
	}

	/**
	 * Opens a blocking ParticipantDialog in mode 2 (modify client) for both master and client
	 * participants, so the user can fill in missing connection data.
	 */
	private static void displayParticipantDialog(ConDataBase conDB,
			Participant participant) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		if (participant.isMaster()) {
			ParticipantDialog dlg = new ParticipantDialog(shell, conDB,
					hostHistory, participantNameHistory, null,
					participant, 2,
					true);
			if (dlg != null) {
				dlg.setBlockOnOpen(true);
				dlg.open();
			}
		} else {
			ParticipantDialog dlg = new ParticipantDialog(shell, conDB,
					hostHistory, participantNameHistory,
					null, participant,
					2, true);
			dlg.setBlockOnOpen(true);
			dlg.open();
		}

	}

	/**
	 * For each master participant, collects the client participants whose installed state differs
	 * from the wanted one. For example, with activate true, only clients that are not installed
	 * are collected. If any client's parameters stay incomplete, the list is emptied and false is
	 * returned.
	 */
	private static boolean prepareActivateAllParticipants(ConDataBase conDB,
			boolean activate) throws Exception {

		particpantsToWork.removeAllElements();
		Vector masterParticipantNodes = DesignSQLLayer.selectParticipants(conDB, -1L, true, false);
		for (int j = 0; j < masterParticipantNodes.size(); j++) {
			Participant masterParticipantNode = (Participant) masterParticipantNodes.get(j);
			Vector clientParticpantsToWork = DesignSQLLayer.selectParticipants(conDB, masterParticipantNode.getDesignID(), true, true);

			for (int i = 0; i < clientParticpantsToWork.size(); i++) {
				Participant part = (Participant) clientParticpantsToWork.get(i);
				// XOR selects the clients whose state must change: activate true with installed
				// false gives true, and activate true with installed true gives false.
				if (activate ^ part.isInstalled()) {

					if (!completeParticipantParameters(conDB, part)) {
						particpantsToWork.removeAllElements();
						return false;
					}
					particpantsToWork.add(part);
				}
			}
		}

		return true;
	}

	/**
	 * Must run after prepareActivateAllParticipants. It re-checks each participant's installed
	 * flag, so a client changed in the meantime is skipped. Cancellation stops the loop between
	 * participants.
	 */
	public static void workAllParticipants(IProgressMonitor monitor,
			ISynchronization syncFolder, boolean activate) throws Exception {

		for (int i = 0; i < particpantsToWork.size(); i++) {

			if (monitor.isCanceled()) {
				return;
			}

			Participant part = particpantsToWork.get(i);

			// Each participant gets its own new target ConDataBase, built with its config's JDBC
			// driver. internalActivateParticipant closes it again for clients.
			ConDataBase dbTarget = new ConDataBase(getPreferences()
					.getSecurityProvider(), getSecurityProvider(), part
					.getConfig().getJDBCDriver(),
					false, true);

			if (activate) {
				if (!part.isInstalled()) {
					internalActivateParticipant(getConDataBase(syncFolder.getDatabase()), dbTarget, part, activate);
				}
			} else {
				if (part.isInstalled()) {
					internalActivateParticipant(getConDataBase(syncFolder.getDatabase()), dbTarget, part, activate);
				}
			}
		}

		// Message server destinations are updated only after activation, and not when the monitor
		// was cancelled, because of the early return above.
		if (activate) {
			syncFolder.getMsgServer().updateMsgServerDestinations(syncFolder);
		}
	}

	/**
	 * Creates initial row-version entries for a participant through CaptureManager. It uses the
	 * design connection's driver and connect string with the participant's user and password, and
	 * reports the number of created entries on the console.
	 */
	public static void initMasterVersion(IUnit unit) {
		Participant part = unit.getData();

		String info = PluginResources.getString("InitMasterVersions") + " \'"
				+ part.getParticipantName() + "\'";
		CorePlugin.logConsole(info + " ...");
		info = info + ": ";
		ConDataBase conDB = getConDataBase(unit.getDatabase());

		try {
			if (!DesignSQLLayer.checkParticipantParameters(conDB, part)) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Insufficient.Connect.Parameter")
						+ " " + part.getParticipantName());
				return;
			}
			long createdVersions = CaptureManager.initRowVersions(conDB
					.getJDBCDriver(), conDB.getConnectString(), part.getUser(),
					part.getPassWord(), part.getParticipantName(),
					3);

			// Picks a singular message when exactly one entry was created; any other count,
			// including 0, uses the plural message with the number in front.
			if (createdVersions == 1) {
				CorePlugin
						.logConsole(info
								+ PluginResources
										.getString("Units.One_Version_Entry_Inserted"));
			} else {
				CorePlugin.logConsole(info + createdVersions
						+ PluginResources.getString("Units.Versions_Entries_Inserted"));
			}

		} catch (Exception ex) {
			CorePlugin.logConsoleError("Error: " + info);
			SyncManUIPlugin.getLogger().error("Error: " + info, ex);
		}
	}

	public static void sendContentToClient(IUnit unit) {
		SendContentToClientJob sendContent = new SendContentToClientJob(unit
				.getSyncParentFolder(), unit);
		sendContent.schedule();
	}

	/**
	 * Registers a MaxDB table for synchronization: it offers to grant the table to the design
	 * connection's user first, then inserts it into the design tables and commits. Any failure
	 * rolls back.
	 */
	public static void addTableToSync(ITableMaxDB table) {
		ConDataBase conDB = getConDataBase(table.getDatabase());
		if (conDB == null) { // no connection - do nothing
			return;
		}

		// A failed or declined grant does not stop the insert below; askForGrant only logs errors.
		askForGrant(table, conDB.getUser());

		try {
			DesignSQLLayer.insertRepTable(conDB, table.getSchema(), table.getName());
			conDB.getConnection().commit();
			CorePlugin.logConsole(PluginResources.getString("Synchronization.Add_Table") + table.getSchema() + "." + table.getName() + 
								  PluginResources.getString("Synchronization.Add_Table_2"));
		} catch (Exception ex) {

			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
			rollBackConnection(conDB);
		}
	}

	/**
	 * Returns without asking when the table is already granted to syncUser. Otherwise it grants
	 * the table only after the user confirms, using SQL sessions of the table with autocommit
	 * "ON".
	 */
	public static void askForGrant(ITableMaxDB table, String syncUser) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		try {
			if (JdbcExtended.isTableGranted(table.getSQLSession("ON"), table.getSchema(), table.getName(), syncUser)) {
				return;
			}

			if (MessageDialog.openConfirm(shell, PluginResources.getString("Grant_Table"), 
										  PluginResources.getString("Grant_Table") + " " + table.getSchema() + "." + table.getName() + " " + 
										  PluginResources.getString("To_Replication_User"))) {
				JdbcExtended.grantTable(table.getSQLSession("ON"), table.getSchema(), table.getName(), syncUser);
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_SQL_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_SQL_Operation"), ex);
		}
	}

	/**
	 * Copies row versions of every table in a master unit from the master's version tables to the
	 * client's version tables, using a Loader on each side and a shared file. The master database,
	 * the client database and both participants must be MaxDB and installed; otherwise the method
	 * returns early.
	 */
	public static void syncClientVersion(IProgressMonitor monitor, IUnit unit) {
		ConDataBase conDB = getConDataBase(unit.getDatabase());

		if (!conDB.isMaxDB()) {
			CorePlugin.logConsoleError(PluginResources
					.getString("Synchronization.Loader_Error_1"));
			return;
		}

		ConDataBase dbTarget = null;
		Loader clientLoader = null;
		Loader masterLoader = null;
		Properties loaderClientProperties = null;
		Properties loaderMasterProperties = null;

		try {

			Participant part = unit.getData();

			if (!part.isInstalled()) {
				return;
			}

			// The master participant is taken from the unit's grandparent in the resource tree,
			// which must be an IUnit.
			Participant masterPart = ((IUnit) unit.getParent()
					.getParent()).getData();

			if (!masterPart.isInstalled()) {
				return;
			}

			if (!completeParticipantParameters(conDB, part)) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Insufficient.Connect.Parameter")
						+ " " + part.getParticipantName());
				return;
			}

			if (!loadPartConfig(getConDataBase(unit.getDatabase()), part)) {
				return;
			}

			dbTarget = new ConDataBase(getPreferences().getSecurityProvider(),
					getSecurityProvider(), part.getConfig().getJDBCDriver(),
					false, true);

			dbTarget.connect(part.getHost(), part.getDataBase(), part.getUser(),
							 part.getPassWord(),
							 part.getConfig().getUseSSL());
			if (!dbTarget.isMaxDB()) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Synchronization.Loader_Error_1"));
				return;
			}

			// The Loader sessions are addressed only by database name and host. The users log in
			// later with "use user" commands.
			loaderMasterProperties = new Properties();
			loaderMasterProperties.setProperty("dbname", conDB.getDataBase());
			loaderMasterProperties.setProperty("host", conDB.getHost());

			loaderClientProperties = new Properties();
			loaderClientProperties.setProperty("dbname", part.getDataBase());
			loaderClientProperties.setProperty("host", part.getHost());

			Vector masterTables = DesignSQLLayer.selectUnitTables(conDB, masterPart.getDesignID(), masterPart.getParticipantID());

			CorePlugin.logConsole(PluginResources
					.getString("Synchronization.Loader_Start"));

			try {
				masterLoader = new Loader(loaderMasterProperties);
			} catch (RTEException loaderEx) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Synchronization.Loader_Error_2"));
				SyncManUIPlugin.getLogger().error(
						PluginResources
								.getString("Synchronization.Loader_Error_2"),
						loaderEx);
				dbTarget.disconnect();
				return;
			}
			try {
				clientLoader = new Loader(loaderClientProperties);
			} catch (RTEException loaderEx) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Synchronization.Loader_Error_2"));
				SyncManUIPlugin.getLogger().error(
						PluginResources
								.getString("Synchronization.Loader_Error_2"),
						loaderEx);
				dbTarget.disconnect();
				return;
			}

			// The master loader logs in once. The console gets a copy of the command with the
			// password replaced by asterisks.
			int versionColCount = 0;
			String cmdVersion = null;
			String logText = null;
			cmdVersion = "use user " + conDB.getUser() + " "
					+ conDB.getPassWord() + " serverdb " + conDB.getDataBase();
			logText = "use user " + conDB.getUser() + " *****  serverdb "
					+ conDB.getDataBase();
			CorePlugin.logConsole(logText);
			masterLoader.cmd(cmdVersion);
			int j = 0;

			// Each pass extracts one master table's version rows into the file 'my_file_version'
			// and imports them on the client. Cancelling breaks the loop, but the finished message
			// is still logged.
			for (int i = 0; i < masterTables.size(); i++) {

				if (monitor.isCanceled()) {
					break;
				}

				j = 0;
				UnitDesignTable utMaster = (UnitDesignTable) masterTables.get(i);
				// The client unit table is found through the master table's ID, and its columns
				// say which key columns and constraint expressions apply.
				UnitDesignTable utClient = DesignSQLLayer.selectUnitTable(conDB,
						part.getDesignID(), part.getParticipantID(), utMaster
								.getTableID());

				utClient.loadColumns(conDB, true);

				Vector clientColumns = utClient.getColumns();
				cmdVersion = "SET FORMAT ISO";
				masterLoader.cmd(cmdVersion);
				// Builds a WHERE clause from the columns' constraint expressions. Each term gets a
				// trailing "and ", and the key join condition below completes the last term.
				String where = " WHERE ";
				boolean oneWhere = false;

				cmdVersion = "DATAEXTRACT ";
				
				String dbTableID = DesignSQLLayer.selectTableID(conDB, utMaster.getSchema(), utMaster.getName());

				// The master's version table is named by the table ID from the design database,
				// for example "_R_V_" + "42" gives SYNCHRONIZATIONSERVICE."_R_V_42".
				String vTable = "SYNCHRONIZATIONSERVICE.\"_R_V_" + dbTableID + "\"";

				String mTable = utMaster.getSchema() + ".\"" + utMaster.getName() + "\"";
				String keyWhere = null;
				for (j = 0; j < clientColumns.size(); j++) {
					Column col = (Column) clientColumns.get(j);
					// Key columns, those with key position above 0, become extract fields prefixed
					// with "_" and terms of the join between the master table and its version
					// table.
					if (col.getKeyPos() > 0) {
						cmdVersion += "\"_" + col.getMasterColumnName() + "\",";

						keyWhere = (keyWhere == null ? "" : keyWhere + " and ") + mTable + ".\"" + col.getMasterColumnName() + "\" = "
									+ vTable + ".\"_" + col.getMasterColumnName() + "\"";
					}

					String constaintExpression = ((Column) clientColumns.get(j)).getConstaintExpression();

					if (constaintExpression.trim().length() > 0) {
						if (!oneWhere) {
							oneWhere = true;
						}
						where += "\"" + col.getMasterColumnName() + "\" " + constaintExpression + "and ";
					}
				}
				// Removes the comma after the last key field before the four fixed version columns
				// are added.
				cmdVersion = cmdVersion.substring(0, cmdVersion.length() - 1);
				cmdVersion += ",ROW_CREATOR,ROW_VERSION,LAST_UPDATER,COL_GROUP_VERSION";
						
				cmdVersion = cmdVersion + " FROM " + vTable;
				
				// The master table is joined in only when some column has a constraint expression,
				// for example: FROM vTable,S."T" WHERE "C" > 5 and S."T"."A" = vTable."_A".
				if (oneWhere) {
					cmdVersion += "," + mTable; 
				}
				
				if (oneWhere) {					
					cmdVersion += where.substring(0, where.length()) + keyWhere; 
				}
				
				cmdVersion += " OUTFIELDS ";
				versionColCount = 0;
				for (j = 0; j < clientColumns.size(); j++) {
					Column col = (Column) clientColumns.get(j);
					if (col.getKeyPos() > 0) {
						versionColCount++;
						cmdVersion += " \"_" + col.getMasterColumnName() + "\" " + versionColCount;
					}
				}
				// Field positions follow the key columns: with keys A and B, the OUTFIELDS part is
				// "_A" 1 "_B" 2 ROW_CREATOR 3 ROW_VERSION 4 LAST_UPDATER 5 COL_GROUP_VERSION 6.
				cmdVersion += " ROW_CREATOR " + Integer.toString(versionColCount + 1) + " "
						+ "ROW_VERSION" + " " + Integer.toString(versionColCount + 2)
						+ " " + "LAST_UPDATER" 
						+ " " + Integer.toString(versionColCount + 3)
						+ " " + "COL_GROUP_VERSION"
						+ " " + Integer.toString(versionColCount + 4);
				
				cmdVersion += " OUTSTREAM FILE 'my_file_version' RECORDS";
				CorePlugin.logConsole(cmdVersion);
				masterLoader.cmd(cmdVersion);

				// The client loader logs in again on every pass, with the client participant's
				// user and password.
				cmdVersion = "use user " + part.getUser() + " "
						+ part.getPassWord() + " serverdb " + part.getDataBase();
				logText = "use user " + part.getUser() + " ***** serverdb " + part.getDataBase();
				CorePlugin.logConsole(logText);
				clientLoader.cmd(cmdVersion);
				
				// The client's version table ID is read through the target connection, since the
				// client database holds its own table IDs.
				dbTableID = DesignSQLLayer.selectTableID(dbTarget, utClient.getSchema(), utClient.getName());
				cmdVersion = "IMPORT TABLE SYNCHRONIZATIONSERVICE.\"_R_V_" + dbTableID + "\"";
				
				cmdVersion += " DATA INSTREAM FILE 'my_file_version' RECORDS";

				// The import numbers the fields in the same key order as the extract, but uses the
				// client column names. Position k in the file therefore maps master key k to
				// client key k.
				versionColCount = 0;
				for (j = 0; j < clientColumns.size(); j++) {
					Column col = (Column) clientColumns.get(j);
					if (col.getKeyPos() > 0) {
						versionColCount++;
						cmdVersion += " \"_" + col.getColumnName() + "\" " + versionColCount;
					}
				}
				cmdVersion += " ROW_CREATOR "
						+ Integer.toString(versionColCount + 1) + " "
						+ "ROW_VERSION" + " "
						+ Integer.toString(versionColCount + 2) + " "
						+ "LAST_UPDATER" + " "
						+ Integer.toString(versionColCount + 3) + " "
						+ "COL_GROUP_VERSION" + " "
						+ Integer.toString(versionColCount + 4);

				CorePlugin.logConsole(cmdVersion);
				clientLoader.cmd(cmdVersion);
			}
			CorePlugin.logConsole(PluginResources
					.getString("Synchronization.Loader_Finished"));
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("Error_SyncClientVersionWithLoader"));
			SyncManUIPlugin
					.getLogger()
					.error(
							PluginResources
									.getString("Error_SyncClientVersionWithLoader"),
							ex);
		} finally {
			// Closes the target connection and releases both loaders whatever the outcome. A
			// release failure is logged as a loader error.
			try {
				if (dbTarget != null) {
					try {
						dbTarget.disconnect();
					} catch (Exception ex) {
						CorePlugin.logConsoleError(PluginResources
								.getString("ErrorText_Disconnect"));
						SyncManUIPlugin.getLogger().error(
								PluginResources
										.getString("ErrorText_Disconnect"), ex);
					}
				}
				if (masterLoader != null) {
					masterLoader.release();
				}
				if (clientLoader != null) {
					clientLoader.release();
				}
			} catch (RTEException loaderEx) {
				CorePlugin.logConsoleError(PluginResources
						.getString("ErrorText_Loader"));
				SyncManUIPlugin.getLogger().error(
						PluginResources.getString("ErrorText_Loader"), loaderEx);
			}
		}
	}

	/**
	 * Runs syncClientVersion's work as a SyncClientVersionWithLoaderJob in the background. done
	 * removes the job's core-event listener when it finishes.
	 */
	public static void syncClientVersion(IUnit unit) {
		
		SyncClientVersionWithLoaderJob clientVersions = new SyncClientVersionWithLoaderJob(unit.getSyncParentFolder(), unit);
		clientVersions.schedule();
	}

	/**
	 * Builds an empty client participant under the master's design ID and a new unit ID, then lets
	 * the user complete it in a dialog. It returns null when the dialog is cancelled.
	 */
	public static Participant addClientUnit(ConDataBase conDB,
			IResource sourceResource, Participant masterParticipant,
			boolean persistParticipant) {
		long unitID = GenUID.getNext();
		int newUnitType = masterParticipant.getParticipantType();
		// Maps the master's type to the client's type: 2 stays 2, 1 gives 0 and 0 gives 1. Any
		// other value is copied unchanged.
		if (masterParticipant.getParticipantType() == 2) {
			newUnitType = 2;
		} else if (masterParticipant.getParticipantType() == 1) {
			newUnitType = 0;
		} else if (masterParticipant.getParticipantType() == 0) {
			newUnitType = 1;
		}

		Participant clientParticipant = new Participant(masterParticipant.getDesignID(),
									unitID, "", newUnitType, "", "", "", "", false, false);

		return displayClientUnitDialog(conDB, sourceResource, clientParticipant, persistParticipant);
	}

	private static Participant displayClientUnitDialog(ConDataBase conDB,
			IResource sourceResource, Participant clientparticipant,
			boolean persistParticipant) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// 0 = new Master, 1 = new Client, 2 = modify Client
		ParticipantDialog dlg = new ParticipantDialog(shell, conDB,
				hostHistory, participantNameHistory, sourceResource,
				clientparticipant,
				1, persistParticipant);
		dlg.setBlockOnOpen(true);
		// The caller's participant object is returned only on OK, so a null result means the user
		// cancelled.
		if (dlg.open() == ParticipantDialog.OK) {
			return clientparticipant;
		} else {
			return null;
		}
	}

	public static void displayAddClientUnitDialog(IUnit unit) {
		Participant part = null;
		part = addClientUnit(getConDataBase(unit.getDatabase()), unit, unit
				.getData(), true);
		if (part != null) {
			unit.refresh();
		}
	}

	/**
	 * Deletes a table from a unit only while no participant of its design is installed. Otherwise
	 * it reports the count and rolls back to end the transaction that the count query opened.
	 */
	public static void removeTableFromUnit(IUnitTable unitTable) {
		try {
			long count = DesignSQLLayer.selectNumberOfInstalledParticipants(getConDataBase(unitTable.getDatabase()),
											unitTable.getData().getDesignID());

			if (count > 0) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Units.Unit_Has")
						+ count
						+ PluginResources
								.getString("Units.Active_Participants"));
				rollBackConnection(getConDataBase(unitTable.getDatabase()));
			} else {
				DesignSQLLayer.deleteTablesOfDesignNode(getConDataBase(unitTable.getDatabase()), unitTable.getData().getDesignID(), 
														unitTable.getData().getTableID());
				getConDataBase(unitTable.getDatabase()).getConnection().commit();
				unitTable.delete();
			}
		} catch (Exception ex) {
			rollBackConnection(getConDataBase(unitTable.getDatabase()));
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
		}
	}

	/**
	 * An installed unit is refused. A master is removed with its whole design node, but only when
	 * none of its participants are installed; a client removes only its own participant. The
	 * change is committed and the tree node deleted.
	 */
	public static void removeUnitAction(IUnit unit) {
		try {
			if (unit.getData().isInstalled()) {
				CorePlugin.logConsoleError(PluginResources
						.getString("Units.Client_Unit_Is_Active"));
				return;
			}

			if (unit.getData().isMaster()) {
				long count = DesignSQLLayer.selectNumberOfInstalledParticipants(getConDataBase(unit.getDatabase()),
												unit.getData().getDesignID());

				if (count > 0) {
					CorePlugin.logConsoleError(PluginResources
							.getString("Units.Unit_Has")
							+ count
							+ PluginResources
									.getString("Units.Active_Participants"));
					rollBackConnection(getConDataBase(unit.getDatabase()));
					return;
				}
				DesignSQLLayer.deleteUnitNode(getConDataBase(unit.getDatabase()), unit.getData().getDesignID());
			} else {
				DesignSQLLayer.deleteParticipant(getConDataBase(unit.getDatabase()), unit.getData());
			}

			getConDataBase(unit.getDatabase()).getConnection().commit();
			unit.delete();
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
			rollBackConnection(getConDataBase(unit.getDatabase()));
		}
	}

	/**
	 * Returns true only when the count of installed participants for designID is 0. A positive
	 * count and an SQL error both give false; a positive count also rolls back.
	 */
	public static boolean checkForInstalledClientParticipants(ConDataBase conDB, long designID) {
		try {
			long count = DesignSQLLayer.selectNumberOfInstalledParticipants(conDB, designID);

			if (count > 0) {
				CorePlugin
						.logConsoleError(PluginResources
								.getString("Units.Adding_Tables_Not_Possible")
								+ PluginResources.getString("Units.Unit_Has")
								+ count
								+ PluginResources
										.getString("Units.Active_Participants"));
				rollBackConnection(conDB);
				return false;
			}

			return true;
		} catch (SQLException ex) {

			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
		}
		return false;
	}

	/**
	 * Opens the table dialog only when no participant of the unit is installed, and refreshes the
	 * unit only if the dialog ends with OK.
	 */
	public static void addRepTableToUnit(IUnit unit) {
		if (!checkForInstalledClientParticipants(getConDataBase(unit.getDatabase()), unit.getData().getDesignID())) {
			return;
		}

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ReplicationTableDialog dlg = new ReplicationTableDialog(shell, getConDataBase(unit.getDatabase()), unit.getData());
		if (dlg != null) {
			dlg.setBlockOnOpen(true);
			int returnCode = dlg.open();

			if (returnCode == ReplicationTableDialog.OK) {
				unit.refresh();
			}
		}
	}

	/**
	 * The result of the prepare step is not checked. After a false result the shared list is
	 * empty, so the job changes nothing. Only an exception prevents the job from being scheduled.
	 */
	public static void deactivateAllUnitsAction(IRepUnits repUnits) {
		try {
			prepareActivateAllParticipants(getConDataBase(repUnits.getDatabase()), false);
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
			return;
		}

		AllUnitsJob allUnitsJob = new AllUnitsJob(repUnits, false);
		allUnitsJob.schedule();
	}

	public static void activateAllUnitsAction(IRepUnits repUnits) {
		try {
			prepareActivateAllParticipants(getConDataBase(repUnits.getDatabase()), true);
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
			return;
		}

		AllUnitsJob allUnitsJob = new AllUnitsJob(repUnits, true);
		allUnitsJob.schedule();
	}

	public static void displayNewMasterUnitDialog(IRepUnits units) {
		Participant part = null;
		part = displayNewMasterUnitDialog(getConDataBase(units.getDatabase()), true);
		if (part != null) {
			units.refresh();
		}
	}

	/**
	 * Creates a master participant of type 2 whose design ID and participant ID are both one new
	 * ID, prefilled with the design connection's host, database and user. It returns the
	 * participant on OK and null otherwise.
	 */
	public static Participant displayNewMasterUnitDialog(
			ConDataBase conDB, boolean persistParticipant) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		long unitID = GenUID.getNext();
		Participant participant = new Participant(unitID, unitID, "", 2, 
												  conDB.getHost(), conDB.getDataBase(), conDB.getUser(), "", true, false);
		ParticipantDialog dlg = new ParticipantDialog(shell, conDB,
				hostHistory, participantNameHistory,  null,
				participant, 0, persistParticipant);

		if (dlg != null) {
			dlg.setBlockOnOpen(true);
			if (dlg.open() == ParticipantDialog.OK) {
				return participant;
			}
		}
		return null;
	}

	/**
	 * Deletes a prepared table only when no replication unit uses it (count below 1). When it is
	 * in use, the usage is reported and the open transaction is committed.
	 */
	public static void removeTableFromSync(IRepTable repTable) {
		try {
			long count = DesignSQLLayer.selectTableUsageCount(getConDataBase(repTable.getDatabase()),
													repTable.getData().getTableID());
			
			if (count < 1) {
				DesignSQLLayer.deleteRepTable(getConDataBase(repTable.getDatabase()),
											  repTable.getData().getTableID());
				getConDataBase(repTable.getDatabase()).getConnection().commit();
				CorePlugin.logConsole(PluginResources.getString("Synchronization.Remove_Table")
									  + repTable.getParent().getName() + "."
									  + repTable.getName() + 
									  PluginResources.getString("Synchronization.Remove_Table_2"));
				repTable.getParent().getParent().refresh();
			} else {
				CorePlugin
						.logConsoleError(PluginResources
								.getString("ReplicationTable.Removal_of_Prepared_Table_not_Possible")
								+ repTable.getName()
								+ PluginResources.getString("ReplicationTable.is_used_by")								
								+ String.valueOf(count)
								+ PluginResources.getString("ReplicationTable.Replication_Units"));
				commitConnection(getConDataBase(repTable.getDatabase()));
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
			rollBackConnection(getConDataBase(repTable.getDatabase()));
		}
	}

	public static IMsgServer getMsgServer(String key) {
		return msgServers.get(key);
	}

	/**
	 * Message servers are stored under their toString value; getMsgServer must be called with that
	 * same string.
	 */
	public static void addMsgServer(IMsgServer server) {
		msgServers.put(server.toString(), server);
	}

	/**
	 * Errors are logged, not thrown, so the caller carries on after a failed commit. The result is
	 * true when the commit succeeded and false when it failed. metaData must not be null.
	 */
	public static boolean commitConnection(ConDataBase metaData) {
		try {
			metaData.getConnection().commit();
			return true;
		} catch (SQLException ex) {

			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Commit"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Commit"), ex);
			return false;
		}
	}

	/**
	 * Like commitConnection, failures are only logged. metaData must not be null.
	 */
	public static void rollBackConnection(ConDataBase metaData) {
		try {
			metaData.getConnection().rollback();
		} catch (SQLException ex) {

			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Rollback"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Rollback"), ex);
		}
	}

	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	/**
	 * For the three job types handled here, removes the finished job from the core event
	 * listeners; these jobs must be SyncManJob instances for the cast to work. An AllUnitsJob also
	 * refreshes its units folder.
	 */
	public void done(IJobChangeEvent event) {

		if (event.getJob() instanceof AllUnitsJob) {
			CorePlugin.getDefault().getCoreEventManager().removeListener(
					(SyncManJob) event.getJob());
			AllUnitsJob job = (AllUnitsJob) event.getJob();
			job.getRepUnits().refresh();
		}
		if (event.getJob() instanceof SendContentToClientJob) {
			CorePlugin.getDefault().getCoreEventManager().removeListener(
					(SyncManJob) event.getJob());
		}
		if (event.getJob() instanceof SyncClientVersionWithLoaderJob) {
			CorePlugin.getDefault().getCoreEventManager().removeListener(
					(SyncManJob) event.getJob());
		}
	}

	public void running(IJobChangeEvent event) {
	}

	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {
	}

	public static SdbLogger getLogger() {
		return logger;
	}

	/**
	 * Opens a separate connection with the participant's own driver and parameters. It returns
	 * null when the connection cannot be made, and an exception from connect reaches the caller.
	 */
	public static ConDataBase getNonMaxDBConnection(Shell shell, Participant part) throws Exception {

		ConDataBase conDB = new ConDataBase(getPreferences().getSecurityProvider(),
						  getSecurityProvider(), part.getConfig().getJDBCDriver(),
						  false, false);

		conDB.setConnectParam(part.getHost(), part.getDataBase(), part.getUser(), part.getPassWord(), part.getConfig().getUseSSL(), true);

		conDB.connect();

		if (!conDB.isConnected()) {
			return null;
		}
		return conDB;
	}

	/**
	 * Finds or creates the landscape, server, database and connection-key entries for the
	 * participant in the user management tree, then opens a session on that database. Each missing
	 * level is added and the method calls itself again, so each level is created at most once.
	 */
	public static UM_SessionSQL getReplicationSession(SyncParticipant partResource, Participant part) throws UM_Exception {
		UM_Landscape landscape = CorePlugin.getCoreUser().getUser().getLandscapes(SYNC_LANDSCAPE).getFirstLandscape();
		UM_ConnectionKey conKey;

		if (landscape == null) {
			CorePlugin.getCoreUser().getUser().addLandscape(new UM_Value(SYNC_LANDSCAPE));
			return getReplicationSession(partResource, part);
		} else {
			if (!loadPartConfig(getConDataBase(partResource.getDatabase()), part)) {
				return null;
			}

			// A port suffix is split off the config host, for example "myhost:1234" gives host
			// "myhost" and port "1234". A colon at position 0 is not treated as a separator, and
			// the port is used only when a MinDB database is added.
			String port = "";
			String host = part.getConfig().getHost();
			int portPos = host.lastIndexOf(":");
			if (portPos > 0) {
				port = host.substring(portPos + 1, host.length());
				host = host.substring(0, portPos);
			}

			String user = removeDoubleQuotes(part.getUser());

			UM_ValueFilter valueFilter = new UM_ValueFilter(host, false);
			UM_Server server = landscape.getServers(valueFilter).getFirstServer();
			if (server != null) {
				UM_DatabaseCommon db = server.getDatabasesAllTypes(part.getDataBase()).getFirstDatabase();
				if (db != null) {
					// Looks up a key by the participant's user without quotes. A new key is added
					// only when none exists, and a null key, for example after an empty password
					// prompt, returns null.
					conKey = db.getConnectionKeys(user).getFirstConnectionKey();
					if (conKey == null) { // add new ConnectionKey
						conKey = addReplicationConnectionKey(part, db);
					}
					if (conKey != null) {
						// MaxDB databases get a replication session and MinDB databases an SQL
						// session, both with autocommit "ON". Other types use the database's own
						// getSessionSQL.
						if (db instanceof UM_DatabaseMaxDB) {
							return ((UM_DatabaseMaxDB) db).getSessionReplication(conKey, getDefaultSessionProperties("ON"));
						} else if (db instanceof UM_DatabaseMinDB) {
							return ((UM_DatabaseMinDB) db).getSessionSQL(conKey, getDefaultSessionProperties("ON"));
						} else {
							return db.getSessionSQL(conKey);
						}
					} else
						return null;
				} else {
					// add new Database
					if (part.getConfig().getJDBCDriver().equals(
							"com.sap.dbtech.jdbc.DriverSapDB")) {
						// The MaxDB driver and any driver that is neither MaxDB nor MinDB both add
						// a plain database entry; only the MinDB prefix passes the port.
						server.addDatabase(part.getConfig().getDataBase());
					} else if (part.getConfig().getJDBCDriver().startsWith(
							Prefix_DriverMinDB)) {
						server.addDatabaseMinDB(part.getConfig().getDataBase(),
								port, false);
					} else {
						server.addDatabase(part.getConfig().getDataBase());
					}

					return getReplicationSession(partResource, part);
				}
			} else {
				// add new Server
				landscape.addServer(host);
				return getReplicationSession(partResource, part);
			}
		}
	}

	/**
	 * Creates a connection key for the participant's user, with quotes removed from user and
	 * password. When the participant has no password, the user is asked for one on the UI thread,
	 * and null is returned if the answer stays empty.
	 */
	private static UM_ConnectionKey addReplicationConnectionKey(Participant part, UM_DatabaseCommon db) throws UM_Exception {

		String passWord = part.getPassWord();

		if (passWord == null || passWord.length() < 1) {
			// syncExec blocks until the dialog closes, so the password can be read right after it.
			// It also runs when called from a job thread.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell shell = Display.getCurrent().getActiveShell();
					InputDialog dialog = new InputDialog(shell, "Enter Password", "Enter Password for "
							+ part.getDataBase(), "", null);
					if (dialog.open() == InputDialog.OK) {
						part.setPassWord(dialog.getValue());
					}
				}
			});
			passWord = part.getPassWord();
			if (passWord == null || passWord.length() < 1) {
				return null;
			}
		}
		String tmpPassWord = removeDoubleQuotes(passWord);
		String tmpUser = removeDoubleQuotes(part.getUser());

		UM_ConnectionKey newConKey = db.addConnectionKey(tmpUser);
		newConKey.setConnectionParameter(tmpUser, tmpPassWord);

		return newConKey;
	}

	private static String removeDoubleQuotes(String text) {
		// Strips the first and the last character when the text starts with a double quote; for
		// example "\"SYNC\"" becomes "SYNC". The text must not be null.
		if (text.length() > 1 && text.charAt(0) == '"') {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * Builds session attributes with the given autocommit value, for example "ON", read-committed
	 * isolation, INTERNAL SQL mode and a timeout of "0".
	 */
	public static UM_SessionAttributesSQL getDefaultSessionProperties(String autoCommit) {
		UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
		sessionAttributesSQL.setAutocommit(autoCommit);
		sessionAttributesSQL.setIsolation("TRANSACTION_READ_COMMITTED");
		sessionAttributesSQL.setSqlMode("INTERNAL");
		sessionAttributesSQL.setTimeout("0");
		return sessionAttributesSQL;
	}

	/**
	 * Loads the table's column groups and columns before the wizard opens. On OK it refreshes
	 * every child of the synchronization folder.
	 */
	public static void addRepTableToMasterUnits(IRepTable repTable) {
		ConDataBase conDB = getConDataBase(repTable.getDatabase());
		if (conDB == null) { // no connection - do nothing
			return;
		}

		ReplicationDesignTable repDesignTable = repTable.getData();

		try {
			repDesignTable.loadColumnGroups(conDB);
			repDesignTable.loadColumns(conDB);
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
			rollBackConnection(conDB);
			return;
		}

		SyncTableWizard wizard = new SyncTableWizard(null, repTable);

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();

		if (dialog.open() == WizardDialog.OK) {
			IResource[] childs = repTable.getSyncParentFolder().getChildren();
			for (int i = 0; i < childs.length; i++) {
				childs[i].refresh();
			}

		}
	}

	/**
	 * Opens the table wizard for a catalog table. On OK it refreshes the children of the first
	 * synchronization folder found under the table's database.
	 */
	public static void syncWizard(ITableMaxDB table) {
		ConDataBase conDB = getConDataBase(table.getDatabase());
		if (conDB == null) { // no connection - do nothing
			return;
		}
		SyncTableWizard wizard = new SyncTableWizard(table, null);

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();

		if (dialog.open() == WizardDialog.OK) {
			ISynchronization sync = getSyncParentFolder(table);
			if (sync != null) { // no synchronization folder found
				IResource[] childs = sync.getChildren();
				for (int i = 0; i < childs.length; i++) {
					childs[i].refresh();
				}
			}
		}
	}

	/**
	 * Searches only the direct children of ConnectionKey nodes under the table's database and
	 * returns the first ISynchronization found, or null.
	 */
	private static ISynchronization getSyncParentFolder(ITableMaxDB table) {
		IResource[] conKeys = table.getConnectionKey().getDatabase().getChildren();
		for (int k = 0; k < conKeys.length; k++) {
			if (conKeys[k] instanceof ConnectionKey) {
				ConnectionKey connectionKey = (ConnectionKey) conKeys[k];
				IResource[] childs = connectionKey.getChildren();
				for (int i = 0; i < childs.length; i++) {
					if (childs[i] instanceof ISynchronization) {
						return (ISynchronization) childs[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Copies a client unit's participant and tables to a new participant inside one transaction. A
	 * cancel at any checkpoint rolls back and returns; an exception rolls back and is logged.
	 */
	public static void copyClientUnit(IProgressMonitor monitor,
			IUnit sourceClientUnit, Participant targetClientParticipant) {

		ConDataBase conDB = getConDataBase(sourceClientUnit.getDatabase());
		try {
			if (monitor.isCanceled()) {
				rollBackConnection(conDB);
				return;
			}
			DesignSQLLayer.insertParticipant(conDB, targetClientParticipant,
					targetClientParticipant.isMaster(), getMessageVersion());

			if (monitor.isCanceled()) {
				rollBackConnection(conDB);
				return;
			}

			// Removes any tables already stored for the target participant before the source
			// tables are copied in.
			DesignSQLLayer.deleteAllTablesOfParticipant(conDB,
					 targetClientParticipant.getDesignID(),
					 targetClientParticipant.getParticipantID());

			if (monitor.isCanceled()) {
				rollBackConnection(conDB);
				return;
			}

			Vector sourceClientUnitTables = DesignSQLLayer.selectUnitTables(conDB, sourceClientUnit.getData()
					.getDesignID(), sourceClientUnit.getData()
					.getParticipantID());

			for (int i = 0; i < sourceClientUnitTables.size(); i++) {
				if (monitor.isCanceled()) {
					rollBackConnection(conDB);
					return;
				}

				// Each source table object is changed in place: its column groups are loaded and
				// its participant ID set to the target's, then it is inserted as a new row.
				UnitDesignTable newUnitTable = (UnitDesignTable) sourceClientUnitTables
						.get(i);
				newUnitTable.loadColumnGroups(conDB);
				newUnitTable.setParticipantID(targetClientParticipant
						.getParticipantID());
				DesignSQLLayer.insertUnitTable(conDB, newUnitTable);
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources
					.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_Metadata_Operation"),
					ex);
			rollBackConnection(conDB);
		}

		// Reached on success and after an exception, though not after a cancel. After an exception
		// the rollback has already run.
		commitConnection(conDB);
		sourceClientUnit.getParent().refresh();
	}

	public static void startCopyClientUnitJob(IUnit sourceClientUnit) {

		// The copy starts from the source's design ID, type, host, database, user and password,
		// with a new participant ID and an empty name. It is neither master nor installed.
		Participant newClientUnit = new Participant(sourceClientUnit.getData().getDesignID(),
				GenUID.getNext(), "", sourceClientUnit.getData()
						.getParticipantType(), sourceClientUnit.getData()
						.getHost(), sourceClientUnit.getData()
						.getDataBase(), sourceClientUnit.getData()
						.getUser(), sourceClientUnit.getData()
						.getPassWord(),
						false,
						false);

		// The dialog runs with persistParticipant false, and the job is scheduled only on OK.
		Participant targetClientParticipant = displayClientUnitDialog(getConDataBase(sourceClientUnit.getDatabase()), sourceClientUnit, newClientUnit, false);

		if (targetClientParticipant != null) {
			CopyClientUnitJob job = new CopyClientUnitJob(sourceClientUnit
					.getSyncParentFolder(), sourceClientUnit,
					targetClientParticipant);
			job.schedule();
		}
	}

	/**
	 * Clears the cache so that the next getJarUrls call rebuilds all four URLs.
	 */
	public static void resetJarUrls() {
		jarURLs[0] = null;
		jarURLs[1] = null;
		jarURLs[2] = null;
		jarURLs[3] = null;
	}

	/**
	 * Returns the cached array when all four slots are set; otherwise it rebuilds the missing
	 * paths. Errors are logged rather than thrown, so some slots can still be null on return.
	 */
	public static URL[] getJarUrls() throws Exception {
		if (sdbEnviroment == null) {
			sdbEnviroment = new SdbEnvironment();
		}

		if (jarURLs[0] != null && jarURLs[1] != null && jarURLs[2] != null
				&& jarURLs[3] != null) {
			return jarURLs;
		}

		try {

			String tmpPath;
			URL relativeURL = getDefault().getBundle().getEntry("/");
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger()
						.debug("relativeURL:" + relativeURL);
			}
			// toFileURL makes the bundle root a local file URL, so its path can be used to build
			// jar paths.
			URL localURL = FileLocator.toFileURL(relativeURL);
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger().debug("localURL:" + localURL);
			}
			String symbolicName = getDefault().getBundle().getSymbolicName();
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger()
						.debug("symbolicName:" + symbolicName);
			}
			String syncManLocalPath = localURL.getPath();
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger().debug("syncManLocalPath:"
						+ syncManLocalPath);
			}
			String syncmanlibPath = syncManLocalPath + "lib/syncmanlib.jar";
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger().debug("syncmanLibPath:"
						+ syncmanlibPath);
			}
			File file = new File(syncmanlibPath);
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger().debug("syncmanlibPath-file.toURL():"
								+ file.toURL());
			}
			jarURLs[0] = file.toURL();

			// version suffix of the bundle folder, e.g. "_<version>/"
			int versionIndex = syncManLocalPath.indexOf(symbolicName)
					+ symbolicName.length();
			// Takes everything after the symbolic name up to the end of the path, including the
			// trailing slash. For example, ".../com.sap.sdb.tools.ui.syncman_V/" gives "_V/".
			String versionString = syncManLocalPath.substring(versionIndex, syncManLocalPath.length());

			String path = localURL.getPath();
			int bundleIndex = path.indexOf(symbolicName);

			// sapdbc.jar is looked up in the sibling bundle com.sap.sdb.tools.library with the
			// same suffix, in the same plug-ins directory.
			String sapdbcPath = path.substring(0, bundleIndex) + "com.sap.sdb.tools.library" 
								+ versionString+ "/lib/sapdbc.jar";
			if (SyncManLog.getLogger().isDebug()) {
				SyncManLog.getLogger().debug("sapdbcPath:" + sapdbcPath); 
			}
			jarURLs[1] = (new File(sapdbcPath)).toURL();

			tmpPath = sdbEnviroment.getJ2EEJarFile().getPath();
			// Slots 2 and 3 are filled only when the environment gives a non-empty J2EE jar path.
			// Otherwise both stay null and an error is logged.
			if (tmpPath != null && tmpPath.length() >= 1) {
				try {
					File j2ee = new File(tmpPath);
					if (!j2ee.exists()) {
						CorePlugin.logConsoleError(PluginResources
								.getString("ErrorText_18"));
					}
					jarURLs[2] = j2ee.toURL();
				} catch (Exception ex) {
					CorePlugin.logConsoleError(PluginResources
							.getString("ErrorText_18"));
					SyncManLog.getLogger().error(
							PluginResources.getString("ErrorText_18"), ex);
				}

				tmpPath = sdbEnviroment.getSyncmanExternalJarDir().getPath();

				if (!tmpPath.endsWith("/") && !tmpPath.endsWith("\\")) {
					tmpPath += "/";
				}

				try {
					File provider = new File(tmpPath
							+ getPreferences().getSecurityProviderJar());
					// try to take the jar from the java installation
					if (!provider.exists()
							&& getPreferences().getSecurityProvider().equals(
									SyncManPreferences.DEFAULT_SECURITY_PROVIDER))
					{
						// When the jar is not in the external directory and the default security
						// provider is configured, the jar is taken from the running Java
						// installation's lib directory.
						provider = new File(System.getProperty("java.home")
								+ "/lib/"
								+ getPreferences().getSecurityProviderJar());
					}
					if (!provider.exists()) {
						CorePlugin.logConsoleError(PluginResources
								.getString("ErrorText_19"));
					}
					// The URL is stored even when the file does not exist; the missing file is
					// only reported on the console.
					jarURLs[3] = provider.toURL();
				} catch (Exception ex) {
					CorePlugin.logConsoleError(PluginResources
							.getString("ErrorText_19"));
					SyncManLog.getLogger().error(
							PluginResources.getString("ErrorText_19"), ex);
				}
			} else {
				CorePlugin
						.logConsoleError(PluginResources.getString("ErrorText_18"));
			}

			if (SyncManLog.getLogger().isDebug()) {
				for (int i = 0; i < jarURLs.length; i++) {
					if (jarURLs[i] != null) {
						SyncManLog.getLogger().debug(jarURLs[i].toString());
					} else {
						SyncManLog.getLogger().debug("jarURLs[" + i + "] is null.");
					}
				}
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_17"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_17"), ex);
		}

		return jarURLs;
	}

	/**
	 * Adds a prepared table to a design by ID after loading its column groups, then commits. On
	 * failure it rolls back and logs, and a rollback failure is logged as well.
	 */
	public static void addRepTableToUnit(ConDataBase conDB, Participant m_particpant,
										 ReplicationDesignTable table) {

		try {
			table.loadColumnGroups(conDB);
			DesignSQLLayer.tableForReplication(conDB, m_particpant.getDesignID(), table);
			conDB.getConnection().commit();
		} catch (Exception ex) {
			try {
				conDB.getConnection().rollback();
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_20"));
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_20"), ex);
			} catch (Exception ex2) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_20"));
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_20"), ex2);
			}
		}
	}

	/**
	 * Closes only the replication sessions and their connections. Message servers and preferences
	 * stay as they are.
	 */
	public void handleLogout(LogoutEvent event) {
		closeAllReplicationSession();
	}
	
	/**
	 * Calls getJarUrls so that slot 3 is filled if possible, then returns that slot as a File.
	 */
	private static File getSecurityProvider() {
		try {
			getJarUrls();
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_17"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_17"), ex);
		}
		return new File(jarURLs[3].getFile());		
	}
}
