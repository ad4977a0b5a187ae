/*
 * Stores tree view state for one view: a link-to-editor flag and string lists of expanded and
 * selected elements. The state lives in a core-user preferences node named after the view ID. The
 * constructor sets link-to-editor's default to true and loads the node. Each getter and setter
 * then fetches the node afresh from the core user. save writes only when the node reports pending
 * changes. Failures while loading, saving or checking existence are logged and never reach the
 * caller.
 */
package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class TreeViewPreferences {
    private static final String PREF_NAME       = "treeviewstate";         //$NON-NLS-1$
    private static final String PROP_LINK_TO_EDITOR = "linktoeditor";      //$NON-NLS-1$
    private static final String PROP_EXPANDED   = "expanded";              //$NON-NLS-1$
    private static final String PROP_SELECTED   = "selected";              //$NON-NLS-1$

    /**
     * Prefix of the node name; for example, view ID "a.b" gives the node "a.b.treeviewstate".
     */
    private String viewID;

    public TreeViewPreferences(String viewID) {
        this.viewID = viewID;
        // The default is set before loading, so getLinkToEditor returns true while nothing has
        // been stored.
        initialize();
    }

    public boolean getLinkToEditor() {
        return getPreferences().getBoolean(PROP_LINK_TO_EDITOR);
    }

    public void setLinkToEditor(boolean enabled) {
        getPreferences().setValue(PROP_LINK_TO_EDITOR, enabled);
    }

    public String[] getExpanded() {
        String[] result = getPreferences().getStrings(PROP_EXPANDED);
        // A missing value becomes an empty array, so callers can iterate without a null check.
        if (result == null) {
            result = new String[0];
        }
        return result;
    }

    public void setExpanded(String[] expanded) {
        getPreferences().setValues(PROP_EXPANDED, expanded);
    }

    public String[] getSelected() {
        String[] result = getPreferences().getStrings(PROP_SELECTED);
        if (result == null) {
            result = new String[0];
        }
        return result;
    }

    public void setSelected(String[] selected) {
        getPreferences().setValues(PROP_SELECTED, selected);
    }

    public boolean exists() {
        try {
            // If the existence check throws, the error is logged and false is returned.
            return getPreferences().exists();
        } catch (UM_Exception e) {
            Logger.log(e);
        }
        return false;
    }

    public void save() {
        ICorePreferences preferences = getPreferences();
        // When nothing has changed, no write is attempted.
        if ( preferences.needsSaving()) {
            try {
                preferences.save();
            } catch (UM_Exception e) {
                Logger.log (e);
            }
        }
    }

    public void setToDefault() {
        ICorePreferences preferences = getPreferences();
        preferences.setAllToDefault();
    }

    /**
     * The node is not cached here; every access asks the core user for it by its composed name.
     */
    private ICorePreferences getPreferences() {
        return CorePlugin.getCoreUser().getPreferences(viewID + "." + PREF_NAME); //$NON-NLS-1$
    }

    private void initialize() {
        ICorePreferences preferences = getPreferences();
        preferences.setDefault(PROP_LINK_TO_EDITOR, true);
        try {
            preferences.load();
        } catch (UM_Exception e) {
            Logger.log(e);
        }
    }
}
