package com.sap.sdb.webdav.storage;

/**
 * An exception that indicates that an unsupported method
 * has been called.
 */
public class NotImplementedException extends ResourceExeption
{
  public NotImplementedException(String resourceName,
                                 String method)
  {
    // The '#' marks where ResourceExeption inserts the quoted resource name.
    super(resourceName, "Method not supported. (" + method + ") #");
  }
}
