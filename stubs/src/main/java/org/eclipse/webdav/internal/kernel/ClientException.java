/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a 4xx answer.
 */
package org.eclipse.webdav.internal.kernel;

public class ClientException extends WebDAVException {
	public ClientException(int statusCode, String message) {
		super(statusCode, message);
	}
}
