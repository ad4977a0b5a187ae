package com.sap.jdsr.writer;

/** Thrown if a passport or one of its entries cannot be brought into its net format
 */
public class DsrExceptionFormat extends Exception
{
  /** Constructor
    * @param message  description of the error
    */
  public DsrExceptionFormat(String message)
  {
    super(message);
  }
}
