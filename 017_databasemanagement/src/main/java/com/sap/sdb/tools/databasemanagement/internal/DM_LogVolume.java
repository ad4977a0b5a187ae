/*
 * Represents a log volume that records its partition number on top of the generic volume data,
 * with its volume type fixed to LOG.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public class DM_LogVolume extends DM_Volume implements IDM_LogVolume {

    private int partition;
    
    public DM_LogVolume(IDM_Database database, int number, IDM_SizeValue size, String device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType, int partition) {
        super(database, number, IDM_Volumes.DM_VOLUME_TYPE.LOG, size, device, deviceType);
        this.partition = partition;
    }

    //
    // internal
    // 
    public int getPartition() {
        return partition;
    }
    
    /**
     * Always returns false, whatever the volume's number or partition.
     */
    public boolean isDeletePossible() {
        return false;
    }
    
}
