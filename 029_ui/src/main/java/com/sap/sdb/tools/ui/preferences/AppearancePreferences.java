/*
 * Gives typed access to the core user's preference store named "appearance", holding three title
 * templates and an identifier-upper-case flag. The store is looked up through CorePlugin on every
 * call instead of being kept. The constructor registers defaults for all four keys and then loads
 * stored values. Setters only change the store; save persists them when needed. Listeners are
 * registered with the core event manager under the store's ID.
 */
package com.sap.sdb.tools.ui.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.ui.util.TitleUtil;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class AppearancePreferences {

	public static final String PREF_NAME = "appearance";

	public static final String PROP_EDITOR_TITLE = "editortitle";
	public static final String PROP_EDITOR_TOOLTIP = "editortooltip";
	public static final String PROP_CURRENT_WORK_ITEM_TITLE = "currentworkitemtitle";
	
	/**
	 * Unlike the title keys, this key is private and is reached only through the boolean
	 * accessors.
	 */
	private static final String PROP_UPPERCASE = "IDENTIFIER_UPPERCASE";

	/**
	 * Identifiers default to upper case; getDefaultIdentifierUpperCase returns this same constant
	 * for the preference page's Defaults button.
	 */
	private static final boolean DEFAULT_IDENIFIER_UPPERCASE = true;
	

	public AppearancePreferences() {
		initialize();
	}

	public void addListener(ICoreEventListener listener) {
		// Registers under the store's ID, so the listener is tied to this preference store.
		// Removal passes only the listener.
		CorePlugin.getDefault().getCoreEventManager().addListener(listener, getPreferences().getID());
	}

	public void removeListener(ICoreEventListener listener) {
		CorePlugin.getDefault().getCoreEventManager().removeListener(listener);
	}

	public String getEditorTitle() {
		// The defaults for this and the other keys are registered in initialize.
		return getPreferences().getString(PROP_EDITOR_TITLE);
	}
	
	public void setEditorTitle(String title) {
		getPreferences().setValue(PROP_EDITOR_TITLE, title);
	}

	public String getEditorTooltip() {
		return getPreferences().getString(PROP_EDITOR_TOOLTIP);
	}
	
	public void setEditorTooltip(String title) {
		getPreferences().setValue(PROP_EDITOR_TOOLTIP, title);
	}

	public String getCurrentWorkItemTitle() {
		return getPreferences().getString(PROP_CURRENT_WORK_ITEM_TITLE);
	}
	
	public void setCurrentWorkItemTitle(String title) {
		getPreferences().setValue(PROP_CURRENT_WORK_ITEM_TITLE, title);
	}
	
	public boolean getIdentifierUpperCase(){
		return getPreferences().getBoolean(PROP_UPPERCASE);
	}
	
	public void setIdentifierUpperCase(boolean upperCase){
		// Changes the store only; call save to persist.
		getPreferences().setValue(PROP_UPPERCASE, upperCase);
	}
	

	public void save() {
		ICorePreferences preferences = getPreferences();
		// Skips the write when nothing changed. A UM_Exception is logged, not rethrown, so callers
		// such as AppearancePage.performOk carry on.
		if (preferences.needsSaving()) {
			try {
				preferences.save();
			} catch (UM_Exception e) {
				Logger.log(e);
			}
		}
	}

	public void setToDefault() {
		ICorePreferences preferences = getPreferences();
		// Resets the values only; nothing is persisted until save is called.
		preferences.setAllToDefault();
	}

	private ICorePreferences getPreferences() {
		// Resolved each time, so the calls always act on the store of whichever core user
		// CorePlugin currently returns.
		return CorePlugin.getCoreUser().getPreferences(PREF_NAME);
	}

	/**
	 * Defaults are registered before load. Because a load failure is only logged, the defaults are
	 * already set when load throws.
	 */
	private void initialize() {
		ICorePreferences preferences = getPreferences();
		preferences.setDefault(PROP_EDITOR_TITLE, TitleUtil.REPLACEMENT.TITLE.getReplacement());
		// Tooltip template: server placeholder, ":", database placeholder, " - ", title
		// placeholder.
		preferences.setDefault(PROP_EDITOR_TOOLTIP, TitleUtil.REPLACEMENT.SERVER.getReplacement()+":"+TitleUtil.REPLACEMENT.DATABASE.getReplacement()+ " - "+TitleUtil.REPLACEMENT.TITLE.getReplacement());
		// Same as the tooltip, with ":" and the login placeholder inserted after the database.
		preferences.setDefault(PROP_CURRENT_WORK_ITEM_TITLE, TitleUtil.REPLACEMENT.SERVER.getReplacement()+":"+TitleUtil.REPLACEMENT.DATABASE.getReplacement()+":"+TitleUtil.REPLACEMENT.LOGIN.getReplacement()+ " - "+TitleUtil.REPLACEMENT.TITLE.getReplacement());
		preferences.setDefault(PROP_UPPERCASE, DEFAULT_IDENIFIER_UPPERCASE);
		try {
			preferences.load();
		} catch (UM_Exception e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Protected, so AppearancePage in the same package can read the default.
	 */
	protected boolean getDefaultIdentifierUpperCase(){
		return DEFAULT_IDENIFIER_UPPERCASE;
	}

}
