package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception, so callers must catch or declare it. It adds no fields, only the message and
 * cause kept by Exception.
 */
public class JrsContainerDeletionFailedException extends Exception
{

  /**
   * A fixed serialVersionUID keeps serialized instances readable after recompiling.
   */
  static final long serialVersionUID = 116654005;
  /**
   * Constructor.
   */
  public JrsContainerDeletionFailedException()
  {
    super();
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsContainerDeletionFailedException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsContainerDeletionFailedException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsContainerDeletionFailedException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
