package com.sap.sdb.webdav.storage;

public class FolderRequiredException extends ResourceExeption
{
  /**
   * @param resourceName the resource which is required to be a folder
   */
  public FolderRequiredException(String resourceName)
  {
    // The message text carries a '#' marker, and the resource name is passed alongside it.
    super(resourceName, "This action requires that # is a folder");
  }

}
