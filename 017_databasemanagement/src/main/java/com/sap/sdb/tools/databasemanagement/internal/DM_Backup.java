/*
 * Groups a database's backup functions. It hands out backup media, history and history items, each
 * created on first request and kept for later calls, and it translates type bit masks into display
 * names. dispose releases each child that was created and clears its field, so a later getter
 * builds a new one, and then calls the base dispose.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ActionManager;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItems;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedia;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;

import java.util.ArrayList;

/**
 * Class to represent the backup functions of a database, see {@link DM_Database}.
 */
public class DM_Backup extends DM_DatabaseMonitorObject implements IDM_Backup {

  /**
   * Created by the getters below on first use and released in dispose; null until then.
   */
  private IDM_BackupMedia media = null;
  private IDM_BackupHistory history = null;
  private IDM_BackupHistoryItems historyItems = null;
  
  /**
   * Constructor
   * @param database  the database
   */
  public DM_Backup(IDM_Database database) {
    super(database);
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#getEventType()
   */
  public int getEventType() {
    return IDM_Event.DM_EVENT_BACKUP_REFRESHED;
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getMedia()
   */
  public IDM_BackupMedia getMedia() {
    if (media == null) {
      media = new DM_BackupMedia(database);
    }
    return media;
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getHistory()
   */
  public IDM_BackupHistory getHistory() {
    if (history == null) {
      history = new DM_BackupHistory(database);
    }
    return history;
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getHistoryItems()
   */
  public IDM_BackupHistoryItems getHistoryItems() {
    if (historyItems == null) {
      historyItems = new DM_BackupHistoryItems(database);
    }
    return historyItems;
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getManager()
   */
  public IDM_ActionManager getManager() {
    // The manager is taken from the DM_DatabaseManagement singleton, not held per database.
    return DM_DatabaseManagement.getInstance().getActionManager();
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getNewAction()
   */
  public IDM_BackupAction getNewAction() {
    // Each call creates a new action for this database; nothing here keeps a reference to it.
    IDM_BackupAction backupAction = new DM_BackupAction(database);
    return backupAction;
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getBackupTypeNames(int)
   */
  public String[] getBackupTypeNames(int backupTypeMask) {
    ArrayList<String> list = new ArrayList<String>();
    // Each set bit adds its name in a fixed order: a mask with the complete and log bits gives
    // COMPLETE DATA, LOG, and a mask of 0 gives an empty array.
    if ((backupTypeMask & DM_BACKUP_TYPE_COMPLETE) > 0) {
      list.add("COMPLETE DATA");
    }
    if ((backupTypeMask & DM_BACKUP_TYPE_INCREMENTAL) > 0) {
      list.add("INCREMENTAL DATA");
    }
    if ((backupTypeMask & DM_BACKUP_TYPE_LOG) > 0) {
      list.add("LOG");
    }
    if ((backupTypeMask & DM_BACKUP_TYPE_AUTOLOG) > 0) {
      list.add("AUTOLOG");
    }
    return list.toArray(new String[list.size()]);
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getDeviceTypeNames(int)
   */
  public String[] getDeviceTypeNames(int deviceTypeMask) {
    ArrayList<String> list = new ArrayList<String>();
    // Same scheme for device types; a mask with the file and pipe bits gives FILE, PIPE.
    if ((deviceTypeMask & DM_BACKUP_DEVICE_TYPE_FILE) > 0) {
      list.add("FILE");
    }
    if ((deviceTypeMask & DM_BACKUP_DEVICE_TYPE_TAPE) > 0) {
      list.add("TAPE");
    }
    if ((deviceTypeMask & DM_BACKUP_DEVICE_TYPE_PIPE) > 0) {
      list.add("PIPE");
    }
    return list.toArray(new String[list.size()]);
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_Backup#getBackupToolNames()
   */
  public String[] getBackupToolNames() {
    // Goes through getMedia, so asking for tool names creates the media object if needed.
    return getMedia().getToolTypes();
  }
  
  public void dispose() {
    // Each child is disposed only if it was created, then cleared.
    if (media != null) {
      media.dispose();
      media = null;
    }
    if (history != null) {
      history.dispose();
      history = null;
    }
    if (historyItems != null) {
      historyItems.dispose();
      historyItems = null;
    }
    super.dispose();
  }
  
}
