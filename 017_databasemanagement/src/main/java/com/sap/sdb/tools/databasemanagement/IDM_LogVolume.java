/*
 * Volume type for the log area that also reports an int partition number.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_LogVolume extends IDM_Volume {

    public int getPartition();

}
