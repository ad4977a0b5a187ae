/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the
 * DAV:propertyupdate body of PROPPATCH.
 */
package org.eclipse.webdav.dom;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertyUpdate {
	private Element myElement;

	/** One property to set or remove. */
	public static class Directive {
		private Element myProperty;
		private boolean mySet;

		Directive(Element property, boolean set) {
			myProperty = property;
			mySet = set;
		}

		public Element getProperty() {
			return myProperty;
		}

		public boolean isSet() {
			return mySet;
		}

		public boolean isRemove() {
			return !mySet;
		}
	}

	public PropertyUpdate(Element element) throws MalformedElementException {
		if (!"DAV:".equals(element.getNamespaceURI()) || !"propertyupdate".equals(element.getLocalName()))
			throw new MalformedElementException("Expected <DAV:propertyupdate>, got <" + element.getNodeName() + ">");
		myElement = element;
	}

	public static PropertyUpdate create(Document document) {
		Element root = document.createElementNS("DAV:", "D:propertyupdate");
		root.setAttribute("xmlns:D", "DAV:");
		document.appendChild(root);
		try {
			return new PropertyUpdate(root);
		} catch (MalformedElementException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public Prop addSet() {
		return new Prop(ElementEditor.addChild(ElementEditor.addChild(myElement, "set"), "prop"));
	}

	public Prop addRemove() {
		return new Prop(ElementEditor.addChild(ElementEditor.addChild(myElement, "remove"), "prop"));
	}

	/** The directives in document order. */
	public Enumeration getSetsAndRemoves() throws MalformedElementException {
		Vector directives = new Vector();
		for (Node node = myElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element))
				continue;
			boolean set = "set".equals(node.getLocalName());
			if (!set && !"remove".equals(node.getLocalName()))
				throw new MalformedElementException("Unexpected <" + node.getNodeName() + "> in <propertyupdate>");
			Element prop = ElementEditor.getChild((Element) node, "prop");
			if (prop == null)
				throw new MalformedElementException("<" + node.getNodeName() + "> has no <prop>");
			for (Node property = prop.getFirstChild(); property != null; property = property.getNextSibling()) {
				if (property instanceof Element)
					directives.add(new Directive((Element) property, set));
			}
		}
		return directives.elements();
	}
}
