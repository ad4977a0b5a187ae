/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the DAV:owner element.
 */
package org.eclipse.webdav.dom;

import org.w3c.dom.Element;

public class Owner {
	private Element myElement;

	public Owner(Element element) {
		myElement = element;
	}

	public Element getElement() {
		return myElement;
	}
}
