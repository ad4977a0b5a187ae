package com.sap.sdb.webdav.server;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.IServer;

/**
 * Adds database operations to the WebDAV server. PostMethod picks xput, xquery or xupdate from the
 * "xdb" context value, and GetMethod calls dir for listings.
 */
public interface IXDAVService extends IServer {
  /** Executes an XQuery Script */
  IResponse xquery(ILocator locator, IContext context, InputStream dataStream) throws IOException;

  /**
   * Executes an update request read from the data stream.
   */
  IResponse xupdate(ILocator locator, IContext context, InputStream dataStream) throws IOException;

  /**
   * Uploads data into the server.
   */
  IResponse xput(ILocator locator, IContext context, InputStream dataStream) throws IOException;

  /**
   * returns an directory listing of the requested recource
   * 
   */
  IResponse dir(ILocator locator, IContext context) throws IOException;

}
