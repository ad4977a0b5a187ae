/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): names a resource by URL.
 */
package org.eclipse.webdav;

public interface ILocator {
	public String getResourceURL();
}
