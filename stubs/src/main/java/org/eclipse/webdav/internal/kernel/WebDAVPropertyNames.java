/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the DAV: live property
 * names (RFC 2518).
 */
package org.eclipse.webdav.internal.kernel;

import org.eclipse.webdav.dom.QualifiedName;

public interface WebDAVPropertyNames {
	QualifiedName DAV_CREATION_DATE = new QualifiedNameImpl("DAV:", "creationdate");
	QualifiedName DAV_DISPLAY_NAME = new QualifiedNameImpl("DAV:", "displayname");
	QualifiedName DAV_GET_CONTENT_LENGTH = new QualifiedNameImpl("DAV:", "getcontentlength");
	QualifiedName DAV_GET_CONTENT_TYPE = new QualifiedNameImpl("DAV:", "getcontenttype");
	QualifiedName DAV_GET_E_TAG = new QualifiedNameImpl("DAV:", "getetag");
	QualifiedName DAV_GET_LAST_MODIFIED = new QualifiedNameImpl("DAV:", "getlastmodified");
	QualifiedName DAV_LOCK_DISCOVERY = new QualifiedNameImpl("DAV:", "lockdiscovery");
	QualifiedName DAV_RESOURCE_TYPE = new QualifiedNameImpl("DAV:", "resourcetype");
	QualifiedName DAV_SUPPORTED_LOCK = new QualifiedNameImpl("DAV:", "supportedlock");
}
