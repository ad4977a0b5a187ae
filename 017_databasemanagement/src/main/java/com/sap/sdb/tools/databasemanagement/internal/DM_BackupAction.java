/*
 * Runs a database backup as a stateful action. Setters gather the backup type, medium, migration
 * flag and autolog flag, and each fires propertyChanged only when the value really changes. start,
 * replace, ignore, cancel, done and the two autolog toggles each wrap their work in a Runnable
 * handed to the inherited run. start opens a sub-session and a utility session that stay open
 * across replace and ignore steps until a zero result, a start error, cancel or done closes them.
 * analyzeResult turns the return code of the last stored result into the next state.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_UtilitySession;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_DatabaseAction;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupCancelCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupIgnoreCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupReplaceCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupStartCommand;

import java.util.Vector;

public class DM_BackupAction extends DM_DatabaseAction implements IDM_BackupAction {

    /**
     * Return codes analyzeResult maps to states: zero finishes the backup, and both negative codes
     * lead to the replace state, but only RC_REPLACE also makes mustReplaced return true.
     */
    private static final int RC_OK = 0;
    private static final int RC_REPLACE = -8020;
    private static final int RC_INVALID_FILE = -3004;

    // texts of the action specific states 6 and 7
    private static final String[]   STATE_TEXT        = { 
        "STARTING", //$NON-NLS-1$
        "REPLACE" //$NON-NLS-1$
    };


    /**
     * Stays 0 until setBackupType is called; getText returns plain "BACKUP" for any type its
     * switch does not list.
     */
    private int                        backupTypeID    = 0;
    private IDM_BackupMedium        medium            = null;
    private boolean                    forMigration    = false;
    private boolean                    autoLog            = false;
    
    /**
     * Device name used by replace(); it is set by setNextDevice or replace(String).
     */
    private String                    nextDevice                = null;
    /**
     * Counts ignore commands that executed without exception; within this class it is only
     * incremented, never reset.
     */
    private int                        ignoreCount                = 0;

    private IDM_Session                session;
    private IDM_UtilitySession        utilitySession;
    /**
     * Results in the order they were added; getLastResult and analyzeResult read only the newest
     * one.
     */
    private Vector<IDM_BackupResult> results            = new Vector<IDM_BackupResult>();
    private int                     currentCommand         = COMMAND_NONE;

    public DM_BackupAction(IDM_Database database) {
        super(database, "BACKUP");  //$NON-NLS-1$
    }

    @Override
    public String getText() {
        switch (backupTypeID) {
            case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
            case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
            case IDM_Backup.DM_BACKUP_TYPE_LOG:
                // For a complete backup this yields the type name from DM_Utility followed by "
                // BACKUP".
                return getBackupTypeName() + " " + "BACKUP";
            case IDM_Backup.DM_BACKUP_TYPE_AUTOLOG:
                // autoLog true means automatic log backup is on, so the text offers to switch it
                // off.
                if (autoLog) {
                    return "DEACTIVATE AUTOMATIC LOG BACKUP"; //$NON-NLS-1$
                }
                else {
                    return "ACTIVATE AUTOMATIC LOG BACKUP"; //$NON-NLS-1$
                }
        }
        return "BACKUP"; //$NON-NLS-1$
    }

    public IDM_Backup getBackup() {
        return database.getBackup();
    }

    public int getBackupType() {
        return backupTypeID;
    }

    public String getBackupTypeName() {
        return DM_Utility.getBackupTypeName(backupTypeID, false);
    }

    public void setBackupType(int type) {
        if (backupTypeID != type) {
            backupTypeID = type;
            propertyChanged();
        }
    }

    public IDM_BackupMedium getMedium() {
        return medium;
    }

    /**
     * A first assignment while the field is null always notifies, even when the new medium is null
     * too; later calls notify only when equals reports a difference.
     */
    public void setMedium(IDM_BackupMedium medium) {
        if (this.medium == null) {
            this.medium = medium;
            propertyChanged();
            return;
        }
        if (!this.medium.equals(medium)) {
            this.medium = medium;
            propertyChanged();
        }
    }

    public boolean getForMigration() {
        return forMigration;
    }

    public void setForMigration(boolean forMigration) {
        if (this.forMigration != forMigration) {
            this.forMigration = forMigration;
            propertyChanged();
        }
    }

    public boolean getAutoLog() {
        return autoLog;
    }

    public void setAutoLog(boolean autoLog) {
        if (this.autoLog != autoLog) {
            this.autoLog = autoLog;
            propertyChanged();
        }
    }

    public String getNextDevice() {
        return nextDevice;
    }

    public void setNextDevice(String device) {
        this.nextDevice = device;
    }

    /**
     * Only RC_REPLACE counts here; RC_INVALID_FILE also leads to the replace state but returns
     * false.
     */
    public boolean mustReplaced() {
        IDM_BackupResult result = getLastResult();
        if (result != null && result.getReturnCode() == RC_REPLACE) {
            return true;
        }
        return false;
    }

    /**
     * A parallel medium with n devices allows n-1 ignores; with 3 devices, ignoreCount 0 and 1
     * give true and 2 gives false. Requires a medium to be set.
     */
    public boolean canIgnore() {
        if (medium.isParallel()) {
            return ignoreCount < (medium.getDevices().length - 1);
        }
        return false;
    }

    public IDM_BackupResult[] getResults() {
        // Returns a new array, so callers cannot add to the internal vector through it.
        return results.toArray(new IDM_BackupResult[results.size()]);
    }

    public IDM_BackupResult getLastResult() {
        return results.isEmpty() ? null : results.lastElement();
    }

    @Override
    public String getStateText() {
        // The superclass returns null for states it does not name; the two backup-specific states
        // then map to STATE_TEXT, e.g. state 7 gives index 1, "REPLACE".
        String s = super.getStateText();
        if (s == null) {
            s = STATE_TEXT[getState() - 6];
        }
        return s;
    }

    public void start() throws DM_Exception {
        run(getStartRunnable());
    }

    public void replace() throws DM_Exception {
        replace(nextDevice);
    }

    /**
     * The device is stored before run so it is already in place when the replace command is built
     * from this action.
     */
    public void replace(String nextDevice) throws DM_Exception {
        this.nextDevice = nextDevice;
        run(getReplaceRunnable());
    }

    public void ignore() throws DM_Exception {
        run(getIgnoreRunnable());
    }

    public void cancel() throws DM_Exception {
        run(getCancelRunnable());
    }

    public void done() throws DM_Exception {
        run(getDoneRunnable());
    }

    public void activateAutoLog() throws DM_Exception {
        run(getActivateAutoLogRunnable());
    }

    public void deactivateAutoLog() throws DM_Exception {
        run(getDeactivateAutoLogRunnable());
    }

    @Override
    public boolean close(boolean forced) {
        // A non-forced close is refused while a command runs, while starting, or while waiting for
        // a replacement, because the backup session is still open in those states.
        if (forced) {
            return super.close(forced);
        }
        switch (getState()) {
            case DM_ACTION_STATE_RUNNING:
            case DM_BACKUP_ACTION_STATE_STARTING:
            case DM_BACKUP_ACTION_STATE_REPLACE:
                return false;
            default:
                return super.close(forced);
        }
    }

    public int getCurrentCommand() {
        return currentCommand;
    }

    public IDM_Session getSession() {
        return session;
    }

    public void addResult(IDM_BackupResult result) {
        results.add(result);
    }

    private Runnable getStartRunnable() {
        final IDM_BackupAction action = this;
        Runnable runnable = new Runnable() {
            public void run() {
                // STARTING covers opening the sessions; the state switches to RUNNING only once
                // both are connected.
                currentCommand = COMMAND_START;
                setState(DM_BACKUP_ACTION_STATE_STARTING);
                boolean closeSession = false;
                try {
                    openSession();
                    // Set only after openSession returns, so the catch closes sessions only after
                    // both were opened.
                    closeSession = true;
                    setState(DM_ACTION_STATE_RUNNING);
                    DM_BackupStartCommand command = new DM_BackupStartCommand(database, action);
                    command.execute();
                    // Expects the start command to have added a result, since analyzeResult reads
                    // the last entry of results.
                    analyzeResult();
                }
                catch (DM_Exception e) {
                    setException(e);
                    if (closeSession) {
                        closeSessionWithouException();
                    }
                }
            }
        };
        return runnable;
    }

    private Runnable getReplaceRunnable() {
        final IDM_BackupAction action = this;
        Runnable runnable = new Runnable() {
            public void run() {
                // Reuses the session opened by start; on exception it is not closed here, and done
                // closes it.
                currentCommand = COMMAND_REPLACE;
                setState(DM_ACTION_STATE_RUNNING);
                try {
                    DM_BackupReplaceCommand command = new DM_BackupReplaceCommand(database, action);
                    command.execute();
                    analyzeResult();
                }
                catch (DM_Exception e) {
                    setException(e);
                }
            }
        };
        return runnable;
    }
    
    private Runnable getIgnoreRunnable() {
        final IDM_BackupAction action = this;
        Runnable runnable = new Runnable() {
            public void run() {
                currentCommand = COMMAND_IGNORE;
                setState(DM_ACTION_STATE_RUNNING);
                try {
                    DM_BackupIgnoreCommand command = new DM_BackupIgnoreCommand(database, action);
                    command.execute();
                    // Incremented after execute succeeds and before the result is analyzed, so an
                    // ignore whose result code is an error still counts toward the canIgnore
                    // limit.
                    ignoreCount++;
                    analyzeResult();
                }
                catch (DM_Exception e) {
                    setException(e);
                }
            }
        };
        return runnable;
    }

    private Runnable getCancelRunnable() {
        final IDM_BackupAction action = this;
        Runnable runnable = new Runnable() {
            public void run() {
                currentCommand = COMMAND_CANCEL;
                setState(DM_ACTION_STATE_RUNNING);
                try {
                    DM_BackupCancelCommand command = new DM_BackupCancelCommand(database, action);
                    command.execute();
                    // The session is closed before CANCELED is set; if the cancel command or the
                    // close fails, the error state is recorded and the session is closed quietly.
                    closeSession();
                    setState(DM_ACTION_STATE_CANCELED);
                }
                catch (DM_Exception e) {
                    setException(e);
                    closeSessionWithouException();
                }
            }
        };
        return runnable;
    }
    
    private Runnable getDoneRunnable() {
        // Leaves currentCommand unchanged and only releases the session kept open since start.
        // Afterwards an error or canceled state is kept, and any other state becomes ready.
        Runnable runnable = new Runnable() {
            public void run() {
                // The state is captured before RUNNING overwrites it, so ERROR stays ERROR while,
                // for example, REPLACE becomes READY.
                final int state = getState();
                setState(DM_ACTION_STATE_RUNNING);
                try {
                    closeSession();
                    setState(state == DM_ACTION_STATE_ERROR || state == DM_ACTION_STATE_CANCELED ? state : DM_ACTION_STATE_READY);
                }
                catch (DM_Exception e) {
                    setException(e);
                }
            }
        };
        return runnable;
    }

    private Runnable getActivateAutoLogRunnable() {
        Runnable runnable = new Runnable() {
            public void run() {
                // Needs no backup session; it asks the log area to switch automatic log backup on
                // for the medium's name, so a medium must be set.
                currentCommand = COMMAND_AUTOLOGON;
                setState(DM_ACTION_STATE_RUNNING);
                try {
                    database.getLogArea().getLogAreaAutolog().setOn(medium.getName());
                    // Flipping autoLog notifies listeners and changes getText to offer
                    // deactivation.
                    setAutoLog(true);
                    setState(DM_ACTION_STATE_READY);
                }
                catch (DM_Exception e) {
                    setException(e);
                }
            }
        };
        return runnable;
    }

    private Runnable getDeactivateAutoLogRunnable() {
        Runnable runnable = new Runnable() {
            public void run() {
                currentCommand = COMMAND_AUTOLOGOFF;
                setState(DM_ACTION_STATE_RUNNING);
                try {
                    database.getLogArea().getLogAreaAutolog().setOff();
                    setAutoLog(false);
                    setState(DM_ACTION_STATE_READY);
                }
                catch (DM_Exception e) {
                    setException(e);
                }
            }
        };
        return runnable;
    }

    private void openSession() throws DM_Exception {
        // A sub-session of the database is wrapped by a utility session, which is then connected;
        // both are kept in fields for later commands.
        session = database.getSubSession();
        utilitySession = new DM_UtilitySession(database, session);
        utilitySession.connect();
    }

    private void closeSession() throws DM_Exception {
        // The utility session is released before the underlying session disconnects, and each
        // field is nulled so a repeated call does nothing.
        if (utilitySession != null) {
            utilitySession.release();
            utilitySession = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }
    
    /**
     * Used on error paths where an exception is already recorded by setException, so a second
     * failure while closing is dropped.
     */
    private void closeSessionWithouException() {
        try {
            closeSession();
        } catch(DM_Exception e) {};
    }

    protected void analyzeResult() throws DM_Exception {
        // Precondition: results is not empty, otherwise result is null and getReturnCode fails.
        IDM_BackupResult result = getLastResult();
        switch (result.getReturnCode()) {
            case RC_REPLACE:
                setState(DM_BACKUP_ACTION_STATE_REPLACE);
                break;
            case RC_INVALID_FILE:
                setState(DM_BACKUP_ACTION_STATE_REPLACE);
                break;
            case RC_OK:
                // Only a zero code closes the session normally; the replace codes keep it open for
                // the following replace or ignore.
                closeSession();
                setState(DM_ACTION_STATE_READY);
                break;
            default:
                // Only a failed start closes the session here; an error after replace or ignore
                // leaves it open until done or cancel.
                if (currentCommand == COMMAND_START) {
                    closeSessionWithouException();
                }
                setState(DM_ACTION_STATE_ERROR);
        }
    }
}
