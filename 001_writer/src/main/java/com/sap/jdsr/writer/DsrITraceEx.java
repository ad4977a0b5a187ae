package com.sap.jdsr.writer;

/** Trace data with thread id and line number
  * @see DsrTrace#trace(DsrITrace, int)
 */
public interface DsrITraceEx extends DsrITrace
{
  /** thread id, or null for the name of the current thread */
  public String getThreadId();
  /** line number, or 0 if not known */
  public int getLineNumber();
}
