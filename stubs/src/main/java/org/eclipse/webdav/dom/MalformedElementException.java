/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): an XML element does not
 * have the form WebDAV prescribes.
 */
package org.eclipse.webdav.dom;

public class MalformedElementException extends Exception {
	public MalformedElementException(String message) {
		super(message);
	}
}
