/*
 * Holds the catalog display settings of one catalog folder and moves them between its fields and
 * the properties of a user-management connection key. These settings are a name filter, four
 * table-type switches, and the load-complete and show-only-own switches. The two-argument
 * constructor fills in defaults and then reads any stored values; saveProperties writes them back.
 * Switches are stored as "1" or "0" under keys built as "CATALOG_" plus a suffix. The filter key
 * also carries the simple class name of the folder, so each folder class keeps its own filter. The
 * reset methods delete two stored keys, so the next load falls back to the plugin preferences.
 */
package com.sap.sdb.tools.resources.catalog.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;

public class CatalogFolderProperties {

	private static final String FILTER_DEFAULT		= ""; //$NON-NLS-1$
	private static final String TABLE_TYPE_SYNONYM	= "SYNONYM"; //$NON-NLS-1$
	private static final String TABLE_TYPE_SYSTEM	= "SYSTEM"; //$NON-NLS-1$
	private static final String TABLE_TYPE_TABLE	= "TABLE"; //$NON-NLS-1$
	private static final String TABLE_TYPE_VIEW	= "VIEW"; //$NON-NLS-1$
	
	private static final String CATALOG						= "CATALOG"; //$NON-NLS-1$
	private static final String FILTER				= "FILTER"; //$NON-NLS-1$
	private static final String LOAD_COMPLETE				= "LOAD_COMPLETE"; //$NON-NLS-1$
	private static final String SHOW_ONLY_OWN				= "SHOW_ONLY_OWN"; //$NON-NLS-1$
	
	private String		m_txtFilter;
	private boolean		m_tableTable;
	private boolean		m_viewTable;
	private boolean		m_synonymTable;
	private boolean		m_systemTable;
	/**
	 * These two have no initializer in either constructor. They start as false and change only
	 * through loadProperties or the setters.
	 */
	private boolean		m_loadCompleteCatalogObjects;
	private boolean		m_showOnlyOwnCatalogObjects;

	private ICatalogFolder		m_folder;
	/**
	 * Holds every stored property this class reads or writes. The one-argument constructor sets it
	 * to null.
	 */
	private UM_Object	m_umConKey;

	/**
	 * Sets the defaults but reads nothing from storage. The load-complete and show-only-own flags
	 * therefore stay false until their setters are called.
	 */
	public CatalogFolderProperties(ICatalogFolder folder)
	{
		m_txtFilter = FILTER_DEFAULT;
		m_tableTable = true;
		m_viewTable = true;
		m_synonymTable = true;
		m_systemTable = true;
		m_umConKey = null;
		m_folder = folder;
	}

	public CatalogFolderProperties(UM_Object umConKey, ICatalogFolder folder) {
		m_txtFilter = FILTER_DEFAULT;
		m_tableTable = true;
		m_viewTable = true;
		m_synonymTable = true;
		m_systemTable = true;
		m_umConKey = umConKey;
		m_folder = folder;
		// Runs last because loadProperties reads both m_folder and m_umConKey. Any key that is
		// missing or fails to read keeps the default assigned just above.
		loadProperties();
	}

