package com.sap.sdb.tools.jrs.api;

import com.sap.sdb.tools.jrs.impl.JrsLog;

import org.eclipse.webdav.client.URLTable;

/**
 * Contains a Table with status information about an operation on a collection of resources.
 */
public class JrsMultiStatusException extends Exception
{

  static final long serialVersionUID = 116654012;
  /**
   * Only the constructors taking aData set this, and all others leave it null. It is held as an
   * Object but read back as a URLTable.
   */
  protected Object data = null;

  /**
   * Constructor.
   */
  public JrsMultiStatusException()
  {
  }

  /**
   * Constructor.
   * @param aThrowable explicit exception
   */
  public JrsMultiStatusException(Throwable aThrowable)
  {
    super(aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   */
  public JrsMultiStatusException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aThrowable explicit exception
   */
  public JrsMultiStatusException(String aMessage, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aData the status table
   */
  public JrsMultiStatusException(String aMessage, Object aData)
  {
    super(aMessage);
    data = aData;
  }

  /**
   * Constructor.
   * @param aMessage text which provides additional Details
   * @param aData the status table
   * @param aThrowable explicit exception
   */
  public JrsMultiStatusException(String aMessage, Object aData, Throwable aThrowable)
  {
    super(aMessage, aThrowable);
    data = aData;
  }

  /**
   * @return a table with status information
   */
  public URLTable getStatusTable()
  {
    JrsLog.getLogger().trace();

    // This returns null when no data was passed. Any aData that is not a URLTable makes the cast
    // throw ClassCastException.
    return (URLTable)data;
  }

}
