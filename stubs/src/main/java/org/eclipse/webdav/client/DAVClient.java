/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the WebDAV methods a
 * client sends, in-process (LocalDAVClient) or over HTTP (RemoteDAVClient).
 */
package org.eclipse.webdav.client;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.w3c.dom.Document;

public abstract class DAVClient {
	private WebDAVFactory myDAVFactory;

	public DAVClient(WebDAVFactory davFactory) {
		myDAVFactory = davFactory;
	}

	public DAVClient(DAVClient davClient) {
		myDAVFactory = davClient.myDAVFactory;
	}

	public WebDAVFactory getDAVFactory() {
		return myDAVFactory;
	}

	public abstract IResponse copy(ILocator source, ILocator destination, IContext context, Document body) throws IOException;
	public abstract IResponse delete(ILocator locator, IContext context) throws IOException;
	public abstract IResponse get(ILocator locator, IContext context) throws IOException;
	public abstract IResponse head(ILocator locator, IContext context) throws IOException;
	public abstract IResponse lock(ILocator locator, IContext context, Document body) throws IOException;
	public abstract IResponse mkcol(ILocator locator, IContext context, Document body) throws IOException;
	public abstract IResponse move(ILocator source, ILocator destination, IContext context, Document body) throws IOException;
	public abstract IResponse propfind(ILocator locator, IContext context, Document body) throws IOException;
	public abstract IResponse proppatch(ILocator locator, IContext context, Document body) throws IOException;
	public abstract IResponse put(ILocator locator, IContext context, InputStream input) throws IOException;
	public abstract IResponse unlock(ILocator locator, IContext context) throws IOException;
}
