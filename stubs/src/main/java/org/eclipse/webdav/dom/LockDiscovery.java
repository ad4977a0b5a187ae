/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the DAV:lockdiscovery
 * property.
 */
package org.eclipse.webdav.dom;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

public class LockDiscovery {
	private Element myElement;

	public LockDiscovery(Element element) throws MalformedElementException {
		if (element == null)
			throw new MalformedElementException("No <lockdiscovery>");
		myElement = element;
	}

	public Enumeration getActiveLocks() throws MalformedElementException {
		Vector locks = new Vector();
		Enumeration elements = ElementEditor.getChildren(myElement, "activelock").elements();
		while (elements.hasMoreElements())
			locks.add(new ActiveLock((Element) elements.nextElement()));
		return locks.elements();
	}
}
