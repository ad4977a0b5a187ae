/*
 * Holds SyncMan's security provider class name and its jar file name, backed by a child node named
 * SYNCMAN under the connected user in the user-management store. The constructor looks up or
 * creates that node, sets both values to their defaults, and then overlays whatever is stored.
 * Values are stored under the keys SYNCMAN_SECURITY_PROVIDER and SYNCMAN_SECURITY_PROVIDER_FILE. A
 * stored value that is missing or empty falls back to its default. Setters change only memory;
 * savePreferences writes both values back to the node.
 */
package com.sap.sdb.tools.ui.syncman.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

public class SyncManPreferences {
	private static final String SYNCMAN = "SYNCMAN";
	private static final String SYNCMAN_PREF_ID = "com.sap.sdb.tools.ui.syncman.preference";
	private static String TAG_SECURITY_PROVIDER = "SECURITY_PROVIDER";
	private String m_securityProvider;
	public static String DEFAULT_SECURITY_PROVIDER = "com.sun.crypto.provider.SunJCE";
	private static String TAG_SECURITY_PROVIDER_FILE = "SECURITY_PROVIDER_FILE";
	private String m_securityProviderJar;
	private static String DEFAULT_SYNCMAN_SECURITY_PROVIDER_FILE = "jce.jar";

	/**
	 * Store node for this user's settings. It is null when no user was connected or the lookup
	 * failed; loading is then skipped, and saving must not be called.
	 */
	private UM_Object m_umPreferences;

	public SyncManPreferences() {
		if (CorePlugin.getCoreUser().getUser() != null) {
			try {
				m_umPreferences = getPreferences(CorePlugin.getCoreUser().getUser(), true);
			} catch (UM_Exception ex) {
				logError(ex);
			}
		}
		// Defaults are set first, so a missing node, a missing property, or a read that throws
		// still leaves a usable value.
		resetValues();
		loadPreferences();
	}

	private UM_Object getPreferences(UM_Object umParent, boolean create) throws UM_Exception {

		// Selects the children named SYNCMAN whose value matches SYNCMAN_PREF_ID; if there are
		// several matches, only the first is used.
		UM_Objects umObjects = umParent.getObjects(SYNCMAN, new UM_ValueFilter(SYNCMAN_PREF_ID));
		if (umObjects.getSize() > 0) {
			return umObjects.getFirstObject();
		} else if (create) {
			return umParent.addObject(SYNCMAN, new UM_Value(SYNCMAN_PREF_ID));
		}
		return null;
	}

	private void resetValues() {
		m_securityProvider = DEFAULT_SECURITY_PROVIDER;
		m_securityProviderJar = DEFAULT_SYNCMAN_SECURITY_PROVIDER_FILE;
	}

	public void setDefaultValues() {
		resetValues();
	}

	public void loadPreferences() {
		if (m_umPreferences == null) {
			return;
		}
		try {
			UM_Object tmp = m_umPreferences.getProperty(SYNCMAN + "_" + TAG_SECURITY_PROVIDER);
			// An empty stored string counts as unset, so the default replaces it.
			if (tmp != null && tmp.getValue().toString().length() > 0) {
				m_securityProvider = tmp.getValue().toString();
			} else {
				m_securityProvider = DEFAULT_SECURITY_PROVIDER;
			}
		} catch (UM_Exception ex) {
			// Errors with code 6 are skipped without logging; whether logged or not, the field
			// keeps the value it had before this call.
			if (ex.errorCode() != 6) {
				logError(ex);
			}
		}
		try {
			UM_Object tmp = m_umPreferences.getProperty(SYNCMAN + "_" + TAG_SECURITY_PROVIDER_FILE);
			if (tmp != null && tmp.getValue().toString().length() > 0) {
				m_securityProviderJar = tmp.getValue().toString();
			} else {
				m_securityProviderJar = DEFAULT_SYNCMAN_SECURITY_PROVIDER_FILE;
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				logError(ex);
			}
		}
	}

	private void logError(UM_Exception ex) {
		CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Preferences"));
		if (SyncManLog.getLogger() != null) {
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Preferences"), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Precondition: hasPreferences() is true. The keys match the ones loadPreferences reads.
	 */
	public void savePreferences() throws UM_Exception {
		m_umPreferences.setProperty(SYNCMAN + "_" + TAG_SECURITY_PROVIDER, m_securityProvider);
		m_umPreferences.setProperty(SYNCMAN + "_" + TAG_SECURITY_PROVIDER_FILE, m_securityProviderJar);
	}

	public String getSecurityProvider() {
		return m_securityProvider;
	}

	public void setSecurityProvider(String securityProvider) {
		m_securityProvider = securityProvider;
	}

	/**
	 * Rebinds the store node for the current user, creating it if needed, but does not reload the
	 * values; call loadPreferences afterwards. With no user, it resets the values and leaves the
	 * previous node in place.
	 */
	public void getPreferences() {
		try {
			UM_UserConnected currentUser = CorePlugin.getCoreUser().getUser();
			if (currentUser != null) {
				m_umPreferences = getPreferences(currentUser, true);
			} else {
				resetValues();
			}
		} catch (UM_Exception ex) {
			logError(ex);
		}
	}

	public boolean hasPreferences() {
		return m_umPreferences != null;
	}

	public void unsetPreferences() {
		m_umPreferences = null;
	}

	public String getSecurityProviderJar() {
		return m_securityProviderJar;
	}

	public void setSecurityProviderJar(String securityProviderJar) {
		m_securityProviderJar = securityProviderJar;
	}

}
