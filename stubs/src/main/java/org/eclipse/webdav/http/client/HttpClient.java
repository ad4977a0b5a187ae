/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): sends a Request over
 * HTTP/1.1 with the JDK's java.net.http client. On a 401 it asks the authenticator for the server's
 * credentials and sends the request once more with Basic authorization.
 */
package org.eclipse.webdav.http.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Map;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Context;
import org.w3c.dom.Document;

public class HttpClient {
	private java.net.http.HttpClient myClient = java.net.http.HttpClient.newBuilder()
		.version(java.net.http.HttpClient.Version.HTTP_1_1).build();
	private IAuthenticator myAuthenticator;

	/** An answer read from the server; the status text of an error is its plain-text body. */
	private static class Response implements IResponse {
		private int myStatusCode;
		private String myStatusMessage = "";
		private IContext myContext = new Context();
		private InputStream myBody;

		Response(HttpResponse response) throws IOException {
			myStatusCode = response.statusCode();
			myBody = (InputStream) response.body();
			for (Object name : response.headers().map().keySet())
				myContext.put((String) name, String.join(", ", response.headers().allValues((String) name)));
			if (myStatusCode >= 300 && String.valueOf(myContext.getContentType()).startsWith("text/plain")) {
				myStatusMessage = new String(myBody.readAllBytes(), StandardCharsets.UTF_8).trim();
				myBody = new ByteArrayInputStream(new byte[0]);
			}
		}

		public void close() throws IOException {
			myBody.close();
		}

		public IContext getContext() {
			return myContext;
		}

		public Document getDocumentBody() throws IOException {
			if (!hasDocumentBody())
				throw new IOException("This response doesn't have an XML document as its body");
			try {
				javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				return factory.newDocumentBuilder().parse(myBody);
			} catch (Exception e) {
				throw new IOException("Unable to read the XML body: " + e.toString());
			}
		}

		public InputStream getInputStream() {
			return myBody;
		}

		public int getStatusCode() {
			return myStatusCode;
		}

		public String getStatusMessage() {
			return myStatusMessage;
		}

		public boolean hasDocumentBody() {
			return "xml".equals(new ContentType(myContext.getContentType()).getSubtype());
		}
	}

	public void close() {
		// the JDK's client keeps no connection that must be given back
	}

	public void setAuthenticator(IAuthenticator authenticator) {
		myAuthenticator = authenticator;
	}

	public IResponse invoke(Request request) throws IOException {
		HttpResponse response = send(request, null);
		String challenge = response.headers().firstValue("www-authenticate").orElse(null);
		if (response.statusCode() == 401 && myAuthenticator != null && challenge != null) {
			URL url = request.getResourceUrl();
			// the scheme name is case-insensitive; authenticators know it as "Basic"
			String scheme = challenge.trim().split(" ")[0];
			scheme = scheme.equalsIgnoreCase("Basic") ? "Basic" : scheme;
			int realmStart = challenge.indexOf('"');
			String realm = realmStart < 0 ? "" : challenge.substring(realmStart + 1, challenge.indexOf('"', realmStart + 1));
			Map info = myAuthenticator.getAuthenticationInfo(new URL(url.getProtocol(), url.getHost(), url.getPort(), "/"), realm, scheme);
			if (info == null)
				info = myAuthenticator.requestAuthenticationInfo(url, realm, scheme);
			if (info != null && scheme.equals("Basic")) {
				((InputStream) response.body()).close();
				String credentials = info.get("username") + ":" + info.get("password");
				response = send(request, "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
		}
		return new Response(response);
	}

	private HttpResponse send(Request request, String authorization) throws IOException {
		HttpRequest.Builder builder;
		try {
			builder = HttpRequest.newBuilder(request.getResourceUrl().toURI());
		} catch (java.net.URISyntaxException e) {
			throw new IOException("Invalid URL: " + e.toString());
		}
		IContext context = request.getContext();
		for (Enumeration keys = context.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			try {
				builder.header(key, context.get(key));
			} catch (IllegalArgumentException e) {
				// a header the HTTP client sets itself (Content-Length, Host, ...)
			}
		}
		if (authorization != null)
			builder.header("Authorization", authorization);
		byte[] body = request.getBody();
		builder.method(request.getMethod(), body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		try {
			return myClient.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
		} catch (InterruptedException e) {
			throw new IOException("Interrupted: " + e.toString());
		}
	}
}
