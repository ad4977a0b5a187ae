package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Wrapper to ICorePreferences for preferences of the Explorer Easy View.
 */
public class ExplorerEasyViewPreferences {
	/** Suffix added to view id. Name of the preferences node. */
	private static final String PREF_NAME = "explorereasyview";

	/** Preference property: myrepositorybarweight. */
	private static final String PROP_MYREPOSITORY_BAR_WEIGHT = "myrepositorybarweight";
	/** Preference property: mycurrentworkbarweight. */
	private static final String PROP_MYCURRENTWORK_BAR_WEIGHT = "mycurrentworkbarweight";
	/** Preference property: subtreebarweight. */
	private static final String PROP_SUBTREE_BAR_WEIGHT = "subtreebarweight";
	/** Preference property: linktoeditor. */
	private static final String PROP_LINK_TO_EDITOR = "linktoeditor";
	/** Preference property: subtreeroot. */
	private static final String PROP_SUBTREE_ROOT = "subtreeroot";
	/** Preference property: subtreeexpanded. */
	private static final String PROP_SUBTREE_EXPANDED = "subtreeexpanded";
	/** Preference property: subtreeselected. */
	private static final String PROP_SUBTREE_SELECTED = "subtreeselected";
	/** Preference property: showrepositorybar. */
	private static final String PROP_SHOW_MYREPOSITORY_BAR = "showrepositorybar";
	/** Preference property: showcurrentworkbar. */
	private static final String PROP_SHOW_MYCURRENTWORK_BAR = "showcurrentworkbar";

	/** View ID. */
	private String viewID;

	/**
	 * Constructor.
	 * 
	 * @param viewID view ID
	 */
	public ExplorerEasyViewPreferences(String viewID) {
		this.viewID = viewID;
		// Defaults must be registered before anything reads these preferences, so this runs in the
		// constructor.
		initialize();
	}

	/**
	 * Get weight of My Repository bar.
	 * 
	 * @return weight
	 */
	public int getMyRepositoryBarWeight() {
		return getPreferences().getInt(PROP_MYREPOSITORY_BAR_WEIGHT);
	}

	/**
	 * Set weight of My Repository bar.
	 * 
	 * @param weight weight
	 */
	public void setMyRepositoryBarWeight(int weight) {
		getPreferences().setValue(PROP_MYREPOSITORY_BAR_WEIGHT, weight);
	}

	/**
	 * Get weight of My Current Work bar.
	 * 
	 * @return weight
	 */
	public int getMyCurentWorkBarWeight() {
		return getPreferences().getInt(PROP_MYCURRENTWORK_BAR_WEIGHT);
	}

	/**
	 * Set weight of My Current Work bar.
	 * 
	 * @param weight weight
	 */
	public void setMyCurentWorkBarWeight(int weight) {
		getPreferences().setValue(PROP_MYCURRENTWORK_BAR_WEIGHT, weight);
	}

	/**
	 * Get weight of sub tree bar.
	 * 
	 * @return weight
	 */
	public int getSubTreeBarWeight() {
		return getPreferences().getInt(PROP_SUBTREE_BAR_WEIGHT);
	}

	/**
	 * Set weight of sub tree bar.
	 * 
	 * @param weight weight
	 */
	public void setSubTreeBarWeight(int weight) {
		getPreferences().setValue(PROP_SUBTREE_BAR_WEIGHT, weight);
	}

	/**
	 * Is linking to editor enabled.
	 * 
	 * @return true, if linking to editor is set
	 */
	public boolean getLinkToEditor() {
		return getPreferences().getBoolean(PROP_LINK_TO_EDITOR);
	}

	/**
	 * Set linking to editor.
	 * 
	 * @param enabled true, if linking to editor is enabled.
	 */
	public void setLinkToEditor(boolean enabled) {
		getPreferences().setValue(PROP_LINK_TO_EDITOR, enabled);
	}

	/**
	 * Get sub tree root.
	 * 
	 * @return root path of sub tree
	 */
	public String getSubTreeRoot() {
		return getPreferences().getString(PROP_SUBTREE_ROOT);
	}

	/**
	 * Set sub tree root.
	 * 
	 * @param path the root path of sub tree
	 */
	public void setSubTreeRoot(String path) {
		getPreferences().setValue(PROP_SUBTREE_ROOT, path);
	}

	/**
	 * Get expand path of sub tree.
	 * 
	 * @return array of sub tree paths, all expanded
	 */
	public String[] getSubTreeExpanded() {
		// A null from the store is mapped to an empty array, so callers can iterate without a null
		// check.
		String[] result = getPreferences().getStrings(PROP_SUBTREE_EXPANDED);
		if (result == null) {
			result = new String[0];
		}
		return result;
	}

