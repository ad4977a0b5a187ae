/*
 * Declares one task of the database kernel. Basic values are read by enum or index, with typed
 * getters for the cancel flag, logon date and ownership. canCancel and canKill gate the cancel and
 * kill actions. Detail values have their own refresh, existence check and getters by
 * DM_TASK_DETAIL or index.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public abstract interface IDM_Task
  extends IDM_DatabaseObject
{
  /**
   * Two ways to read a basic value: by a DM_TASK_VALUE constant or by an int index.
   */
  public abstract String getValue(DM_TASK_VALUE value);

  public abstract String getValue(int index);

  public abstract int getTaskID();

  public abstract IDM_BooleanValue getCanceled();

  public abstract IDM_DateValue getLogonDate();

  public abstract IDM_BooleanValue getOwn();

  /**
   * Check these before calling cancel or kill; those two actions can throw DM_Exception.
   */
  public abstract boolean canCancel();

  public abstract boolean canKill();

  public abstract void cancel()
    throws DM_Exception;

  public abstract void kill()
    throws DM_Exception;

  /**
   * Details are loaded apart from the basic values; existsDetails reports whether any are present
   * to read.
   */
  public abstract void refreshDetails()
    throws DM_Exception;

  public abstract boolean existsDetails();

  public abstract String getDetail(DM_TASK_DETAIL detail);

  public abstract String getDetail(int index);

  /**
   * Task type filter, also used by IDM_TaskManager.refresh and isRefreshed.
   */
  public static enum DM_TASK_TYPE
  {
    ACTIVE, 
    RUNNABLE, 
    USER, 
    SYSTEM, 
    ALL;
  }

  /**
   * Names of the basic task values. Inserting or reordering constants changes their ordinal(),
   * which matters to any code that maps them to int indexes.
   */
  public static enum DM_TASK_VALUE
  {
    DBPID, OSPID, TASKTYPE, APPID, STATEDESC, CANCEL_FLAG, TIMEOUT, WAITING4TASK, WAITING4ROOT, EXTENDEDTASKSTATE, SESSION, TRANSCOUNT, PROCESS, USERNAME, CONNECTDATE, CONNECTTIME, REQTIMEOUT, LOCKMODE, LOCKSTATE, REQMODE, REQSTATE, APPLPROCESS, APPLNODEID, OMSCOMROUTINENAME;
  }

  /**
   * Names of the per-task detail statistics, with the same ordinal caution as DM_TASK_VALUE.
   */
  public static enum DM_TASK_DETAIL
  {
    DBPID, TASKNAME, STATEDESC, UKTID, APPL_NODEID, APPL_PROCESS, DISPATCHCNT, COMMANDCNT, PRIOCNT, TASKSELFSUSPCNT, REGIONACCESSCNT, SIOREADCNT, SIOREADPAGES, SIOREADAVGABSTIME, SIOREADTOTABSTIME, SIOWRITECNT, SIOWRITEPAGES, SIOWRITEAVGABSTIME, SIOWRITETOTABSTIME, IOREADCNT, IOREADPAGES, IOREADAVGRELTIME, IOREADTOTRELTIME, IOREADAVGABSTIME, IOREADTOTABSTIME, IOWRITECNT, IOWRITEPAGES, IOWRITEAVGRELTIME, IOWRITETOTRELTIME, IOWRITEAVGABSTIME, IOWRITETOTABSTIME, BKPREADCNT, BKPREADPAGES, BKPREADAVGRELTIME, BKPREADTOTRELTIME, BKPREADAVGABSTIME, BKPREADTOTABSTIME, BKPWRITECNT, BKPWRITEPAGES, BKPWRITEAVGRELTIME, BKPWRITETOTRELTIME, BKPWRITEAVGABSTIME, BKPWRITETOTABSTIME, VSUSPENDCNT, VSUSPENDAVGRELTIME, VSUSPENDTOTRELTIME, VSUSPENDAVGABSTIME, VSUSPENDTOTABSTIME, VWAITCNT, VWAITAVGRELTIME, VWAITTOTRELTIME, VWAITAVGABSTIME, VWAITTOTABSTIME, VSLEEPCNT, VSLEEPAVGRELTIME, VSLEEPTOTRELTIME, VSLEEPAVGABSTIME, VSLEEPTOTABSTIME, CMDCNT, AVGCMDEXECUTETIME, TOTCMDEXECUTETIME, AVGCMDWAITRELTIME, TOTCMDWAITRELTIME, AVGCMDWAITABSTIME, TOTCMDWAITABSTIME, OMSCOMROUTINENAME, OMSCALLBACKCOUNT, OMSCALLBACKMETHOD;
  }
}
