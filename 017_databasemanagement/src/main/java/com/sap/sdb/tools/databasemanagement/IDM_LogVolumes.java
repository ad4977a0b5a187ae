/*
 * Volume collection type for log volumes, adding no members to IDM_Volumes.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_LogVolumes extends IDM_Volumes {
    
}
