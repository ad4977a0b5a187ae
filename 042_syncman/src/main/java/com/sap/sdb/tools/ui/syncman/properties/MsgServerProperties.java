/*
 * Holds the message server connection settings as strings: host, admin port, JMS port, JNDI host
 * and port, password, and an SSL flag. They are stored as properties on a user-management object
 * that the caller supplies. The constructor fills every field with its default and then overlays
 * stored values when an object was given. Each property key is "SYNCMAN_" followed by the field's
 * tag. Setters and resetValues change only memory; saveProperties writes all seven values back.
 * setUMObject can redirect later loads and saves to another object.
 */
package com.sap.sdb.tools.ui.syncman.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;

public class MsgServerProperties {
	private static final String SYNCMAN = "SYNCMAN";

	private static final String TAG_MSG_SERVER_PASSWORD = "TAG_MSG_SERVER_PASSWORD";
	private String m_msgServerPassWord;
	private static final String DEFAULT_TAG_MSG_SERVER_PASSWORD = "";

	private static final String TAG_MSG_SERVER_USESSL = "TAG_MSG_SERVER_USESSL";
	private String m_msgServerUseSSL;
	/**
	 * The SSL setting is a string flag, "0" by default, not a boolean.
	 */
	private static final String DEFAULT_TAG_MSG_SERVER_USESSL = "0";

	private static final String TAG_MSG_SERVER_HOST = "TAG_MSG_SERVER_HOST";
	private String m_msgServerHost;
	private static final String DEFAULT_TAG_MSG_SERVER_HOST = "localhost";

	private static final String TAG_MSG_SERVER_ADMIN_PORT = "TAG_MSG_SERVER_ADMIN_PORT";
	private String m_msgServerAdminPort;
	public static final String DEFAULT_TAG_MSG_SERVER_ADMIN_PORT = "7220";

	private static final String TAG_JMS_SERVER_PORT = "TAG_JMS_SERVER_PORT";
	private String m_messageServerPort;
	public static final String DEFAULT_TAG_JMS_SERVER_PORT = "7222";

	private static final String TAG_JNDI_SERVER_PORT = "TAG_JNDI_SERVER_PORT";
	private String m_jndiServerPort;
	public static final String DEFAULT_TAG_JNDI_SERVER_PORT = "7221";

	private static final String TAG_JNDI_SERVER_HOST = "TAG_JNDI_SERVER_HOST";
	private String m_jndiServerHost;
	private static final String DEFAULT_TAG_JNDI_SERVER_HOST = "localhost";

	/**
	 * Package-private target of loadProperties and saveProperties. It may be null, in which case
	 * the instance only holds the defaults from resetValues.
	 */
	UM_Object m_umObject;

	public MsgServerProperties(UM_Object umObject) {
		m_umObject = umObject;
		// Defaults come first, so properties that are absent or fail to load still hold a value.
		resetValues();
		if (umObject != null) {
			loadProperties();
		}
	}

	/**
	 * Restores all seven defaults in memory only; nothing is written until saveProperties is
	 * called.
	 */
	public void resetValues() {
		setMsgServerHost(DEFAULT_TAG_MSG_SERVER_HOST);
		setMsgServerPort(DEFAULT_TAG_JMS_SERVER_PORT);
		setMsgAdminServerPort(DEFAULT_TAG_MSG_SERVER_ADMIN_PORT);
		setMsgServerPassWord(DEFAULT_TAG_MSG_SERVER_PASSWORD);
		setMsgServerUseSSL(DEFAULT_TAG_MSG_SERVER_USESSL);
		setJndiServerHost(DEFAULT_TAG_JNDI_SERVER_HOST);
		setJndiServerPort(DEFAULT_TAG_JNDI_SERVER_PORT);
	}

	public void setMsgServerPort(String jms_server_port) {
		m_messageServerPort = jms_server_port;
	}

	public void setJndiServerHost(String jndi_server_host) {
		m_jndiServerHost = jndi_server_host;
	}

	public void setJndiServerPort(String jndi_server_port) {
		m_jndiServerPort = jndi_server_port;
	}

