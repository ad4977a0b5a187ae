package com.sap.sdb.tools.resources.catalog.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

/**
 * Holds three boolean catalog options. They are kept as "1"/"0" properties on a user manager
 * object under CATALOG, filtered by CATALOG_PREF_ID.
 */
public class CatalogPreferences {
	private static final String CATALOG_PREF_ID = "com.sap.sdb.tools.resources.catalog.preference";
	
	private static final String CATALOG = "CATALOG";
	
	private static final String TAG_LOAD_COMPLETE = "LOAD_COMPLETE";
	private boolean m_loadCompleteCatalogObjects;
	private static final boolean DEFAULT_LOAD_COMPLETE = false;
	
	private static final String TAG_SHOW_ONLY_OWN = "SHOW_ONLY_OWN";
	private boolean m_showOnlyOwnCatalogObjects;
	private static final boolean DEFAULT_SHOW_ONLY_OWN = true;
	
	private static final String TAG_SORTED_BY_SCHEMAS = "SORTED_BY_SCHEMAS";
	private boolean m_showCatalogSortedBySchemas;
	private static final boolean DEFAULT_SORTED_BY_SCHEMAS = true;
	
	// gets Catalog Preference Object from User Manager
	private UM_Object m_umPreferences;
	
	/**
	 * Finds or creates the current user's object. Values are always reset to defaults before
	 * loading, so a missing object or property leaves the defaults.
	 */
	public CatalogPreferences() {
		if (CorePlugin.getCoreUser().getUser() != null) {
			try {
				m_umPreferences = getPreferences(CorePlugin.getCoreUser().getUser(), true);
			} catch (UM_Exception ex) {
				logConsoleError(Resources.getString("ErrorText_UM_Preferences"));
				if (CatalogLog.getLogger() != null) {
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Preferences"), ex);
				}
			}
		}
		resetValues();
		loadPreferences();
	}
	
	private void resetValues() {
		setLoadCompleteCatalogObjects(DEFAULT_LOAD_COMPLETE);
		setShowOnlyOwnCatalogObjects(DEFAULT_SHOW_ONLY_OWN);
		setShowCatalogSortedBySchemas(DEFAULT_SORTED_BY_SCHEMAS);
	}
	
	public void setDefaultValues() {
		resetValues();	
	}

	/**
	 * If several objects match, only the first is used. With create false, a missing object gives
	 * null.
	 */
	private UM_Object getPreferences(UM_Object umParent, boolean create) throws UM_Exception {
		UM_Objects umObjects;
		
		umObjects = umParent.getObjects(CATALOG, new UM_ValueFilter(CATALOG_PREF_ID));
		if (umObjects.getSize() > 0) {
			return umObjects.getFirstObject();
		} else {
			if (create) {
				return umParent.addObject(CATALOG, new UM_Value(CATALOG_PREF_ID));
			} else {
				return null;
			}
		}
	}
	
	
	/**
	 * get values from User Manager
	 */
	public void loadPreferences() {
		// Without an object, the current field values are kept.
		if (m_umPreferences == null) {
			return;
		}
		
		UM_Object tmp;
		
		try {
			tmp = m_umPreferences.getProperty("CATALOG_LOAD_COMPLETE");
			if (tmp != null) {
				// Only "1" reads as true. Any other stored value, for example "true", reads as
				// false.
				m_loadCompleteCatalogObjects = tmp.getValue().toString().equalsIgnoreCase("1");
			}
			else {
				setLoadCompleteCatalogObjects(DEFAULT_LOAD_COMPLETE);
			}
		} catch (UM_Exception ex) {
			// Error code 6 is not logged. Each property is read in its own try, so one failure
			// does not stop the others.
			if (ex.errorCode() != 6) {
				logError(ex);
			}
		}
		try {
			tmp = m_umPreferences.getProperty("CATALOG_SHOW_ONLY_OWN");
			if (tmp != null) {
				m_showOnlyOwnCatalogObjects = tmp.getValue().toString().equalsIgnoreCase("1");
			}
			else {
				setShowOnlyOwnCatalogObjects(DEFAULT_SHOW_ONLY_OWN);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				logError(ex);
			}
		}
		try {
			tmp = m_umPreferences.getProperty("CATALOG_SORTED_BY_SCHEMAS");
			if (tmp != null) {
				m_showCatalogSortedBySchemas = tmp.getValue().toString().equalsIgnoreCase("1");
			}
			else {
				setShowCatalogSortedBySchemas(DEFAULT_SORTED_BY_SCHEMAS);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) {
				logError(ex);
			}
		}
	}
	