	/**
	 * Set expanded paths.
	 * 
	 * @param expanded array of sub tree paths, all expanded
	 */
	public void setSubTreeExpanded(String[] expanded) {
		getPreferences().setValues(PROP_SUBTREE_EXPANDED, expanded);
	}

	/**
	 * Get currently selected sub tree paths.
	 * 
	 * @return selected paths
	 */
	public String[] getSubTreeSelected() {
		String[] result = getPreferences().getStrings(PROP_SUBTREE_SELECTED);
		if (result == null) {
			result = new String[0];
		}
		return result;
	}

	/**
	 * Set selected paths.
	 * 
	 * @param selected paths of currently selected element
	 */
	public void setSubTreeSelected(String[] selected) {
		getPreferences().setValues(PROP_SUBTREE_SELECTED, selected);
	}

	/**
	 * Return if repository bar is shown.
	 * 
	 * @return true if repository bar is shown
	 */
	public boolean isShowMyRepositoryBar() {
		return getPreferences().getBoolean(PROP_SHOW_MYREPOSITORY_BAR);
	}

	/**
	 * This returns the registered default, not the current value. It is true, as set in
	 * initialize.
	 */
	public boolean defaultShowMyRepositoryBar() {
		return getPreferences().getDefaultBoolean(PROP_SHOW_MYREPOSITORY_BAR);
	}

	/**
	 * Set repository bar shown.
	 * 
	 * @param show <code>true</code> if repository bar is shown
	 */
	public void setShowMyRepositoryBar(boolean show) {
		getPreferences().setValue(PROP_SHOW_MYREPOSITORY_BAR, show);
	}

	/**
	 * Return if current work bar is shown.
	 * 
	 * @return true if current work bar is shown
	 */
	public boolean isShowMyCurentWorkBar() {
		return getPreferences().getBoolean(PROP_SHOW_MYCURRENTWORK_BAR);
	}

	/**
	 * This returns the registered default, not the current value. It is false, as set in
	 * initialize.
	 */
	public boolean defaultShowMyCurentWorkBar() {
		return getPreferences().getDefaultBoolean(PROP_SHOW_MYCURRENTWORK_BAR);
	}

	/**
	 * Set current work bar shown.
	 * 
	 * @param show <code>true</code> if current work bar is shown
	 */
	public void setShowMyCurentWorkBar(boolean show) {
		getPreferences().setValue(PROP_SHOW_MYCURRENTWORK_BAR, show);
	}

	/**
	 * Check if preferences exist.
	 * 
	 * @return true, if preferences storage already exists
	 */
	public boolean exists() {
		// If the check fails, the error is logged and the storage counts as not existing.
		try {
			return getPreferences().exists();
		} catch (UM_Exception e) {
			Logger.log(e);
			return false;
		}
	}

	/**
	 * Save preferences. if modified.
	 */
	public void save() {
		ICorePreferences preferences = getPreferences();
		// The store is written only when something changed. A save error is logged and not
		// rethrown, so the caller gets no signal that it failed.
		if (preferences.needsSaving()) {
			try {
				preferences.save();
			} catch (UM_Exception e) {
				Logger.log(e);
			}
		}

	}

	/**
	 * Set preferences to default settings.
	 */
	public void setToDefault() {
		ICorePreferences preferences = getPreferences();
		preferences.setAllToDefault();
	}

	/**
	 * Get preferences.
	 * 
	 * @return preferences
	 */
	private ICorePreferences getPreferences() {
		// Each view id gets its own node. For example, view id "a.b" uses node
		// "a.b.explorereasyview". The node is looked up on the current core user at every call.
		return CorePlugin.getCoreUser().getPreferences(viewID + "." + PREF_NAME);
	}

	/**
	 * Initialize the preferences. Set default values, then load stored values.
	 */
	private void initialize() {
		// Defaults are set before load, so stored values override them and missing keys fall back
		// to them. With these defaults the sub tree weight (400) is four times each of the other
		// two (100).
		ICorePreferences preferences = getPreferences();
		preferences.setDefault(PROP_LINK_TO_EDITOR, false);
		preferences.setDefault(PROP_MYREPOSITORY_BAR_WEIGHT, 100);
		preferences.setDefault(PROP_MYCURRENTWORK_BAR_WEIGHT, 100);
		preferences.setDefault(PROP_SUBTREE_BAR_WEIGHT, 400);
		preferences.setDefault(PROP_SHOW_MYREPOSITORY_BAR, true);
		preferences.setDefault(PROP_SHOW_MYCURRENTWORK_BAR, false);

		// load stored data if preferences have already been stored
		try {
			// If loading fails, the error is logged and the view keeps running on the defaults set
			// above.
			preferences.load();
		} catch (UM_Exception e) {
			Logger.log(e);
		}
	}
}
