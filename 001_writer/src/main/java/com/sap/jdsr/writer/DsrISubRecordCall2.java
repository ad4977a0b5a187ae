/*
 * Declares the call record kept for a remote call in which the component is the caller. It has the
 * same times and counters as the callee record, but module and function names as its text fields.
 * DsrISubRecordCall2Ex adds a module type.
 */
package com.sap.jdsr.writer;

/** A call record of a remote call where the component is caller
  * @see DsrIRecordSetEx#getCall2RecordByNumber(int)
 */
public interface DsrISubRecordCall2
{
  public void clear();
  public boolean isValid();
  public int getCallTime();
  public void setCallTime(int calltime);
  public int getReceiveTime();
  public void setReceiveTime(int receivetime);
  public int getSentBytes();
  public void setSentBytes(int sentbytes);
  public int getReceivedBytes();
  public void setReceivedBytes(int receivedbytes);
  public int getNumberOfCalls();
  public void setNumberOfCalls(int numberOfCalls);
  public String getModuleName();
  public boolean setModuleName(String modulename);
  public String getFunctionName();
  public boolean setFunctionName(String functionname);
  public String getAddInfo();
  public boolean setAddInfo(String addinfo);
}
