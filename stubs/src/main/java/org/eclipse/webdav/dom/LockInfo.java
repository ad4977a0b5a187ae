/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the DAV:lockinfo body
 * of LOCK.
 */
package org.eclipse.webdav.dom;

import org.w3c.dom.Element;

public class LockInfo {
	private Element myElement;

	public LockInfo(Element element) throws MalformedElementException {
		if (!"DAV:".equals(element.getNamespaceURI()) || !"lockinfo".equals(element.getLocalName()))
			throw new MalformedElementException("Expected <DAV:lockinfo>, got <" + element.getNodeName() + ">");
		myElement = element;
	}

	public boolean isShared() throws MalformedElementException {
		Element scope = ElementEditor.getChild(myElement, "lockscope");
		if (scope == null)
			throw new MalformedElementException("<lockinfo> has no <lockscope>");
		return ElementEditor.getChild(scope, "shared") != null;
	}

	public Owner getOwner() throws MalformedElementException {
		Element owner = ElementEditor.getChild(myElement, "owner");
		return owner == null ? null : new Owner(owner);
	}
}
