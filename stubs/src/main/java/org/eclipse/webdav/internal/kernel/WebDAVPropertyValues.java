/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): values of DAV: properties.
 */
package org.eclipse.webdav.internal.kernel;

import org.eclipse.webdav.dom.QualifiedName;

public interface WebDAVPropertyValues {
	QualifiedName DAV_COLLECTION_RESOURCE_TYPE = new QualifiedNameImpl("DAV:", "collection");
}
