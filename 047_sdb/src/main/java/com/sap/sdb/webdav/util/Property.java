package com.sap.sdb.webdav.util;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Class to store a property of a resource.  Includes the property name, namespace, value
 * and result of operation.
 */

public class Property extends QualifiedName {

	//the value of the property
	private Element myElement;
	//the name and namespace of the property
	private QualifiedName myQualifiedName;
	//the status of the property
	private Status myStatus;

	/**
	 * Extracts the lock depth from the given string: 0 for "0", 2 for "infinity",
	 * -1 otherwise.
	 */
	public static int extractLockDepth(String depth) {
		// Scans a fragment such as "<D:depth>infinity</D:depth>": "depth" is found at 3, the next
		// '>' at 8 and the next '<' at 17, so the text between them is "infinity" and the result
		// is 2.
		int pos = depth.indexOf("depth");
		String strDepth = null;
		// If any of the three markers is missing or sits at index 0, the result is -1.
		if (pos > 0) {
			pos = depth.indexOf('>', pos);
			if (pos > 0) {
				int npos = depth.indexOf('<', pos);
				if (npos > 0) {
					strDepth = depth.substring(pos + 1, npos).trim();
				}
			}
		}
		int ldepth = -1;
		if (strDepth != null) {
			// The text is trimmed first. "0" must match exactly, but "infinity" matches in any
			// case.
			if (strDepth.equals("0")) {
				ldepth = 0;
			} else if (strDepth.equalsIgnoreCase("infinity")) {
				ldepth = 2;
			}
		}
		return ldepth;
	}
	/**
	 * Constructor for Property
	 */
	public Property(Element property) throws MalformedElementException {
		Assert.isNotNull(property);
		setElement(property);
		myStatus = Status.OK;
	}

	/**
	 * Constructor for Property
	 */
	public Property(String namespace, String name) {
		myQualifiedName = new QualifiedNameImpl(namespace, name);
		myElement = null;
		myStatus = Status.OK;
	}

	public Property(String namespace, String name, String value)
		throws IOException {
		myQualifiedName = new QualifiedNameImpl(namespace, name);
		// The name must be assigned before setText, because setText builds the wrapper element
		// from it.
		setText(value);
		myStatus = Status.OK;

	}

	/**
	 * Constructor for Property
	 */
	public Property(QualifiedName qualifiedName) {
		Assert.isNotNull(qualifiedName);
		myQualifiedName = qualifiedName;
		myElement = null;
		myStatus = Status.OK;
	}

	public Property(QualifiedName qualifiedName, String value)
		throws IOException {
		Assert.isNotNull(qualifiedName);
		myQualifiedName = qualifiedName;
		setText(value);
		myStatus = Status.OK;

	}

	public String getLocalName() {
		return myQualifiedName.getLocalName();
	}

	public String getQualifier() {
		return myQualifiedName.getQualifier();
	}

	public void setElement(Element element) throws MalformedElementException {
		myElement = element;
		// A null element clears the value but keeps the previous qualified name.
		if (myElement != null)
			myQualifiedName = ElementEditor.getQualifiedName(myElement);
	}

	public Element getElement() {
		return myElement;
	}

	/**
	 * Set the text of the property text does not include any tags.  The set
	 * text is used to generate the element from the qualifiedName.
	 *
	 * If the string is the encoded representation of the Element then the
	 * property must be converted to an element and the setElement command used.
	 * @param text The new text for the property
	 */
	public void setText(String text) throws IOException {
		if (text == null) {
			// After this, hasNullValue returns true.
			myElement = null;
		} else {

			StringBuffer buffer = new StringBuffer();

			// The text is inserted unescaped, so it must be well-formed XML content, and any
			// markup in it becomes child elements. The qualifier becomes the default namespace of
			// the wrapper.
			buffer.append("<" + myQualifiedName.getLocalName() + " xmlns=\"" + myQualifiedName.getQualifier() + "\">");
			buffer.append(text);
			buffer.append("</" + myQualifiedName.getLocalName() + ">");

			XMLTransformer trans = new XMLTransformer("utf8");
			myElement = (Element) trans.toDocument(buffer.toString()).getDocumentElement();
		}
	}

	/**
	 * Get the property string is in utf8.
	 */
	public String getText() throws IOException {
		if (myElement == null)
			return null;

		Element dummyElement =
			(Element) myElement.getOwnerDocument().createElement("dummy");
		Node child = myElement.getFirstChild();
		if (child == null) {
			// An element with no children gives "", while a missing element gives null.
			return "";
		} else if (child instanceof Text && child.getNextSibling() == null) {
			// A lone text node returns its decoded value directly, with no serialization.
			return child.getNodeValue();
		}

		while (child != null) {
			try {
				ElementEditor.extractNode(dummyElement, child);
			}
			catch (MalformedElementException e) {
				throw new IOException(
					"Unable to retrieve the property text: " + e.toString());
			}

			child = (Node) child.getNextSibling();
		}
		XMLTransformer trans = new XMLTransformer("utf8");
		String result = trans.toString(dummyElement, false);

		// strip the surrounding dummy element tags
		int pos = result.indexOf('>');
		// For "<dummy><a/>x</dummy>", cutting after the first '>' and before the last '<' leaves
		// "<a/>x".
		result = result.substring(pos + 1);
		pos = result.lastIndexOf('<');
		// A serialized empty "<dummy/>" has no closing tag left.
		if (pos < 0)
			return "";
		return result.substring(0, pos);

	}

	/**
	 * Set the status of the property
	 * @param status the status of the property
	 */
	public void setStatus(Status status) {
		myStatus = status;
	}

	/**
	 * get the status of the property
	 * @return the status
	 */
	public Status getStatus() {
		return myStatus;
	}

	public String toString() {
		// Produces output such as "(DAV:/getetag)".
		return "(" + getQualifier() + "/" + getLocalName() + ")";
	}

	public boolean hasNullValue() {
		return myElement == null;
	}

}
