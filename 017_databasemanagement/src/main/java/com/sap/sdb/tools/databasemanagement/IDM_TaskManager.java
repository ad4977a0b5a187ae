/*
 * Declares the task and thread monitor of a database. refresh loads the tasks of one DM_TASK_TYPE,
 * isRefreshed tells whether that type is loaded, and getTasks returns them. Threads and thread
 * statistics have their own refresh and getters. Column descriptions are returned as maps keyed by
 * string.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.HashMap;

public abstract interface IDM_TaskManager
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  public abstract boolean isRefreshed(IDM_Task.DM_TASK_TYPE dmTaskType);

  public abstract void refresh(IDM_Task.DM_TASK_TYPE taskType, boolean event)
    throws DM_Exception;

  /**
   * Switches time measurement on or off in the database; this can throw DM_Exception.
   */
  public abstract void setTimeMeasurement(boolean enable)
    throws DM_Exception;

  public abstract IDM_Task[] getTasks();

  public abstract HashMap<String, IDM_ColumnDescription> getTaskDetailColumnDecriptions();

  public abstract boolean isThreadsRefreshed();

  public abstract void refreshThreads()
    throws DM_Exception;

  public abstract IDM_Thread[] getThreads();

  /**
   * Reads one thread statistic by a DM_THREAD_STATISTICS_VALUE constant or by an int index.
   */
  public abstract String getThreadStatisticsValue(DM_THREAD_STATISTICS_VALUE value);

  public abstract String getThreadStatisticsValue(int index);

  public abstract HashMap<String, IDM_ColumnDescription> getThreadStatisticsColumnDecriptions();

  /**
   * Names of the thread statistics counters readable through getThreadStatisticsValue.
   */
  public static enum DM_THREAD_STATISTICS_VALUE
  {
    DISPATCHCNT, COMMANDCNT, VWAITCNT, VSUSPENDCNT, VSLEEPCNT, PRIOCNT, USERTASKREADCNT, USERTASKWRITECNT, TASKIOCNT, IOCNT, REGIONACCESSCNT, REGIONCOLLCNT, REGIONWAITCNT, VBEGEXCLTASCOLLCNT, VENDEXCLTASCOLLCNT, TASKSELFSUSPCNT;
  }
}
