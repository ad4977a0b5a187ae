package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception with no message-only constructor. Pass a cause, or a message together with a
 * cause.
 */
public class JrsContainerUnknownAliasException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable.
   */
  static final long serialVersionUID = 116654007;

  /**
   * Constructor.
   */
  public JrsContainerUnknownAliasException()
  {
    super();
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsContainerUnknownAliasException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsContainerUnknownAliasException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
