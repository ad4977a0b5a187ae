/*
 * Declares one data or log volume: number, name, type, size, device and device type, an optional
 * mirror, and read/write counters. The setters change size and device settings, while save and
 * delete act on the database and can throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public abstract interface IDM_Volume
  extends IDM_DatabaseObject
{
  public abstract String getName();

  public abstract int getNumber();

  public abstract IDM_Volumes.DM_VOLUME_TYPE getType();

  public abstract IDM_SizeValue getSize();

  public abstract String getDevice();

  public abstract IDM_Volumes.DM_VOLUME_DEVICE_TYPE getDeviceType();

  public abstract boolean isMirrored();

  /**
   * Pair with isMirrored before using the mirror.
   */
  public abstract IDM_VolumeMirror getMirror();

  public abstract void setSize(IDM_SizeValue value);

  public abstract void setDevice(String value);

  public abstract void setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE value);

  public abstract void save()
    throws DM_Exception;

  public abstract void delete()
    throws DM_Exception;

  /**
   * The counters are longs, so counts beyond the int range are kept.
   */
  public abstract long getReadCount();

  public abstract long getReadPageCount();

  public abstract long getWriteCount();

  public abstract long getWritePageCount();
}
