package com.sap.sdb.webdav.util;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Represents a DAV property.
 */
public class Property extends QualifiedName
{
	/** Element representing this property */
	private Element myElement;

	/** Name of this property */
	private QualifiedName myQualifiedName;

	/** Status of this property */
	private Status myStatus;

	/**
	 * Extracts the lock depth from a string containing a depth element.
	 * @param ifHeader the string to search
	 * @return 0 for depth "0", 2 for depth "infinity", otherwise -1
	 */
	public static int extractLockDepth(String ifHeader)
	{
		String lockDepth = null;
		int i = -1;

		// Only a "depth" found after the first character counts; the value is the trimmed text
		// between the next '>' and the following '<', e.g. "<D:depth>infinity</D:depth>" gives
		// "infinity" and so 2.
		if (((i = ifHeader.indexOf ("depth")) > 0) &&
			((i = ifHeader.indexOf ('>', i)) > 0) &&
			(ifHeader.indexOf ('<', i) > 0))
			lockDepth = ifHeader.substring (i + 1,
											ifHeader.indexOf ('<', i)).trim ();

		// i held a search position, so it is reset to -1, the result for a missing or unrecognised
		// depth.
		i = -1;

		if (lockDepth != null)
		{
			// "0" must match exactly, while "infinity" ignores case.
			if (lockDepth.equals ("0"))
				i = 0;
			else if (lockDepth.equalsIgnoreCase ("infinity"))
				i = 2;
		}

		return i;
	}

	/**
	 * Creates a Property with the given element.
	 */
	public Property (Element property) throws MalformedElementException
	{
		Assert.isNotNull (property);

		setElement (property);

		myStatus = Status.OK;
	}

	/**
	 * Creates a Property for the given namespace and local name.
	 */
	public Property (String qualifier, String localName)
	{
		myQualifiedName = new QualifiedNameImpl (qualifier, localName);

		myElement = null;
		myStatus = Status.OK;
	}

	/**
	 * Creates a Property for the given namespace, local name, and value.
	 */
	public Property (String qualifier, String localName, String value) throws IOException
	{
		// The name must be set before setText, which reads it to build the element.
		myQualifiedName = new QualifiedNameImpl (qualifier, localName);

		setText (value);
		myStatus = Status.OK;
	}

	/**
	 * Creates a Property for the given QualifiedName.
	 */
	public Property (QualifiedName property)
	{
		Assert.isNotNull (property);

		myQualifiedName = property;

		myElement = null;
		myStatus = Status.OK;
	}

	/**
	 * Creates a Property for the given QualifiedName and value.
	 */
	public Property (QualifiedName property, String value) throws IOException
	{
		Assert.isNotNull (property);

		myQualifiedName = property;

		setText (value);

		myStatus = Status.OK;
	}

	/**
	 * @see QualifiedName#getLocalName()
	 */
	public String getLocalName ()
	{
		return myQualifiedName.getLocalName ();
	}

	/**
	 * @see QualifiedName#getQualifier()
	 */
	public String getQualifier ()
	{
		return myQualifiedName.getQualifier ();
	}

	/**
	 * Sets the element for this property and extracts the namespace and local
	 * name.
	 */
	public void setElement (Element element) throws MalformedElementException
	{
		myElement = element;
		// A null element keeps the previous name.
		if (myElement != null)
			myQualifiedName = ElementEditor.getQualifiedName (element);
	}

	/**
	 * Returns the element for this property.
	 */
	public Element getElement ()
	{
		return myElement;
	}

	/**
	 * Sets the property text. If the value is null, the property element will
	 * be removed (i.e. myElement = null).
	 */
	public void setText (String value) throws IOException
	{
		// A null value drops the element, so hasNullValue becomes true while the name is kept.
		if (value == null)
			myElement = null;
		else
		{
			StringBuffer stringBuffer = new StringBuffer ();

			// The value is inserted unescaped and parsed as markup, so it must be well-formed XML
			// content; qualifier "DAV:", name "getetag" and value "abc" give <X:getetag
			// xmlns:X="DAV:">abc</X:getetag>.
			stringBuffer.append ("<X:" + myQualifiedName.getLocalName () + " xmlns:X=\"" + myQualifiedName.getQualifier () + "\">");
			stringBuffer.append (value);
			stringBuffer.append ("</X:" + myQualifiedName.getLocalName () + ">");

			XMLTransformer transformer = new XMLTransformer ("utf8");

			myElement = transformer.toDocument (stringBuffer.toString ()).getDocumentElement ();
		}
	}

	/**
	 * Gets the text value.
	 */
	public String getText () throws IOException
	{
		return getText (false);
	}

	/**
	 * Gets the xml value.
	 */
	public String getXMLText () throws IOException
	{
		return getText (true);
	}

	/**
	 * Gets the text value in XML or value-only form.
	 */
	private String getText (boolean asXML) throws IOException
	{
		// null means no value at all, unlike "" for an element without children.
		if (myElement == null)
			return null;

		//-- 1.) Create dummy document w/empty root

		Element dummyRoot = myElement.getOwnerDocument ().createElement ("dummy");

		//-- 2.) Move properties children to dummy root

		Node node = myElement.getFirstChild ();
		// An empty element yields "" in both modes.
		if (node == null)
			return "";

		// A lone CDATA child is wrapped in a CDATA marker only for XML output; a lone text node is
		// returned unchanged only as text, and is escaped below for XML output.
		if ((node instanceof CDATASection) && (node.getNextSibling () == null))
		{
			if (asXML)
				return "<![CDATA[" + node.getNodeValue () + "]]>";
			else
				return node.getNodeValue ();
		}
		else if (!asXML && (node instanceof Text) && (node.getNextSibling () == null))
			return node.getNodeValue ();

		while (node != null)
		{
			try
			{
				ElementEditor.extractNode (dummyRoot, node);
			}
			catch (MalformedElementException e)
			{
				throw new IOException ("Unable to retrieve the property text: " + e.toString ());
			}

			node = node.getNextSibling ();
		}

		//-- 3.) Convert dummy root into string and strip off the "<dummy ...> </dummy>" wrapper

		XMLTransformer transformer = new XMLTransformer ("utf8");

		String text = transformer.toString (dummyRoot, false);

		// Keeps what lies between the first '>' and the last '<', so "<dummy><a/>x</dummy>" gives
		// "<a/>x".
		int index = text.indexOf ('>');

		text = text.substring (index + 1);

		index = text.lastIndexOf ('<');

		// A serialised root without an end tag, such as "<dummy/>", yields "".
		if (index < 0)
			return "";

		return text.substring (0, index);
	}

	/**
	 * Sets the status of this property.
	 */
	public void setStatus (Status status)
	{
		myStatus = status;
	}

	/**
	 * Returns the status of this property.
	 */
	public Status getStatus ()
	{
		return myStatus;
	}

	/**
	 * @see QualifiedName#toString
	 */
	public String toString ()
	{
		return "(" + getQualifier () + "/" + getLocalName () + ")";
	}

	public boolean hasNullValue()
	{
		return myElement == null;
	}
}
