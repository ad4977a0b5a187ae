/*
 * Declares one kernel thread with an id and values read by DM_THREAD_VALUE or by an int index.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_Thread
  extends IDM_DatabaseObject
{
  public abstract int getThreadID();

  public abstract String getValue(DM_THREAD_VALUE value);

  public abstract String getValue(int index);

  public static enum DM_THREAD_VALUE
  {
    OSPID, THREADNAME, DISPATCHCNT, COMMANDCNT, TASKS_ACTIVE, TASKS_TOTAL, TASKCLUSTER;
  }
}
