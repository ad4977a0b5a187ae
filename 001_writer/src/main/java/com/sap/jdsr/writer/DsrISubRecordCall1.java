/*
 * Declares the call record kept for a remote call in which the component is the callee. It holds
 * call and receive times, sent and received bytes, the number of calls, and text fields for the
 * other side.
 */
package com.sap.jdsr.writer;

/** A call record of a remote call where the component is callee
  * @see DsrIRecordSetEx#getCall1RecordByNumber(int)
 */
public interface DsrISubRecordCall1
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
  public void setNumberOfCalls(int numberofcalls);
  public String getComponentType();
  /**
   * String setters report success as a boolean, while int setters return nothing.
   */
  public boolean setComponentType(String componenttype);
  public String getDestination();
  public boolean setDestination(String dest);
  public String getComponentName();
  public boolean setComponentName(String componentname);
  public String getAddInfo();
  public boolean setAddInfo(String addinfo);
}
