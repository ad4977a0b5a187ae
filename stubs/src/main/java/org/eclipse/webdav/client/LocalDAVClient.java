/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a client that calls the
 * server object directly, without HTTP.
 */
package org.eclipse.webdav.client;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.IServer;
import org.w3c.dom.Document;

public class LocalDAVClient extends DAVClient {
	private IServer myServer;

	public LocalDAVClient(WebDAVFactory davFactory, IServer server) {
		super(davFactory);
		myServer = server;
	}

	public LocalDAVClient(LocalDAVClient davClient) {
		super(davClient);
		myServer = davClient.myServer;
	}

	public IResponse copy(ILocator source, ILocator destination, IContext context, Document body) throws IOException {
		return myServer.copy(source, destination, context, body);
	}

	public IResponse delete(ILocator locator, IContext context) throws IOException {
		return myServer.delete(locator, context);
	}

	public IResponse get(ILocator locator, IContext context) throws IOException {
		return myServer.get(locator, context);
	}

	public IResponse head(ILocator locator, IContext context) throws IOException {
		return myServer.head(locator, context);
	}

	public IResponse lock(ILocator locator, IContext context, Document body) throws IOException {
		return myServer.lock(locator, context, body);
	}

	public IResponse mkcol(ILocator locator, IContext context, Document body) throws IOException {
		return myServer.mkcol(locator, context, body);
	}

	public IResponse move(ILocator source, ILocator destination, IContext context, Document body) throws IOException {
		return myServer.move(source, destination, context, body);
	}

	public IResponse propfind(ILocator locator, IContext context, Document body) throws IOException {
		return myServer.propfind(locator, context, body);
	}

	public IResponse proppatch(ILocator locator, IContext context, Document body) throws IOException {
		return myServer.proppatch(locator, context, body);
	}

	public IResponse put(ILocator locator, IContext context, InputStream input) throws IOException {
		return myServer.put(locator, context, input);
	}

	public IResponse unlock(ILocator locator, IContext context) throws IOException {
		return myServer.unlock(locator, context);
	}
}
