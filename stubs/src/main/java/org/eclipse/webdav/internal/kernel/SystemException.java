/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a failure on the client
 * side (I/O, malformed data).
 */
package org.eclipse.webdav.internal.kernel;

public class SystemException extends DAVException {
	public SystemException(String message) {
		super(message);
	}

	public SystemException(Throwable cause) {
		super(cause);
	}

	public Throwable getWrappedException() {
		return getCause();
	}
}
