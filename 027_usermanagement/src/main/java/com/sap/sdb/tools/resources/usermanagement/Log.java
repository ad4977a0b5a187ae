package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Log {
	
	private static String m_LoggerComponent = "Usermanagement"; //$NON-NLS-1$
	private static String m_LoggerPlugin = "com.sap.sdb.resources.usermanagement"; //$NON-NLS-1$
	private static SdbLogger m_Logger = null;
	
	/**
	 * Retrieve the general logger, and create it if it is not present.
	 * 
	 * @return general logger
	 */
	public static SdbLogger getLogger() {
		// The logger is created on first use. If creation throws, the exception is swallowed and
		// null is returned, so the next call tries again.
		if (m_Logger != null) { return m_Logger; }
		try { m_Logger = CorePlugin.getDefault().getPluginLogger(m_LoggerComponent, m_LoggerPlugin); }
		catch (Exception e) { };
		return m_Logger;
	}
}