	private void logError(UM_Exception ex) {
		logConsoleError(Resources.getString("ErrorText_UM_Property"));
		if (CatalogResourcesPlugin.getLogger() != null) {
			CatalogResourcesPlugin.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex);
		}
	}
	
	/**
	 * save values to User Manager
	 * @throws UM_Exception
	 */
	public void savePreferences() throws UM_Exception {
		// Without an object, nothing is saved. The values are written as "1"/"0" to match
		// loadPreferences.
		if (m_umPreferences == null) {
			return;
		}
		String tmp;
		
		tmp = (m_loadCompleteCatalogObjects) ? "1" : "0";
		m_umPreferences.setProperty("CATALOG_LOAD_COMPLETE", tmp);
		tmp = (m_showOnlyOwnCatalogObjects) ? "1" : "0";
		m_umPreferences.setProperty("CATALOG_SHOW_ONLY_OWN", tmp);
		tmp = (m_showCatalogSortedBySchemas) ? "1" : "0";
		m_umPreferences.setProperty("CATALOG_SORTED_BY_SCHEMAS", tmp);
	}
	
	/**
	 * Does not reload the values, so the caller must call loadPreferences. With no user, the
	 * defaults are restored and m_umPreferences is left as it was.
	 */
	public void getPreferences() {
		// get from UM the saved preferences of active user
		try {
			UM_UserConnected user = CorePlugin.getCoreUser().getUser();
			if (user != null) {
				m_umPreferences = getPreferences(user, true);
			} else {
				resetValues();
			}
		} catch (UM_Exception ex) {
			logConsoleError(Resources.getString("ErrorText_UM_Preferences"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Preferences"), ex);
		}
	}
	
	/**
	 * Checks whether user manager holds preferences for given active user
	 * 
	 * @return true if user manager holds a preferences object
	 */	
	public boolean hasPreferences() {
		return m_umPreferences != null;
	}
	
	/**
     * Reset the associated user manager preferences object
     * 
     */
	public void unsetPreferences() {
		// Afterwards, loadPreferences and savePreferences do nothing until getPreferences runs
		// again.
		m_umPreferences = null;
	}

	/**
	 * Sets whether the catalog is completely loaded from database ("SELECT * FROM TABLE")
	 */
	public void setLoadCompleteCatalogObjects(boolean loadCompleteCatalogObjects) {
		m_loadCompleteCatalogObjects = loadCompleteCatalogObjects;
	}

	/**
	 * @return Returns true if this preference is set this catalog completely loaded from database ("SELECT * FROM TABLE")
	 */
	public boolean getLoadCompleteCatalogObjects() {
		return m_loadCompleteCatalogObjects;
	}
	
	/**
	 * Sets whether the catalog is sorted by the schemas
	 */
	public void setShowCatalogSortedBySchemas(boolean showCatalogSortedBySchemas) {
		m_showCatalogSortedBySchemas = showCatalogSortedBySchemas;
	}	
	
	/**
	 * @return Returns true if this preference is set this catalog sorted by the schemas
	 */
	public boolean getShowCatalogSortedBySchemas() {
		return m_showCatalogSortedBySchemas;
	}
	
	/**
	 * Sets whether the catalog shows only own catalog objects
	 */
	public void setShowOnlyOwnCatalogObjects(boolean showOnlyOwnCatalogObjects) {
		m_showOnlyOwnCatalogObjects = showOnlyOwnCatalogObjects;
	}
	
	/**
	 * @return Returns true if this preference is set this catalog shows only own catalog objects
	 */
	public boolean getShowOnlyOwnCatalogObjects() {
		return m_showOnlyOwnCatalogObjects;
	}
    
	/**
	 * Writes error into console with error icon
	 * @param text 
	 */
	public void logConsoleError(String text) {
		CorePlugin.logConsoleError(text);
	}
	
	/**
	 * Writes error into console without icon
	 * @param text
	 */
	public void logConsole(String text) {
		CorePlugin.logConsole(text);
	}
}
