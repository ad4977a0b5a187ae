/*
 * Declares the mirror of a volume, with its own device and device type and a link back to the
 * volume.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_VolumeMirror extends IDM_DatabaseObject
{
  public abstract IDM_Volume getVolume();

  public abstract String getDevice();

  public abstract IDM_Volumes.DM_VOLUME_DEVICE_TYPE getDeviceType();

  public abstract void setDevice(String value);

  public abstract void setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE value);
}
