/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a client that sends the
 * WebDAV methods over HTTP through an HttpClient.
 */
package org.eclipse.webdav.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.http.client.HttpClient;
import org.eclipse.webdav.http.client.Request;
import org.eclipse.webdav.internal.utils.URLEncoder;
import org.w3c.dom.Document;

public class RemoteDAVClient extends DAVClient {
	protected HttpClient httpClient;

	public RemoteDAVClient(WebDAVFactory davFactory, HttpClient httpClient) {
		super(davFactory);
		this.httpClient = httpClient;
	}

	public RemoteDAVClient(RemoteDAVClient davClient) {
		super(davClient);
		httpClient = davClient.httpClient;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public IResponse copy(ILocator source, ILocator destination, IContext context, Document body) throws IOException {
		context.put("Destination", URLEncoder.encode(destination.getResourceURL()));
		return httpClient.invoke(newRequest(source, context, body, "COPY"));
	}

	public IResponse delete(ILocator locator, IContext context) throws IOException {
		return httpClient.invoke(newRequest(locator, context, "DELETE"));
	}

	public IResponse get(ILocator locator, IContext context) throws IOException {
		return httpClient.invoke(newRequest(locator, context, "GET"));
	}

	public IResponse head(ILocator locator, IContext context) throws IOException {
		return httpClient.invoke(newRequest(locator, context, "HEAD"));
	}

	public IResponse lock(ILocator locator, IContext context, Document body) throws IOException {
		return httpClient.invoke(newRequest(locator, context, body, "LOCK"));
	}

	public IResponse mkcol(ILocator locator, IContext context, Document body) throws IOException {
		return httpClient.invoke(newRequest(locator, context, body, "MKCOL"));
	}

	public IResponse move(ILocator source, ILocator destination, IContext context, Document body) throws IOException {
		context.put("Destination", URLEncoder.encode(destination.getResourceURL()));
		return httpClient.invoke(newRequest(source, context, body, "MOVE"));
	}

	public IResponse propfind(ILocator locator, IContext context, Document body) throws IOException {
		return httpClient.invoke(newRequest(locator, context, body, "PROPFIND"));
	}

	public IResponse proppatch(ILocator locator, IContext context, Document body) throws IOException {
		return httpClient.invoke(newRequest(locator, context, body, "PROPPATCH"));
	}

	public IResponse put(ILocator locator, IContext context, InputStream input) throws IOException {
		return httpClient.invoke(newRequest(locator, context, input, "PUT"));
	}

	public IResponse unlock(ILocator locator, IContext context) throws IOException {
		return httpClient.invoke(newRequest(locator, context, "UNLOCK"));
	}

	protected Request newRequest(ILocator locator, IContext context, String methodName) throws IOException {
		return newRequest(locator, context, (InputStream) null, methodName);
	}

	protected Request newRequest(ILocator locator, IContext context, InputStream body, String methodName) throws IOException {
		return new Request(methodName, new URL(URLEncoder.encode(locator.getResourceURL())), context, body);
	}

	/** A document body is sent as UTF-8 XML; no document, no body. */
	protected Request newRequest(ILocator locator, IContext context, Document body, String methodName) throws IOException {
		if (body == null)
			return newRequest(locator, context, methodName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(body), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("Unable to write the request body: " + e.toString());
		}
		context.setContentType("text/xml; charset=\"utf-8\"");
		return newRequest(locator, context, new ByteArrayInputStream(out.toByteArray()), methodName);
	}
}
