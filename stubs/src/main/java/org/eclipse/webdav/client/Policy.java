/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): message texts; the key
 * is the text.
 */
package org.eclipse.webdav.client;

public class Policy {
	public static String bind(String key) {
		return key;
	}
}
