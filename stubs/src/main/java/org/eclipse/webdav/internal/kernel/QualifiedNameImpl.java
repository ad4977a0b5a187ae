/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a property name made of
 * a namespace and a local name.
 */
package org.eclipse.webdav.internal.kernel;

import org.eclipse.webdav.dom.QualifiedName;

public class QualifiedNameImpl extends QualifiedName {
	private String myQualifier;
	private String myLocalName;

	public QualifiedNameImpl(String qualifier, String localName) {
		myQualifier = qualifier;
		myLocalName = localName;
	}

	public String getQualifier() {
		return myQualifier;
	}

	public String getLocalName() {
		return myLocalName;
	}
}
