/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a 207 answer in which
 * some resources failed; the table maps each URL to the Status it got.
 */
package org.eclipse.webdav.internal.kernel;

import org.eclipse.webdav.client.URLTable;

public class MultiStatusException extends WebDAVException {
	private URLTable myStatusTable;

	public MultiStatusException(URLTable statusTable, String message) {
		super(207, message);
		myStatusTable = statusTable;
	}

	public URLTable getStatusTable() {
		return myStatusTable;
	}
}
