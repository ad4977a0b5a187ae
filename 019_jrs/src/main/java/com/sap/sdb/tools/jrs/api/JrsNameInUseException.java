package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It holds only a message and/or a cause.
 */
public class JrsNameInUseException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable across rebuilds.
   */
  static final long serialVersionUID = 116654013;
  /**
   * Constructor.
   */
  public JrsNameInUseException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsNameInUseException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsNameInUseException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsNameInUseException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
