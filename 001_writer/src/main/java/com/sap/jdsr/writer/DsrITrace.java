package com.sap.jdsr.writer;

/** Data of one trace line, given by the application to <code>DsrTrace.trace</code>
  * @see DsrTrace#trace(DsrITrace, int)
 */
public interface DsrITrace
{
  /** component name; the trace file goes into the directory of the component */
  public String getComponentName();
  public String getModuleName();
  public String getModuleType();
  public String getMessage();
  /** duration in milliseconds */
  public int getDuration();
  public String getExternalAccess();
  /** the transaction id, 32 characters */
  public String GetTransId();
}
