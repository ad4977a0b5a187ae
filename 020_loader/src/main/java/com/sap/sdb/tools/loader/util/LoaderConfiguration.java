/*
 * Works out per-user log and config directories. On non-Windows systems they sit under
 * user.home/.sdb/loader. On Windows they sit under APPDATA/sdb/loader, where APPDATA is read by
 * running "cmd /C set appdata". If that lookup yields nothing, they fall back to user.home. The OS
 * name is read once, in lower case, when the class loads.
 */
package com.sap.sdb.tools.loader.util;

import com.sap.sdb.tools.loader.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/*
 * Setup all user directories.
 * Different directories for LINUX and WINDOWS
 */
public class LoaderConfiguration {
	static String m_UserHome = System.getProperty("user.home");
	static String m_OS = System.getProperty("os.name").toLowerCase();

	/**
	 * Retrieves the application data directory at Windows
	 * @return Directory ||null
	 */
	public static String getApplicationDataPath() {
        String _appPath = null;
        BufferedReader	_cmdRes;
        Process p = null;

        try {
            // The shell prints a line such as "APPDATA=C:\path", and only the first line is read.
            // Any failure is swallowed, which leaves _appPath null.
            p = Runtime.getRuntime().exec("cmd /C set appdata");
        	_cmdRes = new BufferedReader(new InputStreamReader(p.getInputStream()));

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

        if (_appPath != null && _appPath.toUpperCase().startsWith("APPDATA")) {
        	// The offset 8 skips the seven letters of "APPDATA" plus "=". A line without that
        	// prefix is returned unchanged.
        	return _appPath.substring(8, _appPath.length()); 
        }
        else
        	return _appPath;
	}
	
	public static String getRepositoryDirectory() {
		String _dir = m_UserHome;
		
		// An OS name without "windows" selects the hidden .sdb folder under the home directory.
		if (-1 == m_OS.indexOf("windows")) {
			_dir += File.separator + ".sdb" + 
					File.separator + "loader" + File.separator + "log";
		}
		else {
			// We are running on Windows
			String	_tmpPath = getApplicationDataPath();
			
			// If APPDATA could not be found, the Windows directory falls back to user.home, but
			// without the leading dot.
			if (_tmpPath != null)
				_dir = _tmpPath;
			
			_dir += File.separator + "sdb" + 
					File.separator + "loader" + File.separator + "log";
		}

		return _dir;
	}
	
	public static String getConfigDirectory() {
		String _dir = m_UserHome;
		
		if (-1 == m_OS.indexOf("windows")) {
			_dir +=  File.separator + ".sdb" + 
					File.separator + "loader" + File.separator + "config";
		}
		else {
			// We are running on Windows
			String	_tmpPath = getApplicationDataPath();
			
			if (_tmpPath != null)
				_dir = _tmpPath;

			_dir += File.separator + "sdb" + 
						File.separator + "loader" + File.separator + "config";
		}

		return _dir;
	}
	
	public static String getConfigFileContent() {
		// The default config text comes from the resource bundle key CONFIG_FILE_CONTENT.
		return Resources.getString("CONFIG_FILE_CONTENT");
	}
	
	
}
