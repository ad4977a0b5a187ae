/*
 * Checked IOException whose message prefixes the given detail with "Invalid range: ".
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class InvalidRangeException extends IOException
{
  public InvalidRangeException(String message)
  {
    super("Invalid range: " + message);
  }
}
