/*
 * Sends the extended XDAV calls to a remote server over HTTP through the inherited httpClient. dir
 * sends a GET with the directory-listing flag set on the context. xput, xquery and xupdate each
 * send a POST with the given stream as the request body, and they differ only in the value stored
 * under the "xdb" context key. Each method writes into the caller's context, so a context that is
 * reused keeps the flag or the "xdb" value for the next request.
 */
package com.sap.sdb.webdav.client;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.client.RemoteDAVClient;
import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.http.client.HttpClient;
import org.eclipse.webdav.http.client.Request;
import org.eclipse.webdav.internal.kernel.utils.Assert;

public class RemoteXDAVClient extends RemoteDAVClient implements XDAVClient
{
  public RemoteXDAVClient(RemoteXDAVClient davClient) 
  {
    super(davClient);
  }
  
  public RemoteXDAVClient(WebDAVFactory webDAVFactory, HttpClient httpClient) 
  {
    super(webDAVFactory, httpClient);
  }
  
  public IResponse dir(ILocator locator, IContext context) throws IOException 
  {
    Assert.isNotNull(locator);
    Assert.isNotNull(context);
    // This flag is what separates a directory listing from an ordinary GET of the same locator,
    // since the method and the URL stay the same.
    context.setDirectoryListing(true);
    Request request = newRequest(locator, context, "GET");
    return httpClient.invoke(request);
  }
  
  public IResponse xput(ILocator locator, IContext context, InputStream input) throws IOException
  {
    Assert.isNotNull(locator);
    Assert.isNotNull(context);
    // The server learns which XDAV operation is wanted from this "xdb" entry, because all three
    // extended operations use the same POST method.
    context.put("xdb", "xput");
    Request request = newRequest(locator, context, input, "POST");
    return httpClient.invoke(request);
  }

  public IResponse xquery(ILocator locator, IContext context, InputStream body) throws IOException
  {
    Assert.isNotNull(locator);
    Assert.isNotNull(context);
    context.put("xdb", "xquery");
    Request request = newRequest(locator, context, body, "POST");
    return httpClient.invoke(request);
  }
  
  public IResponse xupdate(ILocator locator, IContext context, InputStream body) throws IOException
  {
    Assert.isNotNull(locator);
    Assert.isNotNull(context);
    context.put("xdb", "xupdate");
    Request request = newRequest(locator, context, body, "POST");
    return httpClient.invoke(request);
  }
}
