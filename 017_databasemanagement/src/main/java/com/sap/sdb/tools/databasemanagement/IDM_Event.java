/*
 * Defines the record type that IDM_EventListener.handleDMEvent receives: a list of int type codes
 * and accessors for the type, source, optional data payload and related object or object map. As
 * interface fields, the codes are implicitly public static final. Related kinds take nearby or
 * consecutive values, and every value is distinct, so a listener can subscribe by code alone.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Event {

    // event types
    int DM_EVENT_NONE = 0x00;

    int DM_EVENT_COMMAND_POST = 0x01;

    int DM_EVENT_COMMAND_RESULT = 0x02;

    int DM_EVENT_PROPERTY_CHANGED = 0x0A;

    /**
     * State codes 0x64 and 0x65 (100 and 101) begin the block of refresh codes.
     * IDM_EventManager.addListener subscribes by int value, so a new code must not reuse any value
     * already listed here.
     */
    int DM_EVENT_STATE_REFRESHED = 0x64;

    int DM_EVENT_STATE_CHANGED = 0x65;

    int DM_EVENT_MESSAGES_CHANGED = 0x69;

    int DM_EVENT_DATAAREA_REFRESHED = 0x6E;

    int DM_EVENT_DATAAREAUSAGE_REFRESHED = 0x6F;

    int DM_EVENT_RESTARTINFO_REFRESHED = 0x73;

    int DM_EVENT_LOGAREA_REFRESHED = 0x78;

    int DM_EVENT_LOGSETTINGS_REFRESHED = 0x79;

    int DM_EVENT_LOGAREAUSAGE_REFRESHED = 0x7A;

    int DM_EVENT_LOGAREAACTIVITY_REFRESHED = 0x7B;

    int DM_EVENT_USERSESSIONS_REFRESHED = 0x82;

    int DM_EVENT_USERSESSIONSUSAGE_REFRESHED = 0x83;

    int DM_EVENT_AUTOLOG_REFRESHED = 0x8C;

    int DM_EVENT_AUTOEXTEND_REFRESHED = 0x9B;

    int DM_EVENT_AUTOUPDATESTATISTICS_REFRESHED = 0xA0;

    int DM_EVENT_COMMANDMONITOR_REFRESHED = 0xB1;

    int DM_EVENT_RESOURCEMONITOR_REFRESHED = 0xB4;

    int DM_EVENT_ANALYZER_REFRESHED = 0xBE;

    int DM_EVENT_ANALYZER_DATA_SETS_REFRESHED = 0xBF;

    int DM_EVENT_ANALYZER_LOG_ITEMS_REFRESHED = 0xC0;

    int DM_EVENT_DATABASETRACE_REFRESHED = 0xC8;

    int DM_EVENT_DATAVOLUMES_REFRESHED = 0xD2;

    int DM_EVENT_LOGVOLUMES_REFRESHED = 0xDC;

    int DM_EVENT_ACTIVITIES_REFRESHED = 0xE6;

    int DM_EVENT_ACTIVITY_COMMANDS_REFRESHED = 0xE7;

    int DM_EVENT_ACTIVITY_IO_REFRESHED = 0xE8;

    int DM_EVENT_ACTIVITY_LOCK_REFRESHED = 0xE9;

    int DM_EVENT_ACTIVITY_LOG_REFRESHED = 0xEA;

    int DM_EVENT_ACTIVITY_SCANSORT_REFRESHED = 0xEB;

    /**
     * Cache refresh codes run consecutively from 0xF0 to 0xF6 (240 to 246), stopping short of the
     * parameter codes that begin at 0xFA (250).
     */
    int DM_EVENT_CACHES_REFRESHED = 0xF0;

    int DM_EVENT_DATA_CACHE_REFRESHED = 0xF1;

    int DM_EVENT_SQLDATA_CACHE_REFRESHED = 0xF2;

    int DM_EVENT_OMSDATA_CACHE_REFRESHED = 0xF3;

    int DM_EVENT_HISTORYUNDO_CACHE_REFRESHED = 0xF4;

    int DM_EVENT_CATALOG_CACHE_REFRESHED = 0xF5;

    int DM_EVENT_SEQUENCE_CACHE_REFRESHED = 0xF6;

    // database parameter
    int DM_EVENT_PARAMETER_REFRESHED = 0xFA;

    int DM_EVENT_PARAMETERGROUP_REFRESHED = 0xFB;

    int DM_EVENT_PARAMETERSET_REFRESHED = 0xFC;

    int DM_EVENT_SYSTEMTABLES_REFRESHED = 0x12C;

    // diagnosis file objects
    int DM_EVENT_DIAGNOSISFILES_REFRESHED = 0x136;

    int DM_EVENT_DIAGNOSISFILE_REFRESHED = 0x137;

    // serverinfo objects
    int DM_EVENT_SERVERINFOS_REFRESHED = 0x140;

    int DM_EVENT_SERVERINFO_REFRESHED = 0x141;

    // backup objects
    int DM_EVENT_BACKUP_REFRESHED = 0x15E;

    int DM_EVENT_BACKUP_HISTORY_REFRESHED = 0x15F;

    int DM_EVENT_BACKUP_HISTORY_ITEMS_REFRESHED = 0x160;

    int DM_EVENT_BACKUPMEDIA_REFRESHED = 0x161;

    /**
     * Backup medium changed, added and deleted take 0x190 to 0x192 (400 to 402). Volume codes use
     * the same changed, added, deleted order at 0x1F4 to 0x1F6.
     */
    int DM_EVENT_BACKUP_MEDIUM_CHANGED = 0x190;

    int DM_EVENT_BACKUP_MEDIUM_ADDED = 0x191;

    int DM_EVENT_BACKUP_MEDIUM_DELETED = 0x192;

    int DM_EVENT_RECOVERY_AUTOREPLACE = 0x1CC;

    // volume changes/additions/deletions
    int DM_EVENT_VOLUME_CHANGED = 0x1F4;

    int DM_EVENT_VOLUME_ADDED = 0x1F5;

    int DM_EVENT_VOLUME_DELETED = 0x1F6;

    // long running tasks
    int DM_EVENT_ACTION_ADDED = 0x259;

    int DM_EVENT_ACTION_DELETED = 0x25A;

    int DM_EVENT_ACTION_STATECHANGED = 0x25B;

    int DM_EVENT_ACTION_PROPERTYCHANGED = 0x25C;

    int DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED = 0x25D;

    int DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED = 0x25F;

    int DM_EVENT_ACTION_DATABASE_CREATED = 0x262;

    int DM_EVENT_ACTION_DATABASE_ACTIVATED = 0x263;

    int DM_EVENT_ACTION_DATABASE_DROPPED = 0x26C;

    // database snapshots
    int DM_EVENT_SNAPSHOTS_REFRESHED = 0x2BC;

    int DM_EVENT_TASK_MANAGER_REFRESHED = 0x2D0;

    int DM_EVENT_DATABASE_CREATED = 0x320;

    int DM_EVENT_DATABASE_DROPPED = 0x321;

    /**
     * 0x2710 is 10000, above the largest other code here, 0x321 (801), so codes from this base
     * upward do not collide with the defined ones.
     */
    int DM_EVENT_USERTYPE_BASE = 0x2710;

    // properties
    public IDM_Object getObject();

    public IDM_ObjectMap getObjectMap();

    /**
     * getSource, getType and getData share names with the source, eventType and data parameters of
     * IDM_EventManager.raiseEvent.
     */
    public int getType();

    public Object getSource();

    public Object getData();

}
