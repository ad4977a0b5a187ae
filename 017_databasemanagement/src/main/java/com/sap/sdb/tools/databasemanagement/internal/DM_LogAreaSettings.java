/*
 * Keeps the log area's mirroring (log mode), automatic-overwrite mode and log-writer mode, reads
 * them back from the database, and changes them on request. refresh first reads log mode from a
 * parameter whose name depends on the version. It then reads the other two modes from the
 * SERVER_DB_STATE table when the database is online, or from restart info when it is in admin
 * state. The setters send version-dependent commands and then call refresh so the fields match
 * what the database reports. Changing log mode adds or removes mirror volumes, writes the
 * parameter, restarts the database, and may restore the log volumes.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseSession;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSession;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;
import com.sap.sdb.tools.databasemanagement.IDM_UtilitySession;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseAdminCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseExecuteCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseRestartCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamAddVolumeCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamDeleteVolumeCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_UtilExecuteCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_VolumeRestoreCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds three cached mode fields that are read through the getters and rewritten by refresh and by
 * the setters, so a getter returns the state from the last refresh or set.
 */
public class DM_LogAreaSettings extends DM_DatabaseMonitorObject implements IDM_LogAreaSettings {
    
    static private final String PARAM_LOG_MODE          = "LOG_MODE";
    static private final String PARAM_LOG_MIRRORED      = "LOG_MIRRORED";
    static private final String PARAM_USE_MIRRORED_LOG  = "UseMirroredLog";
    
    static private final String KEY_DEMO                = "DEMO";
    static private final String KEY_SINGLE              = "SINGLE";
    static private final String KEY_DUAL                = "DUAL";
    static private final String KEY_YES                 = "YES";
    static private final String KEY_NO                  = "NO";
    static private final String KEY_ON                  = "ON";
    static private final String KEY_OFF                 = "OFF";

    static private final String KEY_LOG_WRITING                 = "LOG WRITING";
    static private final String KEY_LOG_AUTOMATIC_OVERWRITE     = "LOG AUTOMATIC OVERWRITE";
    
    static private final String COMMAND_SET_LOG_MODE_DEMO           = "SET LOG MODE DEMO";
    static private final String COMMAND_GET_BAD_LOG_VOLUME          = "GET BAD LOG VOLUME";
    static private final String COMMAND_RESTORE_LOG_VOLUME          = "RESTORE LOG VOLUME";
    static private final String COMMAND_LOG_OVERWRITE_MODE_OFF      = "SET LOG AUTO OVERWRITE OFF";
    static private final String COMMAND_LOG_OVERWRITE_MODE_ON       = "SET LOG AUTO OVERWRITE ON";
    static private final String COMMAND_SET_LOG_DEVSPACE            = "SET LOG DEVSPACE";
    static private final String COMMAND_SET_LOG_WRITER              = "SET LOG WRITER";

    /**
     * Each field stays UNKNOWN until refresh or a setter assigns it, and it keeps its last value
     * whenever a later refresh finds nothing that maps to a mode.
     */
    private IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE             logMode             = IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.UNKNOWN;
    private IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE       overwriteMode       = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.UNKNOWN;
    private IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE          writerMode          = IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.UNKNOWN;
    
    public DM_LogAreaSettings(IDM_Database database) {
        super(database);
    }

    //
    // DM_DatabaseMonitorObject
    // 
    public int getEventType() {
        return IDM_Event.DM_EVENT_LOGSETTINGS_REFRESHED;
    }
    
