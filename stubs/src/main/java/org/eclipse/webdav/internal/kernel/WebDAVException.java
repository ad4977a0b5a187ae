/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the server answered a
 * request with an error status.
 */
package org.eclipse.webdav.internal.kernel;

public class WebDAVException extends DAVException {
	private int myStatusCode;

	public WebDAVException(int statusCode, String message) {
		super(message);
		myStatusCode = statusCode;
	}

	public int getStatusCode() {
		return myStatusCode;
	}
}
