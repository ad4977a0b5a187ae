/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): one DAV:activelock.
 */
package org.eclipse.webdav.dom;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

public class ActiveLock {
	private Element myElement;

	public ActiveLock(Element element) {
		myElement = element;
	}

	public String getDepth() throws MalformedElementException {
		return ElementEditor.getChildText(myElement, "depth");
	}

	public Enumeration getLockTokenHrefs() throws MalformedElementException {
		Vector hrefs = new Vector();
		Element lockToken = ElementEditor.getChild(myElement, "locktoken");
		if (lockToken != null) {
			Enumeration elements = ElementEditor.getChildren(lockToken, "href").elements();
			while (elements.hasMoreElements())
				hrefs.add(((Element) elements.nextElement()).getTextContent().trim());
		}
		return hrefs.elements();
	}

	public Owner getOwner() throws MalformedElementException {
		Element owner = ElementEditor.getChild(myElement, "owner");
		if (owner == null)
			throw new MalformedElementException("<activelock> has no <owner>");
		return new Owner(owner);
	}

	public String getTimeout() throws MalformedElementException {
		return ElementEditor.getChildText(myElement, "timeout");
	}

	public boolean isShared() throws MalformedElementException {
		Element scope = ElementEditor.getChild(myElement, "lockscope");
		if (scope == null)
			throw new MalformedElementException("<activelock> has no <lockscope>");
		return ElementEditor.getChild(scope, "shared") != null;
	}
}