	/* loads the values from the connection key properties */
	private void loadProperties()
	{
		String			tmpName;
		UM_Object		tmp;
		UM_Exception	ex;

		// The table-type switches are read only for ITables folders. Other folders keep the
		// constructor value of true.
		if (m_folder instanceof ITables) {
			try {
				// The key is "CATALOG_TABLE". A stored "1", in any case, gives true; "0" or any
				// other text gives false. A missing property gives getTableTableDefault().
				tmp = m_umConKey.getProperty(CATALOG + "_" + TABLE_TYPE_TABLE); //$NON-NLS-1$
				if (tmp != null)
					m_tableTable = tmp.getValue().toString().equalsIgnoreCase("1"); //$NON-NLS-1$
				else
					m_tableTable = getTableTableDefault();
			} catch (UM_Exception ex1) {
				ex = ex1;
				// ignore this error
				if (ex.errorCode() != 6) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
				}
			}
			try {
				tmp = m_umConKey.getProperty(CATALOG + "_" + TABLE_TYPE_VIEW); //$NON-NLS-1$
				if (tmp != null)
					m_viewTable = tmp.getValue().toString().equalsIgnoreCase("1"); //$NON-NLS-1$
				else
					m_viewTable = getViewTableDefault();
			} catch (UM_Exception e) {
				ex = e;
				// ignore this error
				if (ex.errorCode() != 6) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
				}
			}
			try {
				tmp = m_umConKey.getProperty(CATALOG + "_" + TABLE_TYPE_SYNONYM); //$NON-NLS-1$
				if (tmp != null)
					m_synonymTable = tmp.getValue().toString().equalsIgnoreCase("1"); //$NON-NLS-1$
				else
					m_synonymTable = getSynonymTableDefault();
			} catch (UM_Exception e) {
				ex = e;
				// ignore this error
				if (ex.errorCode() != 6) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
				}
			}
			try {
				tmp = m_umConKey.getProperty(CATALOG + "_" + TABLE_TYPE_SYSTEM); //$NON-NLS-1$
				if (tmp != null)
					m_systemTable = tmp.getValue().toString().equalsIgnoreCase("1"); //$NON-NLS-1$
				else
					m_systemTable = getSystemTableDefault();
			} catch (UM_Exception e) {
				ex = e;
				// ignore this error
				if (ex.errorCode() != 6) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
				}
			}
		}

		try {
			tmp = m_umConKey.getProperty(CATALOG + "_" + LOAD_COMPLETE); //$NON-NLS-1$
			if (tmp != null)
				m_loadCompleteCatalogObjects = tmp.getValue().toString().equalsIgnoreCase("1"); //$NON-NLS-1$
			else
				m_loadCompleteCatalogObjects = CatalogResourcesPlugin.getPreferences().getLoadCompleteCatalogObjects();
		} catch (UM_Exception e) {
			ex = e;
			// ignore this error
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		
		try {
			tmp = m_umConKey.getProperty(CATALOG + "_" + SHOW_ONLY_OWN); //$NON-NLS-1$
			if (tmp != null)
				m_showOnlyOwnCatalogObjects= tmp.getValue().toString().equalsIgnoreCase("1"); //$NON-NLS-1$
			else
				m_showOnlyOwnCatalogObjects = CatalogResourcesPlugin.getPreferences().getShowOnlyOwnCatalogObjects();
		} catch (UM_Exception e) {
			ex = e;
			// ignore this error
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
		
		try {
			tmpName = m_folder.getClass().getName();
			// This keeps the text after the last dot. For example, "a.b.Tables" becomes "Tables",
			// so the key is "CATALOG_FILTER_Tables". A name without a dot gives lastIndexOf -1 and
			// stays whole.
			tmpName = tmpName.substring(tmpName.lastIndexOf(".") + 1, tmpName.length()); //$NON-NLS-1$
			tmp = m_umConKey.getProperty(CATALOG + "_" + FILTER + "_" + tmpName);
			if (tmp != null)
				m_txtFilter = tmp.getValue().toString();
			else
				m_txtFilter = getFilterDefault();
		} catch (UM_Exception ex1) {
			ex = ex1;
			// ignore this error
			if (ex.errorCode() != 6) {
				CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
				CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Unlike loading, a failed write is not caught here. The first UM_Exception stops the later
	 * writes and goes to the caller.
	 */
	public void saveProperties(boolean overWritePreferencePageValues) throws UM_Exception
	{
		String tmp;
		String			tmpName;
		
		if (m_folder instanceof ITables) {
			tmp = (m_tableTable) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			m_umConKey.setProperty(CATALOG + "_" + TABLE_TYPE_TABLE, tmp ); //$NON-NLS-1$
			tmp = (m_viewTable) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			m_umConKey.setProperty(CATALOG + "_" + TABLE_TYPE_VIEW, tmp ); //$NON-NLS-1$
			tmp = (m_synonymTable) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			m_umConKey.setProperty(CATALOG + "_" + TABLE_TYPE_SYNONYM, tmp ); //$NON-NLS-1$
			tmp = (m_systemTable) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			m_umConKey.setProperty(CATALOG + "_" + TABLE_TYPE_SYSTEM, tmp ); //$NON-NLS-1$
		}
		
		// When the flag is false, the stored load-complete and show-only-own keys are left
		// unchanged. Any key that is absent keeps following the plugin preferences.
		if (overWritePreferencePageValues) {
			tmp = (m_loadCompleteCatalogObjects) ? "1" : "0";  //$NON-NLS-1$ //$NON-NLS-2$
			m_umConKey.setProperty(CATALOG + "_" + LOAD_COMPLETE, tmp ); //$NON-NLS-1$
			tmp = (m_showOnlyOwnCatalogObjects) ? "1" : "0";  //$NON-NLS-1$ //$NON-NLS-2$
			m_umConKey.setProperty(CATALOG + "_" + SHOW_ONLY_OWN, tmp ); //$NON-NLS-1$
		}
		// The filter is written every time, under the same per-class key that loadProperties
		// builds.
		tmpName = m_folder.getClass().getName();
		tmpName = tmpName.substring(tmpName.lastIndexOf(".") + 1, tmpName.length()); //$NON-NLS-1$
		m_umConKey.setProperty(CATALOG + "_" + FILTER + "_" + tmpName, m_txtFilter ); //$NON-NLS-1$
	}

	/* returns the m_synonymTable of this table catalog folder */
	public boolean getSynonymTable() {
		return m_synonymTable;
	}

	public void setSynonymTable(boolean table) {
		m_synonymTable = table;
	}

	/* returns the m_systemTable of this table catalog folder */
	public boolean getSystemTable() {
		return m_systemTable;
	}

	public void setSystemTable(boolean table) {
		m_systemTable = table;
	}

	/* returns the m_tableTable of this table catalog folder */
	public boolean getTableTable() {
		return m_tableTable;
	}

	/* sets the m_tableTable of this table catalog folder */
	public void setTableTable(boolean table) {
		m_tableTable = table;
	}

	/* returns the m_txtFilter of this table catalog folder */
	public String getFilter() {
		return m_txtFilter;
	}

	/* sets the m_txtFilter of this table catalog folder */
	public void setFilter(String filter) {
		m_txtFilter = filter;
	}

	/* returns the m_viewTable of this table catalog folder */
	public boolean getViewTable() {
		return m_viewTable;
	}

	/* sets the m_viewTable of this table catalog folder */
	public void setViewTable(boolean table) {
		m_viewTable = table;
	}

	/* returns the default filter for this folder */
	public String getFilterDefault() {
		return FILTER_DEFAULT;
	}

	/* returns the default table type TABLE */
	public boolean getTableTableDefault() {
		return true;
	}

	/* returns the default table type VIEW */
	public boolean getViewTableDefault() {
		return true;
	}

	/* returns the default table type SYNONYM */
	public boolean getSynonymTableDefault() {
		return true;
	}

	/* returns the default table type SYSTEM */
	public boolean getSystemTableDefault() {
		return true;
	}

	public void setLoadCompleteCatalogObjects(boolean loadCompleteCatalogObjects) {
		m_loadCompleteCatalogObjects = loadCompleteCatalogObjects;
	}

	public boolean getLoadCompleteCatalogObjects() {
		return m_loadCompleteCatalogObjects;
	}

	public void setShowOnlyOwnCatalogObjects(boolean showOnlyOwnCatalogObjects) {
		m_showOnlyOwnCatalogObjects = showOnlyOwnCatalogObjects;
	}

	public boolean getShowOnlyOwnCatalogObjects() {
		return m_showOnlyOwnCatalogObjects;
	}

	/**
	 * Deletes the stored key but leaves m_showOnlyOwnCatalogObjects as it is. The preference value
	 * applies only after the next load.
	 */
	public void resetShowOnlyOwnCatalogObjects() {
		try {
			UM_Object tmp = m_umConKey.getProperty(CATALOG + "_" + SHOW_ONLY_OWN); //$NON-NLS-1$
			if (tmp != null)
				tmp.delete();
			} catch (UM_Exception e) {
				UM_Exception ex = e;
				// ignore this error
				if (ex.errorCode() != 6) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
				} 
			}
	}

	public void resetLoadCompleteCatalogObjects() {
		try {
			// Works like resetShowOnlyOwnCatalogObjects, but for the load-complete key, with the
			// same handling of error code 6.
			UM_Object tmp = m_umConKey.getProperty(CATALOG + "_" + LOAD_COMPLETE); //$NON-NLS-1$
			if (tmp != null)
				tmp.delete();
			} catch (UM_Exception e) {
				UM_Exception ex = e;
				// ignore this error
				if (ex.errorCode() != 6) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property")); //$NON-NLS-1$
					CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex); //$NON-NLS-1$
				} 
			}
	}

}
