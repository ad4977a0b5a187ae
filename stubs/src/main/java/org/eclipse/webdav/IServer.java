/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a WebDAV server called
 * in-process (see client.LocalDAVClient).
 */
package org.eclipse.webdav;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public interface IServer {
	public IResponse copy(ILocator source, ILocator destination, IContext context, Document body) throws IOException;
	public IResponse delete(ILocator locator, IContext context) throws IOException;
	public IResponse get(ILocator locator, IContext context) throws IOException;
	public IResponse head(ILocator locator, IContext context) throws IOException;
	public IResponse lock(ILocator locator, IContext context, Document body) throws IOException;
	public IResponse mkcol(ILocator locator, IContext context, Document body) throws IOException;
	public IResponse move(ILocator source, ILocator destination, IContext context, Document body) throws IOException;
	public IResponse propfind(ILocator locator, IContext context, Document body) throws IOException;
	public IResponse proppatch(ILocator locator, IContext context, Document body) throws IOException;
	public IResponse put(ILocator locator, IContext context, InputStream input) throws IOException;
	public IResponse unlock(ILocator locator, IContext context) throws IOException;
}
