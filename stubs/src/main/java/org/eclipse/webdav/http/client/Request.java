/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): one HTTP request
 * (method, URL, headers, body) for HttpClient.invoke.
 */
package org.eclipse.webdav.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.webdav.IContext;

public class Request {
	private String myMethod;
	private URL myResourceUrl;
	private IContext myContext;
	private byte[] myBody;

	/** The body (may be null) is read at once, so the request can be sent again after a 401. */
	public Request(String method, URL resourceUrl, IContext context, InputStream body) throws IOException {
		myMethod = method;
		myResourceUrl = resourceUrl;
		myContext = context;
		myBody = body == null ? new byte[0] : body.readAllBytes();
	}

	public String getMethod() {
		return myMethod;
	}

	public URL getResourceUrl() {
		return myResourceUrl;
	}

	public IContext getContext() {
		return myContext;
	}

	public byte[] getBody() {
		return myBody;
	}
}
