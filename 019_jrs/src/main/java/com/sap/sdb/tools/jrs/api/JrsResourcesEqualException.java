package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It adds no fields beyond the message and
 * cause from Exception.
 */
public class JrsResourcesEqualException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable across rebuilds.
   */
  static final long serialVersionUID = 116654019;

  /**
   * Constructor.
   */
  public JrsResourcesEqualException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsResourcesEqualException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsResourcesEqualException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsResourcesEqualException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
