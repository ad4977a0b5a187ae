package com.sap.sdb.tools.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Encapsulates all preferences for the dbm part of the console function.
 */
public class ConsolePreferences {

    /**
     * Public, so other code can refer to the same preference set name.
     */
    public static final String PREF_NAME = "console";

    public static final String PROP_ENABLED = "enabled";

    /**
     * Constructor.
     */
    public ConsolePreferences() {
        initialize();
    }

    /**
     * @param listener The listener that listens to changes concerning console preferences.
     */
    public void addListener(final ICoreEventListener listener) {
        // The listener is registered under this preference set's ID, so it is told only about
        // changes to the console preferences.
        CorePlugin.getDefault().getCoreEventManager().addListener(listener, getPreferences().getID());
    }

    /**
     * @param listener The listener that does not listen to changes concerning console preferences anymore.
     */
    public void removeListener(final ICoreEventListener listener) {
        // Removal is by listener alone, without the preference ID.
        CorePlugin.getDefault().getCoreEventManager().removeListener(listener);
    }

    /**
     * @return Is the console enabled (or disabled).
     */
    public boolean getEnabled() {
        return getPreferences().getBoolean(PROP_ENABLED);
    }

    /**
     * @param enabled Should we enable the console or disable it.
     */
    public void setEnabled(final boolean enabled) {
        getPreferences().setValue(PROP_ENABLED, enabled);
    }

    /**
     * Saves the console settings.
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
     * Sets all console settings to their default values.
     */
    public void setToDefault() {
        final ICorePreferences preferences = getPreferences();
        preferences.setAllToDefault();
    }

    private ICorePreferences getPreferences() {
        return CorePlugin.getCoreUser().getPreferences(ConsolePreferences.PREF_NAME);
    }

    private void initialize() {
        final ICorePreferences preferences = getPreferences();
        // Setting the default before load() makes getEnabled() false when nothing is stored.
        preferences.setDefault(PROP_ENABLED, false);
        try {
            preferences.load();
        } catch (final UM_Exception e) {
            Logger.log(e);
        }
    }

}
