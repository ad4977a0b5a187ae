/*
 * Signals that a WebDAV repository is missing or unreachable, carrying only a message.
 */
package com.sap.sdb.websql.util;

public class NoRepositoryException extends Exception
{

  public NoRepositoryException(String msg)
  {
    super(msg);
  }
  
}
