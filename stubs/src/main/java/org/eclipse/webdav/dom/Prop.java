/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the DAV:prop element.
 */
package org.eclipse.webdav.dom;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Prop {
	private Element myElement;

	public Prop(Element element) {
		myElement = element;
	}

	public void addProperty(Element property) throws MalformedElementException {
		ElementEditor.extractNode(myElement, property);
	}

	public void addPropertyName(QualifiedName name) {
		String prefix = "DAV:".equals(name.getQualifier()) ? "D:" : "N:";
		myElement.appendChild(myElement.getOwnerDocument().createElementNS(name.getQualifier(), prefix + name.getLocalName()));
	}

	public Enumeration getPropertyNames() throws MalformedElementException {
		Vector names = new Vector();
		for (Node node = myElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element)
				names.add(ElementEditor.getQualifiedName((Element) node));
		}
		return names.elements();
	}
}
