/*
 * Abstract IOException that keeps a resource name and splices it, quoted, into the message at its
 * '#'.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public abstract class ResourceExeption extends IOException
{
  private String myResourceName;

  public ResourceExeption(String resourceName,
                          String msg)
  {
    super(insertResourceIntoMessage(resourceName, msg));
    myResourceName = resourceName;
  }

  private static String insertResourceIntoMessage(String name,
                                                  String msg)
  {
    // The message must contain '#', because otherwise substring(0, -1) throws. Only the first '#'
    // is replaced, so "(PUT) #" with name a becomes "(PUT) 'a'".
    int index = msg.indexOf('#');
    String newMsg = msg.substring(0, index) + "'" + name + "'" + msg.substring(index + 1);
    return newMsg;
  }

  public String getResourceName()
  {
    return myResourceName;
  }
}
