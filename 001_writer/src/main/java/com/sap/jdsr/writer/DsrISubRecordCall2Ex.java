package com.sap.jdsr.writer;

/** A call record 2 with the module type
 */
public interface DsrISubRecordCall2Ex extends DsrISubRecordCall2
{
  public String getModuleType();
  public boolean setModuleType(String moduleType);
}