	/**
	 * Precondition: m_umObject is non-null. Each property is read in its own try block, so a
	 * failure on one does not stop the rest. A property that is present is used exactly as stored,
	 * even when empty; only a null property falls back to its default, unlike SyncManPreferences,
	 * which also treats an empty value as unset. On an exception the field keeps its current
	 * value, and errors with code 6 are not logged.
	 */
	public void loadProperties() {
		try {
			// For example, the key here is SYNCMAN_TAG_MSG_SERVER_HOST.
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_MSG_SERVER_HOST);
			if (tmp != null) {
				m_msgServerHost = tmp.getValue().toString();
			} else {
				setMsgServerHost(DEFAULT_TAG_MSG_SERVER_HOST);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		try {
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_MSG_SERVER_ADMIN_PORT);
			if (tmp != null) {
				m_msgServerAdminPort = tmp.getValue().toString();
			} else {
				setMsgAdminServerPort(DEFAULT_TAG_MSG_SERVER_ADMIN_PORT);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		try {
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_JMS_SERVER_PORT);
			if (tmp != null) {
				m_messageServerPort = tmp.getValue().toString();
			} else {
				setMsgServerPort(DEFAULT_TAG_JMS_SERVER_PORT);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		try {
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_MSG_SERVER_PASSWORD);
			if (tmp != null) {
				m_msgServerPassWord = tmp.getValue().toString();
			} else {
				setMsgServerPassWord(DEFAULT_TAG_MSG_SERVER_PASSWORD);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		try {
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_MSG_SERVER_USESSL);
			if (tmp != null) {
				m_msgServerUseSSL = tmp.getValue().toString();
			} else {
				setMsgServerUseSSL(DEFAULT_TAG_MSG_SERVER_USESSL);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}

		try {
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_JNDI_SERVER_HOST);
			if (tmp != null) {
				m_jndiServerHost = tmp.getValue().toString();
			} else {
				setJndiServerHost(DEFAULT_TAG_JNDI_SERVER_HOST);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		try {
			UM_Object tmp = m_umObject.getProperty(SYNCMAN + "_" + TAG_JNDI_SERVER_PORT);
			if (tmp != null) {
				m_jndiServerPort = tmp.getValue().toString();
			} else {
				setJndiServerPort(DEFAULT_TAG_JNDI_SERVER_PORT);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes all seven fields under the same keys loadProperties reads, and m_umObject must be
	 * non-null. If a setProperty call throws, the exception propagates, and any properties after
	 * it in this sequence are not written.
	 */
	public void saveProperties() throws UM_Exception {
		m_umObject.setProperty(SYNCMAN + "_" + TAG_MSG_SERVER_HOST, m_msgServerHost);
		m_umObject.setProperty(SYNCMAN + "_" + TAG_MSG_SERVER_ADMIN_PORT, m_msgServerAdminPort);
		m_umObject.setProperty(SYNCMAN + "_" + TAG_JMS_SERVER_PORT, m_messageServerPort);
		m_umObject.setProperty(SYNCMAN + "_" + TAG_JNDI_SERVER_HOST, m_jndiServerHost);
		m_umObject.setProperty(SYNCMAN + "_" + TAG_JNDI_SERVER_PORT, m_jndiServerPort);
		m_umObject.setProperty(SYNCMAN + "_" + TAG_MSG_SERVER_PASSWORD, m_msgServerPassWord);
		m_umObject.setProperty(SYNCMAN + "_" + TAG_MSG_SERVER_USESSL, m_msgServerUseSSL);
	}

	public String getMsgServerHost() {
		return m_msgServerHost;
	}

	public void setMsgServerHost(String serverHost) {
		m_msgServerHost = serverHost;
	}

	public String getMsgServerPassWord() {
		return m_msgServerPassWord;
	}

	public void setMsgServerPassWord(String serverPassWord) {
		m_msgServerPassWord = serverPassWord;
	}

	public String getMsgServerAdminPort() {
		return m_msgServerAdminPort;
	}

	/**
	 * Despite the name order differing from getMsgServerAdminPort, this sets the same field,
	 * m_msgServerAdminPort.
	 */
	public void setMsgAdminServerPort(String serverPort) {
		m_msgServerAdminPort = serverPort;
	}

	public String getJndiServerHost() {
		return m_jndiServerHost;
	}

	public String getJndiServerPort() {
		return m_jndiServerPort;
	}

	public String getMsgServerPort() {
		return m_messageServerPort;
	}

	public String getMsgServerUseSSL() {
		return m_msgServerUseSSL;
	}

	public void setMsgServerUseSSL(String useSSL) {
		m_msgServerUseSSL = useSSL;
	}

	@Override
	public String toString() {
		// With the defaults this gives "localhost:7220"; the JMS and JNDI settings are not part of
		// the string.
		return m_msgServerHost + ":" + m_msgServerAdminPort;
	}

	/**
	 * Replaces the target without reloading, so the values held in memory stay as they are until
	 * loadProperties runs. The next saveProperties writes them to the new object.
	 */
	public void setUMObject(UM_Object umObject) {
		m_umObject = umObject;
	}
}
