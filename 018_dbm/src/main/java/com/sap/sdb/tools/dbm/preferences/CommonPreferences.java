package com.sap.sdb.tools.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Encapsulates all common preferences for the dbm part.
 */
public class CommonPreferences {

    private static final String PREF_NAME = "commondbm";

    private static final String PROP_EXPANDED_HEADER = "expandedheader";

    /**
     * Constructor.
     */
    public CommonPreferences() {
        initialize();
    }

    /**
     * @return Whether the header part is expanded.
     */
    public boolean getExpandedHeader() {
        return getPreferences().getBoolean(PROP_EXPANDED_HEADER);
    }

    /**
     * @param expanded Whether the header part is expanded.
     */
    public void setExpandedHeader(final boolean expanded) {
        getPreferences().setValue(PROP_EXPANDED_HEADER, expanded);
    }

    /**
     * Does the preferences of this type already exists.
     * @return true if the preferences exist, false otherwise or on error.
     */
    public boolean exists() {
        // Any UM_Exception is logged and reported as false, so callers cannot tell "absent" from
        // "error".
        try {
            return getPreferences().exists();
        } catch (final UM_Exception e) {
            Logger.log(e);
        }
        return false;
    }

    /**
     * Saves the common settings.
     */
    public void save() {
        final ICorePreferences preferences = getPreferences();
        if (preferences.needsSaving()) {
            try {
                preferences.save();
            } catch (final UM_Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Sets all common settings to their default values.
     */
    public void setToDefault() {
        final ICorePreferences preferences = getPreferences();
        preferences.setAllToDefault();
    }

    private ICorePreferences getPreferences() {
        return CorePlugin.getCoreUser().getPreferences(PREF_NAME);
    }

    private void initialize() {
        final ICorePreferences preferences = getPreferences();
        // Setting the default before load() makes getExpandedHeader() false when no value is
        // stored.
        preferences.setDefault(PROP_EXPANDED_HEADER, false);
        try {
            preferences.load();
        } catch (final UM_Exception e) {
            Logger.log(e);
        }
    }

}
