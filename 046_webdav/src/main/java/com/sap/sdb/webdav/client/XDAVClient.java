/*
 * Declares the requests a WebDAV client sends, one method for each request kind. Every method
 * takes the target locator and a request context, returns the server's IResponse, and may throw
 * IOException.
 */
package com.sap.sdb.webdav.client;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.w3c.dom.Document;

/**
 * A WebDAV client with the XML extension operations (directory listing, XML put, XQuery, XUpdate),
 * in-process (LocalXDAVClient) or over HTTP (RemoteXDAVClient).
 */
public interface XDAVClient
{
  public IResponse delete(ILocator locator, IContext context) throws IOException;

  public IResponse get(ILocator locator, IContext context) throws IOException;

  /**
   * The request body is given as a DOM Document.
   */
  public IResponse mkcol(ILocator locator, IContext context, Document body) throws IOException;

  /**
   * Moves the resource at source to destination, with an optional DOM body.
   */
  public IResponse move(ILocator source, ILocator destination, IContext context, Document body) throws IOException;

  public IResponse dir(ILocator locator, IContext context) throws IOException;

  /**
   * Sends the request content as a stream. The caller supplies the stream.
   */
  public IResponse xput(ILocator locator, IContext context, InputStream input) throws IOException;

  public IResponse xquery(ILocator locator, IContext context, InputStream body) throws IOException;

  public IResponse xupdate(ILocator locator, IContext context, InputStream body) throws IOException;
}
