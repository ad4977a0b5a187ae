/*
 * IOException saying the given detail's length is too large.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class NameTooLongException extends IOException
{
  public NameTooLongException(String detail)
  {
    super("The length of " + detail + " is too large");
  }
}
