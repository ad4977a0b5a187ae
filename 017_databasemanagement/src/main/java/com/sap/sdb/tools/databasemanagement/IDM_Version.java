/*
 * Declares a software version as a packed int, its four parts and its text, with a comparison. The
 * constants are reference versions that feature checks compare against.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_Version
{
  /**
   * Each constant packs major, minor, patch and revision into one byte each, from high to low. For
   * example, 117703456 is 0x07040320, which gives 7, 4, 3 and 0x20 = 32, matching 740332. Because
   * the major part is highest, plain int comparison orders the versions.
   */
  public static final int DM_VERSION_72 = 117571584;
  public static final int DM_VERSION_7203 = 117572352;

  public static final int DM_VERSION_73 = 117637120;
  /**
   * 117637167 is 0x0703002F, which gives 7, 3, 0 and 0x2F = 47.
   */
  public static final int DM_VERSION_730047 = 117637167;
  public static final int DM_VERSION_730051 = 117637171;

  public static final int DM_VERSION_74 = 117702656;
  public static final int DM_VERSION_7402 = 117703168;
  public static final int DM_VERSION_7403 = 117703424;
  public static final int DM_VERSION_740310 = 117703434;
  public static final int DM_VERSION_740332 = 117703456;
  public static final int DM_VERSION_740335 = 117703459;
  public static final int DM_VERSION_7404 = 117703680;
  
  public static final int DM_VERSION_75 = 117768192;
  public static final int DM_VERSION_750008 = 117768200;
  public static final int DM_VERSION_750016 = 117768208;
  public static final int DM_VERSION_7501   = 117768448;
  
  public static final int DM_VERSION_76 = 117833728;
  public static final int DM_VERSION_760003 = 117833731;
  public static final int DM_VERSION_760010 = 117833738;
  public static final int DM_VERSION_7601   = 117833984;
  
  public static final int DM_VERSION_77 = 117899264;
  public static final int DM_VERSION_770104 = 117899524;
  public static final int DM_VERSION_770203 = 117899779;
  public static final int DM_VERSION_770306 = 117900038;

  public abstract int getNumber();

  public abstract int getNumberMajor();

  public abstract int getNumberMinor();

  public abstract int getNumberPatch();

  public abstract int getNumberRevision();

  public abstract String getText();

  /**
   * Takes Object rather than IDM_Version, so the compiler does not check the argument type.
   */
  public abstract boolean equalsOrGreater(Object o);
}
