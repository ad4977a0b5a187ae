package com.sap.sdb.tools.jrs.api;

/**
 * Checked exception that callers must catch or declare. It adds no fields of its own beyond the
 * message and cause from Exception.
 */
public class JrsResourceNoCollectionException extends Exception
{

  /**
   * A fixed serialVersionUID keeps the serialized form stable across rebuilds.
   */
  static final long serialVersionUID = 116654017;
  /**
   * Constructor.
   */
  public JrsResourceNoCollectionException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsResourceNoCollectionException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsResourceNoCollectionException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsResourceNoCollectionException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

}
