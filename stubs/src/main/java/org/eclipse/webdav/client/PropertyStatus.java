/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): one property of a
 * PROPFIND answer.
 */
package org.eclipse.webdav.client;

import java.io.IOException;

import org.eclipse.webdav.dom.QualifiedName;
import org.w3c.dom.Element;

public class PropertyStatus {
	private QualifiedName myPropertyName;
	private Element myProperty;

	public PropertyStatus(QualifiedName propertyName, Element property) {
		myPropertyName = propertyName;
		myProperty = property;
	}

	public QualifiedName getPropertyName() {
		return myPropertyName;
	}

	public Element getProperty() {
		return myProperty;
	}

	public String getPropertyText() throws IOException {
		return myProperty.getTextContent();
	}
}
