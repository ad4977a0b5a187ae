/*
 * Monitorable log settings with three enum-typed modes: log, overwrite and writer. Each getter
 * pairs with a setter that takes the same enum and may throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_LogAreaSettings extends IDM_DatabaseObject, IDM_MonitorObject {

    // log settings
    public static enum DM_LOGAREA_LOG_MODE {
        /**
         * Each of the three mode enums puts UNKNOWN first, at ordinal 0, ahead of its two named
         * modes.
         */
        UNKNOWN, SINGLE, MIRRORED
    };

    public static enum DM_LOGAREA_OVERWRITE_MODE {
        UNKNOWN, NORMAL, OVERWRITE
    };

    public static enum DM_LOGAREA_WRITER_MODE {
        UNKNOWN, ACTIVATED, DEACTIVATED
    };

    public DM_LOGAREA_LOG_MODE getLogMode();

    public DM_LOGAREA_OVERWRITE_MODE getOverwriteMode();

    public DM_LOGAREA_WRITER_MODE getWriterMode();

    public void setLogMode(DM_LOGAREA_LOG_MODE logMode) throws DM_Exception;

    public void setOverwriteMode(DM_LOGAREA_OVERWRITE_MODE overwriteMode) throws DM_Exception;

    public void setWriterMode(DM_LOGAREA_WRITER_MODE writerMode) throws DM_Exception;

}
