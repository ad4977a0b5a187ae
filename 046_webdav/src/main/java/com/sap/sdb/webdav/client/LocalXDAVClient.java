/*
 * Carries out the extended XDAV calls in-process instead of over HTTP: dir, xput, xquery and
 * xupdate go straight to a WebDAVService, and getRepository returns that service's repository. The
 * same service object is given to the superclass constructor and kept in a field here, so the
 * inherited WebDAV methods and these added ones reach one server.
 */
package com.sap.sdb.webdav.client;

import com.sap.sdb.webdav.server.WebDAVService;
import com.sap.sdb.webdav.storage.Repository;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.client.LocalDAVClient;
import org.eclipse.webdav.client.WebDAVFactory;

public class LocalXDAVClient extends LocalDAVClient implements XDAVClient
{
  private WebDAVService myWebDAVService;
  
  public LocalXDAVClient(LocalXDAVClient davClient) 
  {
    super(davClient);
    // Only the reference is copied, so the new client and the source client share one
    // WebDAVService and therefore one repository.
    myWebDAVService = davClient.myWebDAVService;
  }
  
  public LocalXDAVClient(WebDAVFactory webDAVFactory, WebDAVService service)
  {
    super(webDAVFactory, service);
    myWebDAVService = service;
  }

  public Repository getRepository()
  {
    return myWebDAVService.getRepository();
  }

  public IResponse dir(ILocator locator, IContext context)
    throws IOException
  {
    return myWebDAVService.dir(locator, context);
  }

  public IResponse xput(ILocator locator, IContext context, InputStream input)
    throws IOException
  {
    return myWebDAVService.xput(locator, context, input);
  }

  public IResponse xquery(ILocator locator, IContext context, InputStream body)
    throws IOException
  {
    return myWebDAVService.xquery(locator, context, body);
  }

  public IResponse xupdate(ILocator locator, IContext context, InputStream body)
    throws IOException
  {
    return myWebDAVService.xupdate(locator, context, body);
  }
}
