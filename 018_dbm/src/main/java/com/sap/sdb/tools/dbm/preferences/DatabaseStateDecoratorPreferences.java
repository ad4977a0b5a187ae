package com.sap.sdb.tools.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Encapsulates all preferences for the dbm part of the DatabaseState Decorator function.
 */
public class DatabaseStateDecoratorPreferences {

    private static final String PREF_NAME = "databasestatedecorator";

    private static final String PROP_CONNECT = "connect";

    /**
     * Constructor.
     */
    public DatabaseStateDecoratorPreferences() {
        initialize();
    }

    /**
     * @return Should we try to connect to the database or not.
     */
    public boolean getConnect() {
        return getPreferences().getBoolean(PROP_CONNECT);
    }

    /**
     * @param enabled Should we try to connect to the database or not.
     */
    public void setConnect(final boolean enabled) {
        getPreferences().setValue(PROP_CONNECT, enabled);
    }

    /**
     * Saves the DatabaseStateDecorator settings.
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
     * Sets all DatabaseStateDecorator settings to their default values.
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
        // Setting the default before load() makes getConnect() false unless a stored value says
        // otherwise.
        preferences.setDefault(PROP_CONNECT, false);
        try {
            preferences.load();
        } catch (final UM_Exception e) {
            Logger.log(e);
        }
    }

}
