/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): one property of a
 * PROPFIND answer.
 */
package org.eclipse.webdav.client;

import java.io.IOException;

import org.w3c.dom.Element;

public class PropertyStatus {
	private Element myProperty;

	public PropertyStatus(Element property) {
		myProperty = property;
	}

	public Element getProperty() {
		return myProperty;
	}

	public String getPropertyText() throws IOException {
		return myProperty.getTextContent();
	}
}
