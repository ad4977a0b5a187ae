package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It adds no fields beyond the message and
 * cause from Exception.
 */
public class JrsResourceNotFoundException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable across rebuilds.
   */
  static final long serialVersionUID = 116654018;
  /**
   * Constructor.
   */
  public JrsResourceNotFoundException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsResourceNotFoundException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsResourceNotFoundException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsResourceNotFoundException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
