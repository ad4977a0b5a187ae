package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It carries nothing beyond the message and
 * cause from Exception.
 */
public class JrsContainerNotFoundException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable across rebuilds.
   */
  static final long serialVersionUID = 116654006;
  /**
   * Constructor.
   */
  public JrsContainerNotFoundException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsContainerNotFoundException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsContainerNotFoundException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsContainerNotFoundException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
