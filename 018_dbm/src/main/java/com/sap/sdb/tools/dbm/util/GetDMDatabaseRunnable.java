/*
 * Obtains a working IDM_Database for a UM database and records the outcome in fields that callers
 * read after run() returns, either through the getters or, as GetDMDatabaseJob does, directly.
 * run() first asks DBMPlugin for an existing database object and keeps it if its session uses the
 * requested connection key, or if no key was requested. Otherwise it obtains a UM_SessionDBM,
 * either with the given key or by searching the database's keys, stores that session on the UM
 * database, and then asks DBMPlugin again using the key. UM and DM exceptions are logged and
 * turned into an IStatus rather than thrown, so status is the only failure signal, and it stays
 * null until run() has been called.
 */
package com.sap.sdb.tools.dbm.util;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.dbm.debug.Debug;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_SessionDBM;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runnable that provides {@link IDM_Database} object. DBM connection is established if necessary.
 */
public class GetDMDatabaseRunnable implements Runnable {

    /**
     * These four texts are matched case-insensitively against the start of an exception message,
     * to refine the -807 and -709 error codes into server-not-found or database-not-found
     * statuses.
     */
    private static final String ERR_TEXT_DB_NOT_FOUND = "DATABASE INSTANCE NOT FOUND";

    private static final String ERR_TEXT_UNKNOWN_HOST = "UNKNOWN HOST";

    private static final String ERR_TEXT_UNKNOWN_SERVER_OR_DB = "SERVER OR DB UNKNOWN";

    private static final String ERR_TEXT_DB_OR_SERVER_NOT_FOUND = "DATABASE OR SERVER NOT FOUND";

    /**
     * The UM database this runnable was built with; run() stores the new DBM session on it.
     */
    protected UM_DatabaseMaxDB umDatabase;

    /**
     * Null means "search for a key". After a successful run() it holds the key of the session that
     * was used.
     */
    protected UM_ConnectionKey umConnectionKey;

    /**
     * Null until run() finds or creates the database object, and null again after a failed run.
     */
    protected IDM_Database dmDatabase;

    protected IStatus status;

    /**
     * When true, only the keys assigned to the database are searched, and the unassigned keys are
     * never tried.
     */
    private boolean onlyAssignConnectionKeys;

    /**
     * Keys that the search skips, compared with equals. Null means that no key is excluded.
     */
    private UM_ConnectionKey[] umConnectionsKeysDoNotUse;

    /**
     * Constructor.
     * @param umDatabase {@link UM_DatabaseMaxDB} object to connect with.
     */
    public GetDMDatabaseRunnable(final UM_DatabaseMaxDB umDatabase) {
        // No key and no exclusions, so run() searches the assigned keys first and then the
        // unassigned ones.
        this(umDatabase, false, null);
    }

    /**
     * Constructor.
     * @param umDatabase {@link UM_DatabaseMaxDB} object to connect with.
     * @param onlyAssignConnectionKeys if true only connection keys with existing session are tried,
     *            otherwise all keys at the database are tried.
     * @param umConnectionsKeysDoNotUse {@link UM_ConnectionKey} objects that should not be used.
     */
    public GetDMDatabaseRunnable(final UM_DatabaseMaxDB umDatabase, final boolean onlyAssignConnectionKeys, final UM_ConnectionKey[] umConnectionsKeysDoNotUse) {
        // Chains with a null key so that run() searches for a key, then overwrites the two search
        // settings that the other constructor reset.
        this(umDatabase, null);
        this.onlyAssignConnectionKeys = onlyAssignConnectionKeys;
        this.umConnectionsKeysDoNotUse = umConnectionsKeysDoNotUse;
    }

    /**
     * Constructor.
     * @param umDatabase {@link UM_DatabaseMaxDB} object to connect with.
     * @param umConnectionKey {@link UM_ConnectionKey} object to use.
     */
    public GetDMDatabaseRunnable(final UM_DatabaseMaxDB umDatabase, final UM_ConnectionKey umConnectionKey) {
        this.umDatabase = umDatabase;
        this.umConnectionKey = umConnectionKey;
        this.onlyAssignConnectionKeys = false;
        this.umConnectionsKeysDoNotUse = null;
        this.dmDatabase = null;
    }

    /**
     * Constructor.
     * @param dmDatabase {@link IDM_Database} object to connect with.
     */
    public GetDMDatabaseRunnable(final IDM_Database dmDatabase) {
        // Database and key both come from the given object's session, so run() will only accept a
        // database object whose session uses that same key.
        this(dmDatabase.getSession().getUMDatabase(), dmDatabase.getSession().getUMConnectionKey());
        this.dmDatabase = dmDatabase;
    }

