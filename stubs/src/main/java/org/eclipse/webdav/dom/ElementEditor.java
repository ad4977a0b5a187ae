/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): helpers for the DOM
 * elements of WebDAV bodies.
 */
package org.eclipse.webdav.dom;

import java.util.Vector;

import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;
import org.eclipse.webdav.internal.utils.URLEncoder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementEditor {
	public static String encodeHref(String href) {
		return URLEncoder.encode(href);
	}

	/** Appends a deep copy of the node to the parent; the node itself stays where it is. */
	public static Node extractNode(Element parent, Node node) throws MalformedElementException {
		return parent.appendChild(parent.getOwnerDocument().importNode(node, true));
	}

	public static QualifiedName getQualifiedName(Element element) throws MalformedElementException {
		if (element.getNamespaceURI() == null)
			throw new MalformedElementException("Element '" + element.getNodeName() + "' has no namespace");
		return new QualifiedNameImpl(element.getNamespaceURI(), element.getLocalName());
	}

	public static boolean hasChild(Element parent, QualifiedName name) throws MalformedElementException {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && getQualifiedName((Element) node).equals(name))
				return true;
		}
		return false;
	}

	/** The child elements named DAV:name. */
	static Vector getChildren(Element parent, String name) {
		Vector children = new Vector();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "DAV:".equals(node.getNamespaceURI()) && name.equals(node.getLocalName()))
				children.add(node);
		}
		return children;
	}

	/** The first child element named DAV:name, or null. */
	static Element getChild(Element parent, String name) {
		Vector children = getChildren(parent, name);
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	/** The text of the first child element named DAV:name, or null. */
	static String getChildText(Element parent, String name) {
		Element child = getChild(parent, name);
		return child == null ? null : child.getTextContent().trim();
	}

	static Element addChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElementNS("DAV:", "D:" + name);
		parent.appendChild(child);
		return child;
	}
}