    //
    // DM_DatabaseMonitorObject
    // 
    public synchronized void refresh(boolean event) throws DM_Exception {
        DM_Logging.logAction("LogAreaSettings.refresh()");
        boolean releaseDB = false;
        try {
            // Log mode is read from parameters before the state check, so it is refreshed in every
            // database state, while the other two modes depend on the branch below.
            refreshLogMode();
            if(database.getState().isOnlineAndNotFull()) {
                database.connectDB();
                releaseDB = true;
                // Both columns are wrapped in UPPER in the query, so equals against the uppercase
                // keys matches whatever case the server stores; the WHERE clause limits the rows
                // to the two descriptions handled below.
                DM_Table table = new DM_Table(database, "SYSDD", "SERVER_DB_STATE", "UPPER(DESCRIPTION), UPPER(VALUE)",
                   "UPPER(DESCRIPTION) = '" + KEY_LOG_AUTOMATIC_OVERWRITE + "' OR UPPER(DESCRIPTION) = '" + KEY_LOG_WRITING + "'" );
                table.open();
                try {
                ArrayList row = null;
                // A value other than ON or OFF leaves the matching field as it was, and rows with
                // other names are ignored.
                while((row = table.getRow()) != null ) {
                    String name = (String)row.get(0);
                    if(name.equals(KEY_LOG_AUTOMATIC_OVERWRITE)) {
                        String value = (String)row.get(1);
                        if(value.equals(KEY_ON))
                            overwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE;
                        else if(value.equals(KEY_OFF))
                            overwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.NORMAL;
                    } else if(name.equals(KEY_LOG_WRITING)) {
                        String value = (String)row.get(1);
                        if(value.equals(KEY_ON))
                            writerMode = IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.ACTIVATED;
                        else if(value.equals(KEY_OFF))
                            writerMode = IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.DEACTIVATED;
                    }
                }
                } finally {
                    table.close();
                }
            } else if(database.getState().isAdmin()) {
                database.getRestartInfo().refresh(event);
                IDM_BooleanValue value = database.getRestartInfo().getLogAutoOverwrite();
                if(value.isUnknown()) {
                    overwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.UNKNOWN;
                } else {
                    if(value.value())
                        overwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE;
                    else
                        overwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.NORMAL;
                }
                value = database.getRestartInfo().getLogVolumeEnabled();
                if(value.isUnknown()) {
                    writerMode = IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.UNKNOWN;
                } else {
                    if(value.value())
                        writerMode = IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.ACTIVATED;
                    else
                        writerMode = IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.DEACTIVATED;
                }
            }
        } finally {
            // The connection is released only if this call took it, and super.refresh runs even
            // when a step above throws.
            if(releaseDB)
                database.releaseDB();
            super.refresh(event);
        }
    }

    //
    // IDM_LogAreaSettings
    // 
    public IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE getLogMode() {
        return logMode;
    }

    //
    // IDM_LogAreaSettings
    // 
    public IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE getOverwriteMode() {
        return overwriteMode;
    }
    
    //
    // IDM_LogAreaSettings
    // 
    public IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE getWriterMode() {
        return writerMode;
    }

