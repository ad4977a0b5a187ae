package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.MalformedElementException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Holds the owner element of a lock. The element can be any XML structure.
 */
public class OwnerElement {
    private Element myElement;

    /**
     * Create a new OwnerElement of a part of a XML document.
     * @param ownerName A valid DOM node.
     */
    public OwnerElement(Node ownerName) {
        Assert.isNotNull(ownerName);

        setOwnerNode(ownerName);
    }

    /**
     * Create a new Element from a textual representation
     * 
     * @param ownerName The owner formatted as a XML element.
     */
    public OwnerElement(String ownerName) throws IOException {
        Assert.isNotNull(ownerName);
        // An empty string is rejected here, though setOwnerText itself accepts it.
        Assert.isTrue(ownerName.length() > 0);

        setOwnerText(ownerName);
    }
    /**
     * Set the owner node. The given node is the content of an <code>owner</code> element.
     * 
     * @param ownerName
     */
    public void setOwnerNode(Node ownerName) {
        // The owner element is created in the node's own document, so appendChild needs no import.
        // DOM appendChild detaches the node from any previous parent.
        myElement = ownerName.getOwnerDocument().createElement("owner");
        myElement.appendChild(ownerName);
    }

    /**
     * Get the content of the <code>owner</code> element.
     * 
     * @return
     */
    public Node getOwnerNode() {
        // Only the first child is returned; further siblings are ignored.
        return myElement.getFirstChild();
    }

    /**
     * Set the owner element as text.
     * 
     * @param value
     * @throws IOException
     */
    public void setOwnerText(String value) throws IOException {
        // Null clears the element; getOwnerText then returns null.
        if (value == null) {
            myElement = null;
        }
        else {
            StringBuffer stringBuffer = new StringBuffer();
            // value must be well-formed XML content, because it is parsed inside <owner>; markup
            // in it becomes child nodes.
            stringBuffer.append("<owner>");
            stringBuffer.append(value);
            stringBuffer.append("</owner>");
            XMLTransformer transformer = new XMLTransformer("utf8");
            myElement = transformer.toDocument(stringBuffer.toString()).getDocumentElement();
        }
    }

    /**
     * Get the text value of the owner.
     * 
     * @return
     * @throws IOException
     */
    public String getOwnerText() throws IOException {
        if (myElement == null) {
            return null;
        }
        // Create the dummy element where the nodes will be inserted
        Element dummyRoot = myElement.getOwnerDocument().createElement("dummy");

        Node node = myElement.getFirstChild();
        // An empty owner element yields an empty string, not null.
        if (node == null) {
            return "";
        }

        // A text node is returned alone only when it is the sole child.
        if (node instanceof Text && node.getNextSibling() == null) {
            return node.getNodeValue();
        }

        // temporary get all child elements as text
        while (node != null) {
            try {
                ElementEditor.extractNode(dummyRoot, node);
            } catch (MalformedElementException e) {
                throw new IOException("Unable to retrieve the property text: " + e.toString());
            }
            node = node.getNextSibling();
        }

        XMLTransformer transformer = new XMLTransformer("utf8");
        String text = transformer.toString(dummyRoot, false);
        // remove the outer tag (from <dummy>)
        int index = text.indexOf('>');
        text = text.substring(index + 1);
        index = text.lastIndexOf('<');
        // A self-closed "<dummy/>" leaves no '<' once the start tag is cut, so the result is
        // empty.
        if (index < 0) {
            return "";
        }
        return text.substring(0, index);
    }
}
