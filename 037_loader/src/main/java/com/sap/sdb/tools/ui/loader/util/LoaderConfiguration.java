/*
 * Works out per-user loader directories. Outside Windows they sit under the hidden .sdb folder in
 * the home directory. On Windows they sit under the APPDATA path read from a shell, falling back
 * to the home directory when that lookup yields nothing. The OS name and home directory are read
 * once from system properties when the class loads.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.ui.loader.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class LoaderConfiguration {
	static String m_UserHome = System.getProperty("user.home");
	static String m_OS = System.getProperty("os.name").toLowerCase();

	public static String getApplicationDataPath() {
		String _appPath = null;
		Process p = null;
		try {
			// Runs the shell's set command; only its first output line is read, and any failure is
			// swallowed so the method returns null.
			p = Runtime.getRuntime().exec("cmd /C set appdata");

			BufferedReader _cmdRes = new BufferedReader(
					new InputStreamReader(p.getInputStream()));

			_appPath = _cmdRes.readLine();

			_cmdRes.close();
		} catch (Exception e) {
		} finally {
			// Closing the process input also releases the reader when readLine failed.
			if (p != null) {
				try {
					p.getInputStream().close();
					p.getErrorStream().close();
					p.getOutputStream().close();
				} catch (Exception e) {
				}
				p.destroy();
			}
		}

		// Strips the variable name and the following '=': "APPDATA=D:\data" yields "D:\data".
		// Other lines are returned unchanged.
		if (null != _appPath && _appPath.toUpperCase().startsWith("APPDATA")) {
			return _appPath.substring("APPDATA".length() + 1, _appPath
					.length());
		} else
			return _appPath;
	}

	public static String getRepositoryDirectory() {
		String _dir = m_UserHome;

		// Check OS
		if (-1 == m_OS.indexOf("windows")) {
			_dir += File.separator + ".sdb" + File.separator + "loader"
					+ File.separator + "log";
		} else {
			// retrieve APPDATA
			String _tmpPath = getApplicationDataPath();

			// A null lookup leaves the home directory as the base.
			if (null != _tmpPath)
				_dir = _tmpPath;

			_dir += File.separator + "sdb" + File.separator + "loader"
					+ File.separator + "log";
		}

		return _dir;
	}

	public static String getConfigDirectory() {
		String _dir = m_UserHome;

		// Check OS
		if (-1 == m_OS.indexOf("windows")) {
			_dir += File.separator + ".sdb" + File.separator + "loader" + File.separator
					+ "config";
		} else {
			// retrieve APPDATA
			String _tmpPath = getApplicationDataPath();

			if (null != _tmpPath)
				_dir = _tmpPath;

			_dir += File.separator + "sdb" + File.separator + "loader"
					+ File.separator + "config";
		}

		return _dir;
	}

	public static String getConfigFileContent() {
		return Resources.getString("CONFIG_FILE_CONTENT");
	}

}
