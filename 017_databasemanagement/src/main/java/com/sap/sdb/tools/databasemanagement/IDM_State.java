/*
 * Declares the operating state of a database: a state value with log-full and data-full flags,
 * boolean shortcuts for each state and for combinations, and the start date. The setters move the
 * database to offline, admin or online, optionally naming a kernel type; each setter can throw
 * DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;

public abstract interface IDM_State
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  /**
   * Reloads the state value and takes an event flag, as TaskManager.refresh does.
   */
  public abstract void refreshOnlyStateValue(boolean event)
    throws DM_Exception;

  public abstract IDM_StateValue getValue();

  public abstract IDM_BooleanValue getLogFull();

  public abstract IDM_BooleanValue getDataFull();

  public abstract boolean isOffline();

  public abstract boolean isAdmin();

  public abstract boolean isOnline();

  public abstract boolean isStandby();

  public abstract boolean isRunning();

  public abstract boolean isLogFull();

  public abstract boolean isDataFull();

  /**
   * isFull and isOnlineAndNotFull combine the single checks above, so callers need not test
   * several flags.
   */
  public abstract boolean isFull();

  public abstract boolean isOnlineAndNotFull();

  public abstract IDM_DateValue getStartDate();

  public abstract void setOffline()
    throws DM_Exception;

  public abstract void setAdmin()
    throws DM_Exception;

  public abstract void setOnline()
    throws DM_Exception;

  /**
   * Overloads of setAdmin and setOnline that choose a kernel type; getKernelType reports the type.
   */
  public abstract void setAdmin(IDM_Database.DM_KERNEL_TYPE kernelType)
    throws DM_Exception;

  public abstract void setOnline(IDM_Database.DM_KERNEL_TYPE kernelType)
    throws DM_Exception;

  public abstract IDM_Database.DM_KERNEL_TYPE getKernelType();
}
