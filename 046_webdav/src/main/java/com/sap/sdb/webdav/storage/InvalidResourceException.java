/*
 * IOException whose message quotes the given resource name as invalid.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class InvalidResourceException extends IOException
{
  public InvalidResourceException(String name)
  {
    super("Resource '" + name + "' is invalid");
  }
}