    @Override
    public void run() {
        // Reset on every call so that a repeated run starts from OK; only the failure paths below
        // change it.
        this.status = Status.OK_STATUS;
        if (Debug.DEBUG) {
            Debug.debug("GetDMDatabaseRunnable.run(): ");
        }
        try {
            // Looks for a database object that already exists, so no new session is opened when
            // one is available.
            this.dmDatabase = DBMPlugin.getDMDatabaseWithException(this.umDatabase);
            if (this.dmDatabase != null) {
                if (Debug.DEBUG) {
                    Debug.debug("GetDMDatabaseRunnable.run(): db found " + this.dmDatabase.getName());
                }
                if (this.umConnectionKey != null) {
                    // The existing object uses a different key than requested, so it is dropped
                    // and a session with the requested key is obtained below.
                    if (!this.dmDatabase.getSession().getUMConnectionKey().equals(this.umConnectionKey)) {
                        if (Debug.DEBUG) {
                            Debug.debug("GetDMDatabaseRunnable.run(): no right connection key " + this.umConnectionKey.getName());
                        }
                        this.dmDatabase = null;
                    }
                } else {
                    // No key was requested, so the existing session's key is adopted and
                    // getUMConnectionKey can report it.
                    this.umConnectionKey = this.dmDatabase.getSession().getUMConnectionKey();
                }
            }
            if (this.dmDatabase == null) {
                if (Debug.DEBUG) {
                    Debug.debug("GetDMDatabaseRunnable.run(): no db found");
                }
                if (this.umConnectionKey == null) {
                    if (Debug.DEBUG) {
                        Debug.debug("GetDMDatabaseRunnable.run(): try to connect as dbm");
                    }
                    UM_SessionDBM umSessionDBM = null;
                    // Assigned keys are tried first; unassigned keys are only a fallback when no
                    // assigned key yields a session.
                    umSessionDBM = findUMSessionDBM(this.umDatabase, this.umDatabase.getConnectionKeysAssigned());
                    if (umSessionDBM == null && !this.onlyAssignConnectionKeys) {
                        umSessionDBM = findUMSessionDBM(this.umDatabase, this.umDatabase.getConnectionKeysNotAssigned());
                    }
                    if (umSessionDBM != null) {
                        this.umConnectionKey = umSessionDBM.getConnectionKey();
                        this.umDatabase.putSession(umSessionDBM);
                        if (Debug.DEBUG) {
                            Debug.debug("GetDMDatabaseRunnable.run(): dbm connect ok with " + this.umConnectionKey.getName());
                        }
                    } else {
                        if (Debug.DEBUG) {
                            Debug.debug("GetDMDatabaseRunnable.run(): dbm connect not ok");
                        }
                    }
                } else {
                    if (Debug.DEBUG) {
                        Debug.debug("GetDMDatabaseRunnable.run(): try to connect with " + this.umConnectionKey.getName());
                    }
                    // An explicit key is tried alone, with no fallback to other keys.
                    UM_SessionDBM umSessionDBM = this.umDatabase.getSessionDBM(this.umConnectionKey);
                    if (umSessionDBM != null) {
                        this.umConnectionKey = umSessionDBM.getConnectionKey();
                        this.umDatabase.putSession(umSessionDBM);
                        if (Debug.DEBUG) {
                            Debug.debug("GetDMDatabaseRunnable.run(): dbm connect ok with " + this.umConnectionKey.getName());
                        }
                    } else {
                        if (Debug.DEBUG) {
                            Debug.debug("GetDMDatabaseRunnable.run(): dbm connect not ok");
                        }
                    }
                }
                // In the search branch the key stays null when no session was found. In the
                // explicit-key branch the key is never null, so the keyed lookup runs even if
                // getSessionDBM returned null.
                if (this.umConnectionKey != null) {
                    this.dmDatabase = DBMPlugin.getDMDatabaseWithException(this.umDatabase, this.umConnectionKey);
                    if (Debug.DEBUG) {
                        Debug.debug("GetDMDatabaseRunnable.run(): all ok db found");
                    }
                } else {
                    // dmDatabase stays null here, so callers see both the null object and this
                    // status.
                    this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.NO_VALID_CONNECTION_KEY);
                    if (Debug.DEBUG) {
                        Debug.debug("GetDMDatabaseRunnable.run(): no valid connection key");
                    }
                }
            }
        } catch (final UM_Exception e) {
            Logger.log(e);
            if (e.isDBMRTEError()) {
                // A generic status is set first. A -807 or -709 error whose message matches none
                // of the known prefixes keeps this generic status.
                this.status = StatusValues.getStatus(e);
                switch (e.errorCode()) {
                    // The code -813 maps to XSERVER_INACTIVE whatever the message text is.
                    case -813:
                        this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.XSERVER_INACTIVE, e);
                        break;
                    case -807:
                        // For example, with a message such as "Unknown host foo", the first 12
                        // characters equal "UNKNOWN HOST" when case is ignored, which gives
                        // SERVER_NOT_FOUND.
                        if (messageBeginsWith(e.getMessage(), ERR_TEXT_UNKNOWN_HOST)) {
                            this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.SERVER_NOT_FOUND, e);
                        } else if (messageBeginsWith(e.getMessage(), ERR_TEXT_DB_NOT_FOUND)) {
                            this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.DATABASE_NOT_FOUND, e);
                        }
                        break;
                    // The code -709 recognises two different texts that both mean
                    // database-not-found, plus the same unknown-host text as -807.
                    case -709:
                        if (messageBeginsWith(e.getMessage(), ERR_TEXT_UNKNOWN_HOST)) {
                            this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.SERVER_NOT_FOUND, e);
                        } else if (messageBeginsWith(e.getMessage(), ERR_TEXT_UNKNOWN_SERVER_OR_DB)) {
                            this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.DATABASE_NOT_FOUND, e);
                        } else if (messageBeginsWith(e.getMessage(), ERR_TEXT_DB_OR_SERVER_NOT_FOUND)) {
                            this.status = StatusValues.getStatus(StatusValues.DBM_STATUS.DATABASE_NOT_FOUND, e);
                        }
                        break;
                    default:
                        this.status = StatusValues.getStatus(e);
                        break;
                }
            } else {
                this.status = StatusValues.getStatus(e);
            }
        } catch (final DM_Exception e) {
            Logger.log(e);
            this.status = StatusValues.getStatus(e);
        }
    }

    /**
     * @return {@link UM_DatabaseMaxDB} object the runnable was initialized with
     */
    public UM_DatabaseMaxDB getUMDatabase() {
        return this.umDatabase;
    }

    /**
     * @return {@link UM_ConnectionKey} object of established DBM connection, null if none.
     */
    public UM_ConnectionKey getUMConnectionKey() {
        return this.umConnectionKey;
    }

    /**
     * @return {@link IDM_Database} object of established DBM connection, null if none.
     */
    public IDM_Database getDMDatabase() {
        return this.dmDatabase;
    }

    /**
     * @return status of connection.
     */
    public IStatus getStatus() {
        return this.status;
    }

    /**
     * Tries the keys in iterator order, skipping excluded ones, and returns the first session
     * obtained, or null if the set is empty or every key fails. A UM_Exception that is not a DBM
     * runtime error only skips that key. A runtime error is rethrown, which ends the whole search
     * and is mapped to a status in run().
     */
    private UM_SessionDBM findUMSessionDBM(final UM_DatabaseMaxDB umDatabase, final UM_ConnectionKeys umConnectionKeys) throws UM_Exception {
        UM_SessionDBM umSessionDBM = null;
        for (final UM_Iterator umIterator = umConnectionKeys.iterator(); umIterator.hasNext();) {
            final UM_ConnectionKey umConnectionKey = (UM_ConnectionKey) umIterator.next();
            boolean canUse = true;
            if (this.umConnectionsKeysDoNotUse != null) {
                for (int i = 0; i < this.umConnectionsKeysDoNotUse.length; i++) {
                    // The loop does not stop at the first match; canUse only needs to be false
                    // once for the key to be skipped.
                    if (umConnectionKey.equals(this.umConnectionsKeysDoNotUse[i])) {
                        canUse = false;
                    }
                }
            }
            if (!canUse) {
                continue;
            }
            try {
                umSessionDBM = umDatabase.getSessionDBM(umConnectionKey);
            } catch (final UM_Exception e) {
                if (e.isDBMRTEError()) {
                    throw e;
                }
            }
            if (umSessionDBM != null) {
                break;
            }
        }
        return umSessionDBM;
    }

    /**
     * The comparison ignores case, and a message shorter than the text returns false. For example,
     * text "UNKNOWN HOST" has length 12, so "unknown host: x" gives the prefix "unknown host",
     * which matches.
     */
    private boolean messageBeginsWith(final String message, final String text) {
        if (message.length() >= text.length()) {
            final String begin = message.substring(0, text.length());
            return begin.equalsIgnoreCase(text);
        }
        return false;
    }

}
