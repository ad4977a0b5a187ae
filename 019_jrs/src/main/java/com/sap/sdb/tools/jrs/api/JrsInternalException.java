package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It holds only a message and/or a cause.
 */
public class JrsInternalException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable across rebuilds.
   */
  static final long serialVersionUID = 116654009;
  /**
   * Constructor.
   */
  public JrsInternalException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsInternalException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsInternalException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsInternalException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
