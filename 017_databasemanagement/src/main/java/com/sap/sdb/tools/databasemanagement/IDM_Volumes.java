/*
 * Declares the volumes of one type, found by number or device, with a maximum count and a fresh
 * volume for adding. Two enums go with it. Device types give a one-letter short name, and volume
 * types build names such as DATA0001 or LOG001 from a volume number.
 */
package com.sap.sdb.tools.databasemanagement;

import java.text.MessageFormat;

public abstract interface IDM_Volumes extends IDM_DatabaseObjectMap, IDM_MonitorObject
{
  public static final int DM_VOLUME_DEFAULT_LOG_PARTITION = 1;

  public abstract DM_VOLUME_TYPE getType();

  public abstract IDM_Volume getVolume(int number);

  public abstract IDM_Volume getVolume(String device);

  public abstract int getMaxVolumes();

  public abstract IDM_Volume getNewVolume();

  public abstract void refreshIO()
    throws DM_Exception;

  public abstract boolean isDeletePossible();

  /**
   * Each constant stores its display name, which getName returns and getShortName cuts to one
   * letter.
   */
  public static enum DM_VOLUME_DEVICE_TYPE
  {
    UNKNOWN("UNKNOWN"), 
    FILE("FILE"), 
    LINK("LINK"), 
    RAW("RAW");

    private String name;

    private DM_VOLUME_DEVICE_TYPE(String name) {
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }

    public String getShortName() {
      // First letter of the name: U, F, L or R, which are all different for the four constants.
      return this.name.substring(0, 1);
    }
  }

  public static enum DM_VOLUME_TYPE
  {
    UNKNOWN("UNKNOWN"), 
    DATA("DATA"), 
    LOG("LOG");

    private String name;

    private DM_VOLUME_TYPE(String name) {
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }

    /**
     * Builds a volume name from the type name and a zero-padded number. DATA pads to four digits
     * and LOG to three, so 7 gives DATA0007 or LOG007. Longer numbers are not cut, so 12345 gives
     * DATA12345. UNKNOWN matches no case and returns an empty string.
     */
    public String getName(int number)
    {
      Object[] objs = { getName(), new Integer(number) };

      switch (this)
      {
      case DATA:
        return MessageFormat.format("{0}{1,number,0000}", objs);
      case LOG:
        return MessageFormat.format("{0}{1,number,000}", objs);
      }

      return "";
    }

    public String getMirrorName()
    {
      // Puts M in front of the type name, giving MDATA, MLOG or MUNKNOWN.
      return "M" + getName();
    }
  }
}
