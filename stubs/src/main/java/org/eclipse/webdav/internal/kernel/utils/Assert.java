/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): argument checks.
 */
package org.eclipse.webdav.internal.kernel.utils;

public class Assert {
	public static void isNotNull(Object object) {
		if (object == null)
			throw new IllegalArgumentException("null argument");
	}

	public static void isTrue(boolean expression) {
		if (!expression)
			throw new IllegalArgumentException("assertion failed");
	}
}
