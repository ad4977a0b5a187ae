package com.sap.sdb.webdav.client;

import org.eclipse.webdav.internal.kernel.DAVException;

/**
 * The handle's kind (file or collection) does not match the resource on the server.
 */
public class InvalidHandleException extends DAVException
{
  public InvalidHandleException()
  {
    super("The handle does not match the type of the resource");
  }

  public InvalidHandleException(String message)
  {
    super(message);
  }
}
