/*
 * Declares the main record of a record set, the one activity whose timings, identity and text
 * fields are written with the set. It is reached through DsrIRecordSetEx.getMainRecord. The
 * example fills start time, action, user id, a new transaction id and response time on it before
 * writing. DsrIMainRecordEx adds a database time.
 */
package com.sap.jdsr.writer;

/** The main record of a record set: one activity of the component
  * @see DsrIRecordSetEx#getMainRecord()
 */
public interface DsrIMainRecord
{
  public void clear();
  public boolean isValid();
  public long getStartTime();
  public void setStartTime();
  public void setStartTime(long s);
  public int getService();
  public void setService(int srv);
  public int getActionType();
  public void setActionType(int acttiontype);
  public int getCpuTime();
  public void setCpuTime(int cputime);
  public int getQueueTime();
  public void setQueueTime(int queuetime);
  public int getLoadTime();
  public void setLoadTime(int loadtime);
  public int getGenTime();
  public void setGenTime(int gentime);
  public int getNetTime();
  public void setNetTime(int nettime);
  public int getWaitTime();
  public void setWaitTime(int waittime);
  public int getRespTime();
  public void setRespTime(int resptime);
  public int getMaxMem();
  public void setMaxMem(int maxmem);
  public int getLuwInfo();
  public void setLuwInfoStart();
  public void setLuwInfoEnd();
  public String getTransId();
  public boolean setTransId(String transid);
  /**
   * The transaction id can be set as a string or taken from a passport, whose interface also
   * offers getTransId.
   */
  public boolean setTransId(DsrIPassport passport);
  public void setNewTransId();
  public String getAction();
  public boolean setAction(String act);
  public String getUserId();
  public boolean setUserId(String userid);
  public String getAddInfo();
  public boolean setAddInfo(String addinfo);
}
