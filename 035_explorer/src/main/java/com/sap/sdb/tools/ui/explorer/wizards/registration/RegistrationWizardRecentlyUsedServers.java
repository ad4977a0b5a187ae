/*
 * Keeps the list of recently used server names in the core user's "recentlyusedservers" preference
 * store under a single multi-value key. The store is loaded once, when the object is constructed.
 * Callers read or replace the list, then call save to persist it. Load and save failures are only
 * logged, so the list may simply come back empty.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class RegistrationWizardRecentlyUsedServers {

	private static final String PROP_SERVER = "recentlyusedserver";
	
	private static final String PREF_NAME = "recentlyusedservers";
	
	public RegistrationWizardRecentlyUsedServers() {
		initialize();		
	}

	public String[] getServerNames() {
		// A missing entry is turned into an empty array, so callers such as a table content
		// provider never get null.
		String[] result = getPreferences().getStrings(PROP_SERVER);
		if(result == null) {
			result = new String[0];
		}
		return result;
	}
	
	public void setServerNames(String[] serverNames) {
		getPreferences().setValues(PROP_SERVER, serverNames);
	}
	
	public void save() {
		ICorePreferences prefs = getPreferences();
		// The store is written only when it reports unsaved changes; calling save with no changes
		// does nothing.
		if(prefs.needsSaving()) {
			try {
				prefs.save();
			} catch (UM_Exception e) {
				Logger.log(e);
			}
		}		
	}
	
	private ICorePreferences getPreferences() {
		return CorePlugin.getCoreUser().getPreferences(PREF_NAME);		
	}
	
	private void initialize() {
		ICorePreferences prefs = getPreferences();
		try {
			prefs.load();
		} catch (UM_Exception e) {
			Logger.log(e);
		}
	}
}