    //
    // IDM_LogAreaSettings
    //
    public void setLogMode(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE logMode) throws DM_Exception {
        DM_Logging.logAction("LogAreaSettings.setLogMode()");
        // Every mode other than MIRRORED, UNKNOWN included, takes the single-log path and removes
        // the mirrored volumes.
        boolean mirrored = (logMode == IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED);
        if(mirrored)
            addMirrordLogVolumes();
        else
            removeMirroredLogVolumes();
        setMirroredLogParameters(mirrored);
        
        // Below DM_VERSION_74 the database is simply restarted. From that version on, mirroring
        // moves it to admin state first, because the log volumes must be restored before the
        // restart further down.
        if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
            DM_DatabaseRestartCommand restartCommand = new DM_DatabaseRestartCommand(database);
            restartCommand.execute();
        } else {
            if (mirrored) {
                // If the log volume is being mirrored, get the database to admin.
                DM_DatabaseAdminCommand adminCommand = new DM_DatabaseAdminCommand(database);
                adminCommand.execute();
            } else {
                // Otherwise, restart the database.
                DM_DatabaseRestartCommand restartCommand = new DM_DatabaseRestartCommand(database);
                restartCommand.execute();
            }
        }
        // Example: on a version of at least DM_VERSION_74 with MIRRORED, the steps are add
        // volumes, write parameters, admin, restore, restart. Below that version they are add
        // volumes, write parameters, restart, restore.
        if(mirrored) {
            if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
                restoreLogVolumes();
            } else {
                // restore the log volumes, then restart the database
                restoreLogVolumes();
                DM_DatabaseRestartCommand restartCommand = new DM_DatabaseRestartCommand(database);
                restartCommand.execute();    
            }
        }
        // The state is refreshed first because refresh(true) below picks its branch from
        // database.getState(). The log volumes are refreshed so the mirror volumes added or
        // removed above show up.
        database.getState().refresh(true);
        database.getLogVolumes().refresh(true);
        refresh(true);
    }
    
    //
    // IDM_LogAreaSettings
    //
    public void setOverwriteMode(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE overwriteMode) throws DM_Exception {
        DM_Logging.logAction("LogAreaSettings.setOverwriteMode()");
        DM_DatabaseCommand command = null;
        // Below DM_VERSION_74 the utility command sets demo log mode, and refreshLogMode reads
        // that back as OVERWRITE. From that version on, the auto-overwrite command follows the
        // requested mode.
        if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) { 
            command = new DM_UtilExecuteCommand(database, COMMAND_SET_LOG_MODE_DEMO);
        } else {
            switch (overwriteMode) {
                case NORMAL:
                    command = new DM_DatabaseExecuteCommand(database, COMMAND_LOG_OVERWRITE_MODE_OFF);
                    break;
                case OVERWRITE:
                    command = new DM_DatabaseExecuteCommand(database, COMMAND_LOG_OVERWRITE_MODE_ON);
                    break;
            }
        }
        // The command stays null for a mode with no case, such as UNKNOWN on the newer path; then
        // nothing is sent and the field is left unchanged.
        if(command != null) {
            command.execute();
            // The requested mode is stored before refresh, which may then replace it with what the
            // database reports.
            this.overwriteMode = overwriteMode;
            refresh(true);
        }
    }
    
    //
    // IDM_LogAreaSettings
    //
    public void setWriterMode(IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE writerMode) throws DM_Exception {
        DM_Logging.logAction("LogAreaSettings.setWriterMode()");
        DM_DatabaseCommand command = null;
        // The cut-off here is DM_VERSION_7403. Example: ACTIVATED on an older version sends "SET
        // LOG DEVSPACE ON" through the utility session, and on a newer one sends "SET LOG WRITER
        // ON" as a database command.
        if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) { 
            switch (writerMode) {
                case ACTIVATED:
                    command = new DM_UtilExecuteCommand(database, COMMAND_SET_LOG_DEVSPACE + " " + KEY_ON);
                    break;
                case DEACTIVATED:
                    command = new DM_UtilExecuteCommand(database, COMMAND_SET_LOG_DEVSPACE + " " + KEY_OFF);
                    break;
            }
        } else {
            switch (writerMode) {
                case ACTIVATED:
                    command = new DM_DatabaseExecuteCommand(database, COMMAND_SET_LOG_WRITER + " " + KEY_ON);
                    break;
                case DEACTIVATED:
                    command = new DM_DatabaseExecuteCommand(database, COMMAND_SET_LOG_WRITER + " " + KEY_OFF);
                    break;
            }
        }
        if(command != null) {
            command.execute();
            this.writerMode = writerMode;
            refresh(true);
        }
    }
    
    //
    // internal
    //
    private void refreshLogMode() throws DM_Exception {
        IDM_Parameter parameter;
        // The parameter name changes with the version: LOG_MODE below DM_VERSION_740310,
        // LOG_MIRRORED below DM_VERSION_770306, and UseMirroredLog from then on. The value is
        // refreshed first so it is current rather than cached.
        if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_740310) { 
            parameter = database.getParameters().getParameter(PARAM_LOG_MODE);
        } else if(database.getVersion().getNumber() < IDM_Version.DM_VERSION_770306) { 
            parameter = database.getParameters().getParameter(PARAM_LOG_MIRRORED);
        } else { 
            parameter = database.getParameters().getParameter(PARAM_USE_MIRRORED_LOG);
        }
        parameter.refresh(false);
        String value = parameter.getValue();
        // Matching ignores case. NO and SINGLE map to SINGLE, YES and DUAL map to MIRRORED, and
        // any other value leaves logMode unchanged.
        if(value.equalsIgnoreCase(KEY_NO))
            logMode = IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE;
        else if(value.equalsIgnoreCase(KEY_YES))
            logMode = IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED;
        else if(value.equalsIgnoreCase(KEY_DEMO))
            // demo log mode means the log is overwritten automatically
            overwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE;
        else if(value.equalsIgnoreCase(KEY_SINGLE))
            logMode = IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE;
        else if(value.equalsIgnoreCase(KEY_DUAL))
            logMode = IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED;
    }
    
    /**
     * Issues one add-volume parameter command per current log volume, so each mirror volume is
     * defined before the mirror parameter is set.
     */
    private void addMirrordLogVolumes() throws DM_Exception {
        Iterator i = database.getLogVolumes().values().iterator();
        while(i.hasNext()) {
            IDM_LogVolume logVolume = (IDM_LogVolume)i.next();
            DM_ParamAddVolumeCommand command = new DM_ParamAddVolumeCommand(database, logVolume, true);
            command.execute();
        }
    }
    
    /**
     * Issues one delete-volume parameter command per log volume; the same volume list is walked as
     * when adding.
     */
    private void removeMirroredLogVolumes() throws DM_Exception {
        Iterator i = database.getLogVolumes().values().iterator();
        while(i.hasNext()) {
            IDM_LogVolume logVolume = (IDM_LogVolume)i.next();
            DM_ParamDeleteVolumeCommand command = new DM_ParamDeleteVolumeCommand(database, logVolume, true);
            command.execute();
        }
    }
    
    /**
     * Writes the mirror setting under the parameter name for this version, checks the session,
     * then releases it, or aborts it when a step failed.
     */
    private void setMirroredLogParameters(boolean mirrored) throws DM_Exception {
        // The session is connected before the try block, so release runs only once connect has
        // succeeded.
        IDM_ParameterSession session = database.getParameters().getParameterSession();
        session.connect();
        boolean abortSession = true;
        try {
        // Example: a version below DM_VERSION_7403 with mirrored true writes LOG_MODE=DUAL, while
        // later versions write YES or NO under LOG_MIRRORED or UseMirroredLog.
        if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
            if(mirrored) {
                session.put(PARAM_LOG_MODE, KEY_DUAL);
            } else {
                session.put(PARAM_LOG_MODE, KEY_SINGLE);
            }
        } else if(database.getVersion().getNumber() < IDM_Version.DM_VERSION_770306) {
            if(mirrored) {
                session.put(PARAM_LOG_MIRRORED, KEY_YES);
            } else {
                session.put(PARAM_LOG_MIRRORED, KEY_NO);
            }
        } else {
            if(mirrored) {
                session.put(PARAM_USE_MIRRORED_LOG, KEY_YES);
            } else {
                session.put(PARAM_USE_MIRRORED_LOG, KEY_NO);
            }
        }
        session.check();
        // The flag is cleared only after check returns, so an exception from put or check releases
        // the session with abort set to true.
        abortSession = false;
        } finally {
        session.release(abortSession);
        }
    }
    
    private void restoreLogVolumes() throws DM_Exception {
        // From DM_VERSION_74 on, a database session asks the server which log volume is bad and
        // restores it by name. Older versions restore each volume's mirror device through the
        // utility session.
        if(database.getVersion().getNumber() >= IDM_Version.DM_VERSION_74) {
            IDM_DatabaseSession session = database.getDatabaseSession();
            session.connect();
            try {
            // The loop runs at most once per log volume. With two volumes, that means at most two
            // GET and RESTORE pairs, and it stops early once no bad volume is reported.
            for(int i = 0; i < database.getLogVolumes().size(); i++) {
                try {
                    IDM_Result result = session.execute(COMMAND_GET_BAD_LOG_VOLUME);
                    // The reply is read as a property split at '='. Its value is the volume name,
                    // quoted into the restore command, and a null property ends the loop.
                    IDM_ResultProperty resultProperty = result.readProperty('=');
                    if (resultProperty != null) {
                        session.execute(COMMAND_RESTORE_LOG_VOLUME + " '" + resultProperty.getValue() + "'");
                    } else {
                        break;
                    }
                } catch(DM_Exception e) {
                    // SQL error 100: no further bad log volume
                    if(!e.isSQLError(DM_Exception.DBM_ERR_SQL_ROW_NOT_FOUND))
                        throw e;
                    // Any other DM_Exception is rethrown, and the finally block still releases the
                    // session.
                    break;
                }
            }
            } finally {
            session.release();
            }
        } else {
            IDM_UtilitySession session = database.getUtilitySession();
            session.connect();
            try {
            Iterator i = database.getLogVolumes().values().iterator();
            while(i.hasNext()) {
                IDM_LogVolume logVolume = (IDM_LogVolume)i.next();
                // Each restore targets the mirror's device, not the volume's own device.
                DM_VolumeRestoreCommand command = new DM_VolumeRestoreCommand(database, logVolume.getMirror().getDevice());
                command.execute();
            }
            } finally {
            session.release();
            }
        }
    }
    
}
