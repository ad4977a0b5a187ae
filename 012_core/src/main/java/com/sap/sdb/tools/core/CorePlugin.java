/*
 * Activator of the tools core. The constructor publishes the instance for getDefault, start
 * creates the event log file handler and the logging from files in the plug-in's state location,
 * and stop closes the handler. Static getters create the core user, the command line arguments and
 * the core.properties settings on first call inside synchronized methods; the user and the
 * settings read the default instance's state location, so the plug-in must be constructed first.
 * Further helpers send console output as core events and resolve host names.
 */
package com.sap.sdb.tools.core;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.core.eventlog.EventlogFileHandler;
import com.sap.sdb.tools.core.internal.CommandLineArguments;
import com.sap.sdb.tools.core.internal.CoreUser;
import com.sap.sdb.tools.core.internal.events.CoreEventManager;
import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.core.util.ErrorString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The core plug-in: holds the tools user, the core events, the logging with its event log
 * file and the properties of the plug-in.
 */
public class CorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.sap.sdb.tools.core";

	private static CorePlugin plugin;
	/**
	 * Created on first use by their getters and never reset in this class.
	 */
	private static ICoreUser coreUser = null;
	private static ICommandLineArguments commandLineArguments = null;
	private static Properties properties = null;

	/**
	 * Exists from construction, before start; logConsole raises type 8 events on it.
	 */
	private CoreEventManager coreEventManager = new CoreEventManager();
	/**
	 * Null until start runs, so getPluginLogger throws NullPointerException before then.
	 */
	private SdbLogging sdbLogging = null;
	private EventlogFileHandler fileHandler = null;

	public CorePlugin() {
		// From here on getDefault returns this instance, even before start has run.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		File state = getStateLocation().toFile();
		// Both files lie in the state location: eventlog.txt for the handler and
		// logging.properties for the logging setup.
		fileHandler = new EventlogFileHandler(new File(state, "eventlog.txt").getAbsolutePath());
		sdbLogging = SdbLogging.createInstance(fileHandler, new File(state, "logging.properties").getAbsolutePath());
	}

	public void stop(BundleContext context) throws Exception {
		// fileHandler is null when start failed before creating it.
		if (fileHandler != null)
			fileHandler.close();
		super.stop(context);
	}

	public static CorePlugin getDefault() {
		return plugin;
	}

	public CoreEventManager getCoreEventManager() {
		return coreEventManager;
	}

	public SdbLogging getSdbLogging() {
		return sdbLogging;
	}

	public SdbLogger getPluginLogger(String component, String id) throws SdbLoggingException {
		return sdbLogging.getSdbLogger(component, id);
	}

	public SdbLogger getPluginLogger(String component, String id, LogLevel level) throws SdbLoggingException {
		return sdbLogging.getSdbLogger(component, id, level);
	}

	public EventlogFileHandler getFileHandler() {
		return fileHandler;
	}

	public IStructuredTrace getEventlog() {
		// Throws NullPointerException before start, while fileHandler is still null.
		return fileHandler.getEventlogTrace();
	}

	public static synchronized ICoreUser getCoreUser() {
		if (coreUser == null)
			coreUser = new CoreUser(new File(getDefault().getStateLocation().toFile(), "um.properties"));
		return coreUser;
	}

	public static synchronized ICommandLineArguments getCommandLineArguments() {
		if (commandLineArguments == null)
			commandLineArguments = new CommandLineArguments(Platform.getApplicationArgs());
		return commandLineArguments;
	}

	/**
	 * The tools need Java 1.5 or later.
	 */
	public static boolean checkVersion() {
		String version = System.getProperty("java.specification.version");
		// Before Java 9 the version reads "1.x" and the part after "1." is compared: "1.4" gives 4
		// and fails, "1.8" gives 8 and passes; "9", "11" and later have no "1." prefix and pass at
		// once.
		return version != null && (!version.startsWith("1.") || Integer.parseInt(version.substring(2)) >= 5);
	}

	/**
	 * Shows the object (a String, an Exception or an ErrorString) in the console.
	 */
	public static void logConsole(Object o) {
		// 8 is the console event type; listeners whose mask holds that bit receive the object.
		getDefault().getCoreEventManager().raiseEvent(o, 8);
	}

	public static void logConsoleError(String s) {
		logConsole(new ErrorString(s));
	}

	public static void log(Exception e) {
		Logger.log(e);
	}

	/**
	 * Escapes a name written between double quotes.
	 */
	public static String escapeIdentifier(String s) {
		// Doubles each double quote: a"b becomes a""b.
		return s.replace("\"", "\"\"");
	}

	/**
	 * Escapes a text written between single quotes.
	 */
	public static String escapeQualifier(String s) {
		// Doubles each single quote: it's becomes it''s.
		return s.replace("'", "''");
	}

	/**
	 * An empty host name means the local host too.
	 */
	public static boolean isLocalHost(String host) {
		if (host == null || host.length() == 0)
			return true;
		try {
			InetAddress address = InetAddress.getByName(host);
			// The host is local when it resolves to a loopback address or to an address bound to
			// one of this machine's interfaces; a name that fails to resolve throws an IOException
			// subclass and counts as remote.
			return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			// Fallback when the local host name cannot be resolved.
			return "localhost";
		}
	}

	/**
	 * The name of the local host for any name of it, else the name given.
	 */
	public static String getHostName(String host) {
		return isLocalHost(host) ? getHostName() : host;
	}

	public static String getHostLabel(String host) {
		return getHostName(host);
	}

	public static synchronized String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public static synchronized void setProperty(String key, String value) {
		// Each change rewrites the whole file; on a write error the failure is only logged and the
		// new value stays in memory.
		getProperties().setProperty(key, value);
		try {
			FileOutputStream out = new FileOutputStream(getPropertiesFile());
			try {
				// properties is non-null here because getProperties has just set it; PLUGIN_ID
				// becomes the header comment of the file.
				properties.store(out, PLUGIN_ID);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log(e);
		}
	}

	private static Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			File file = getPropertiesFile();
			try {
				// A missing file leaves the settings empty. On a read error the failure is logged,
				// what was loaded stays, and the file is not read again, as properties is no
				// longer null.
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);
					try {
						properties.load(in);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				log(e);
			}
		}
		return properties;
	}

	private static File getPropertiesFile() {
		return new File(getDefault().getStateLocation().toFile(), "core.properties");
	}
}
