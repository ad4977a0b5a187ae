package com.sap.sdb.tools.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A class that does several different system related dirty jobs.
 */
public class Configuration {

	/** the System property name for the portable root directory */
	private static final String PORTABLE_ROOT = "sdb.portable.root";

	/** the name of the sdb directory that is appended to different paths */
	private static final String SDB_DIRECTORY = "sdb";

	static {
		// The environment variable is copied into the system property once, at class load, so when
		// it is set it overrides any -D value; all other methods read only the property.
		String root = System.getenv("SDB_PORTABLE_ROOT");
		if (root != null) {
			// and put it into the System properties
			System.setProperty(PORTABLE_ROOT, root);
		}
	}

	/**
	 * @return <code>System.getProperty("user.home")</code>
	 */
	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	/**
	 * @return the name of the current OS
	 */
	public static String getOSName() {
		return System.getProperty("os.name").toLowerCase();
	}

	/**
	 * @return <code>true</code> if windows
	 */
	public static boolean isWindows() {
		// getOSName is lower case, so this matches any OS name containing "Windows" in any case.
		return (getOSName().indexOf("windows") >= 0);
	}

	/**
	 * @return the portable root directory
	 */
	public static String getPortableRoot() {
		return System.getProperty(PORTABLE_ROOT);
	}

	/**
	 * @return <code>true</code> if portable root is defined
	 */
	public static boolean isPortableRoot() {
		return (getPortableRoot() != null);
	}

	/**
	 * @return the path to the independent data e.g. <portable_root>/<IndepData>
	 */
	public static String getPortableIndepDataPath() {
		String indepDataPath = null;
		if (isPortableRoot()) {
			String portableRoot = getPortableRoot();
			// A separator is added only if missing, so on Unix "/p" and "/p/" both give the config
			// file "/p/etc/opt/sdb".
			if (!portableRoot.endsWith(File.separator)) {
				portableRoot += File.separator;
			}
			String configFilePath = portableRoot + "etc" + File.separator + "opt" + File.separator + "sdb";
			// now try to obtain the IndepData value from the config file
			try (FileInputStream in = new FileInputStream(configFilePath)) {
				Properties configProps = new Properties();
				configProps.load(in);
				indepDataPath = (String)configProps.get("IndepData");
				// Forward slashes become the platform separator and the value is taken relative to
				// the root, e.g. root "/p/" and "data/x" give "/p/data/x".
				if (indepDataPath != null) {
					indepDataPath = indepDataPath.replace('/', File.separatorChar);
					indepDataPath = portableRoot + indepDataPath;
				}
			}
			catch (IOException ex) {
				// ignored
			}
		}
		// Null when no portable root is set or the config file cannot be read or lacks IndepData.
		return indepDataPath;
	}

	/**
	 * @return the Application data directory on windows (only)
	 */
	public static String getWindowsApplicationDataPath() {
		if (isWindows()) {
			return System.getenv("APPDATA");
		}
		return null;
	}

	/**
	 * @return the My Doccument directory on windows (only)
	 */
	public static String getWindowsMyDocumentsPath() {
		if (isWindows()) {
			return System.getenv("HOMEPATH") + File.separator + "My Documents";
		}
		return null;
	}

	/**
	 * @return the path to the "User data" of the application.
	 * If <code>subDirectory</code> is <code>!= null</code> the subdirectory that
	 * is located in the user's data path is returned.
	 * If the path does not exist it is created.
	 */
	public static String getSDBUserDataPath(final String subDirectory) {
		String realPath = null;
		if (isPortableRoot() && getPortableIndepDataPath() != null) {
			// In portable mode user data sits under the IndepData directory, e.g. "/p/data/x/sdb";
			// without one (config file missing, unreadable or lacking IndepData) the home folder is used.
			realPath = getPortableIndepDataPath() + File.separator + SDB_DIRECTORY;
		}
		else {
			realPath = getUserHome() + File.separator + SDB_DIRECTORY;
		}

		if (subDirectory != null) {
			realPath += File.separator + subDirectory;
		}
		// mkdirs also creates missing parents; its result is not checked, so the path is returned
		// either way.
		File dir = new File(realPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return realPath;
	}

	/**
	 * @return the path to the Application data of the application. I.e.
	 * <code>%APPDATA%\sdb</code> or <code>~/.sdb</code>. If <code>subdirectory</code>
	 * is <code>!= null</code> the subdirectory that is located in the Applications data path
	 * is returned. If the path does not exist it is created.
	 */
	public static String getSDBApplicationDataPath(final String subDirectory) {
		String realPath = null;
		if (isPortableRoot()) {
			// In portable mode application data is the "AppData" subdirectory of the user data
			// path, which that call already creates.
			realPath = getSDBUserDataPath("AppData");
		}
		else {
			if (isWindows()) {
				realPath = getWindowsApplicationDataPath() + File.separator + SDB_DIRECTORY;
			}
			else {
				// Non-Windows systems use a hidden directory in the home folder, e.g.
				// "/home/u/.sdb".
				realPath = getUserHome() + File.separator + "." + SDB_DIRECTORY;
			}
		}
		if (subDirectory != null) {
			realPath += File.separator + subDirectory;
		}
		File dir = new File(realPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return realPath;
	}
}
