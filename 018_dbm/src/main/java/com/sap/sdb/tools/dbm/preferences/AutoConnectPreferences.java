package com.sap.sdb.tools.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.Vector;

/**
 * Encapsulates all preferences for the dbm part of the Autoconnect function.
 */
public class AutoConnectPreferences {

    /**
     * All entries live in the "autoconnect" preferences set of the current core user.
     */
    private static final String PREF_NAME = "autoconnect";

    private static final String PROP_ENABLED = "enabled";

    private static final String PROP_USER = "user";

    private static final String PROP_PWD = "pwd";

    /**
     * Only slots 0 to 31 are read back by toVector(), so a pair stored at a higher index is not
     * reloaded.
     */
    private static final int MAX_ENTRYS = 32;

    /**
     * User entry.
     */
    public class AutoConnectUser {

        /**
         * Username.
         */
        public String userName;

        /**
         * Password.
         */
        public String password;

        public AutoConnectUser() {
            this.userName = null;
            this.password = null;
        }

        private AutoConnectUser(final String userName, final String password) {
            this.userName = userName;
            this.password = password;
        }

    }

    /**
     * In-memory mirror of the stored pairs. Its index is the slot number used in the
     * "user.N"/"pwd.N" keys, so list order and key numbering must move together.
     */
    private Vector<AutoConnectUser> users = new Vector<AutoConnectUser>();

    /**
     * Constructor.
     */
    public AutoConnectPreferences() {
        // Loads the stored values and fills the users list, so a new instance already reflects the
        // saved entries.
        initialize();
    }

    /**
     * @return Whether autoconnect is enabled or not.
     */
    public boolean getEnabled() {
        return getPreferences().getBoolean(PROP_ENABLED);
    }

    /**
     * @param enabled Whether to enable autoconnect or not.
     */
    public void setEnabled(final boolean enabled) {
        getPreferences().setValue(PROP_ENABLED, enabled);
    }

    /**
     * @return List of all user entries.
     */
    public Vector getUsers() {
        // Returns the live list. Adding or removing through it changes no preference key; use
        // addUser() and removeUser() for that.
        return users;
    }

    /**
     * @param user The user entry we want to get the index for.
     * @return The index of the user in the list of users.
     */
    public int getIndex(final AutoConnectUser user) {
        // AutoConnectUser does not override equals(), so lookup is by identity and -1 means this
        // object is not in the list.
        return this.users.indexOf(user);
    }

    /**
     * @param index Index of the entry we want to get.
     * @return The user entry.
     */
    public AutoConnectUser getUser(final int index) {
        return this.users.get(index);
    }

    public AutoConnectUser getNewUser() {
        return new AutoConnectUser();
    }

    /**
     * @param user The user we want to add to the users list of entries.
     */
    public void addUser(final AutoConnectUser user) {
        this.users.add(user);
        final int index = this.users.size() - 1;
        this.setUserValues(index, user);
    }

    /**
     * @param user The user whose entry we want to update in the users list of entries.
     */
    public void updateUser(final AutoConnectUser user) {
        final int index = this.users.indexOf(user);
        if (index >= 0) {
            // Objects that are not in the list are ignored, because there is no slot to write to.
            this.setUserValues(index, user);
        }
    }

    /**
     * @param user The user whose entry we want to remove from the users list of entries.
     */
    public void removeUser(final AutoConnectUser user) {
        final int index = this.users.indexOf(user);
        if (index >= 0) {
            this.users.remove(user);
            for (int i = index; i < this.users.size(); i++) {
                this.setUserValues(i, this.users.get(i));
            }
            setUserDefaults(this.users.size());
        }
    }

    /**
     * Saves the autoconnect settings.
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
     * Sets all autoconnect settings to their default values.
     */
    public void setToDefault() {
        final ICorePreferences preferences = getPreferences();
        preferences.setAllToDefault();
        toVector();
    }

    private ICorePreferences getPreferences() {
        return CorePlugin.getCoreUser().getPreferences(PREF_NAME);
    }

    private void initialize() {
        final ICorePreferences preferences = getPreferences();
        // The default is set before load(), so getEnabled() is false when nothing is stored.
        preferences.setDefault(PROP_ENABLED, false);
        try {
            preferences.load();
        } catch (final UM_Exception e) {
            Logger.log(e);
        }
        toVector();
    }

    /**
     * Rebuilds the list from slots 0 to MAX_ENTRYS-1. A slot is taken only when both its "user"
     * and "pwd" keys exist, and later slots close up any gap.
     */
    private void toVector() {
        final ICorePreferences preferences = getPreferences();
        this.users.clear();
        for (int i = 0; i < AutoConnectPreferences.MAX_ENTRYS; i++) {
            final String propNameUser = PROP_USER + "." + i;
            final String propNamePwd = PROP_PWD + "." + i;
            if (preferences.contains(propNameUser) && preferences.contains(propNamePwd)) {
                this.users.add(new AutoConnectUser(preferences.getString(propNameUser), preferences.getString(propNamePwd)));
            }
        }
    }

    private void setUserValues(final int index, final AutoConnectUser user) {
        final String propNameUser = PROP_USER + "." + index;
        final String propNamePwd = PROP_PWD + "." + index;
        getPreferences().setValue(propNameUser, user.userName);
        getPreferences().setValue(propNamePwd, user.password);
    }

    /**
     * Resets both keys of a slot, which removeUser() uses on the slot freed at the end of the
     * list.
     */
    private void setUserDefaults(final int index) {
        final String propNameUser = PROP_USER + "." + index;
        final String propNamePwd = PROP_PWD + "." + index;
        getPreferences().setToDefault(propNameUser);
        getPreferences().setToDefault(propNamePwd);
    }

}
