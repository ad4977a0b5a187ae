package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It has no fields of its own, only the
 * message and cause from Exception.
 */
public class JrsForbiddenLivePropertyUpdateException extends Exception
{

  /**
   * A fixed serialVersionUID keeps serialized instances readable after recompiling.
   */
  static final long serialVersionUID = 116654008;
  /**
   * Constructor.
   */
  public JrsForbiddenLivePropertyUpdateException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsForbiddenLivePropertyUpdateException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsForbiddenLivePropertyUpdateException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsForbiddenLivePropertyUpdateException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
