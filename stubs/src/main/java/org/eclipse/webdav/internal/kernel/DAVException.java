/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): base of the client's
 * checked exceptions.
 */
package org.eclipse.webdav.internal.kernel;

public class DAVException extends Exception {
	public DAVException() {
		super();
	}

	public DAVException(String message) {
		super(message);
	}

	public DAVException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
