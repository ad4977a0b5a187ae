/*
 * Holds one access-control entry as an id GUID, a name and a description, plus int constants for
 * inheritance mode and allow or deny type. The constructor is protected, so package code or
 * subclasses create instances.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

//class UM_ACE
public class UM_ACE
{
  // ***********************************************
  // ***************** Constants *******************
  // ***********************************************
  static final UM_GUID ACE_ID_READ 
  = new UM_GUID(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                           0, 0, 0, 0, 3});

  public static int  WITH_INHERITANCE   = 1; 
  public static int  NO_INHERITANCE     = 2; 

  public static int  TYPE_ALLOW = 1; 
  public static int  TYPE_DENY  = 2; 

  // ***********************************************
  // ***************** Variables *******************
  // ***********************************************
  IUM_Storage m_Storage = null;

  UM_GUID     m_Id               = null;
  UM_Value    m_Name             = null;
  UM_Value    m_Description      = null;

  private SdbLogger m_Logger;

  protected UM_ACE(IUM_Storage storage, UM_GUID id, UM_Value name, UM_Value description)
  {
    // The logger comes from the storage, so storage must be non-null or the constructor throws
    // NullPointerException before any field is set.
    m_Logger = storage.getLogger();
    m_Logger.trace();

    m_Id          = id;
    m_Name        = name;
    m_Description = description;
  }
}//class UM_ACE
