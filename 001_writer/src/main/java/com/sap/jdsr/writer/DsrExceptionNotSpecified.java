package com.sap.jdsr.writer;

/** Thrown if passport entries are requested without a filter
 */
public class DsrExceptionNotSpecified extends Exception
{
  /** Constructor
    * @param message  description of the error
    */
  public DsrExceptionNotSpecified(String message)
  {
    super(message);
  }
}
