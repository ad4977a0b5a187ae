/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the DAV:propfind body.
 */
package org.eclipse.webdav.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PropFind {
	private Element myElement;

	public PropFind(Element element) throws MalformedElementException {
		if (!"DAV:".equals(element.getNamespaceURI()) || !"propfind".equals(element.getLocalName()))
			throw new MalformedElementException("Expected <DAV:propfind>, got <" + element.getNodeName() + ">");
		myElement = element;
	}

	public static PropFind create(Document document) {
		Element root = document.createElementNS("DAV:", "D:propfind");
		document.appendChild(root);
		try {
			return new PropFind(root);
		} catch (MalformedElementException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void setIsAllProp(boolean isAllProp) {
		Element allprop = ElementEditor.getChild(myElement, "allprop");
		if (isAllProp && allprop == null)
			ElementEditor.addChild(myElement, "allprop");
		else if (!isAllProp && allprop != null)
			myElement.removeChild(allprop);
	}

	/** An empty propfind body asks for all properties (RFC 2518). */
	public boolean isAllProp() {
		return ElementEditor.getChild(myElement, "allprop") != null
			|| (ElementEditor.getChild(myElement, "propname") == null && ElementEditor.getChild(myElement, "prop") == null);
	}

	public boolean isPropName() {
		return ElementEditor.getChild(myElement, "propname") != null;
	}

	public Prop getProp() throws MalformedElementException {
		Element prop = ElementEditor.getChild(myElement, "prop");
		if (prop == null)
			throw new MalformedElementException("<propfind> has no <prop>");
		return new Prop(prop);
	}
}
