package com.sap.jdsr.writer;

/** The main record with the database time
 */
public interface DsrIMainRecordEx extends DsrIMainRecord
{
  public int getDbTime();
  public void setDbTime(int dbTime);
}
