/*
 * Holds a DOM "owner" element, built either by wrapping a given node or by parsing text placed
 * between owner tags. getOwnerText reverses this: it collects the element's children under a
 * temporary root, serializes that root and cuts off the root's own tags.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.MalformedElementException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class OwnerElement
{
  /**
   * Becomes null after setOwnerText(null). getOwnerText then returns null, while getOwnerNode
   * needs it to be set.
   */
  private Element myElement;

  public OwnerElement(Node ownerName)
  {
    Assert.isNotNull(ownerName);
    setOwnerNode(ownerName);
  }

  public OwnerElement(String ownerName) throws IOException
  {
    Assert.isNotNull(ownerName);
    Assert.isTrue(ownerName.length() > 0);
    setOwnerText(ownerName);
  }

  public void setOwnerNode(Node ownerName)
  {
    // The element is created in the node's own document so that appendChild accepts the node.
    // appendChild also detaches the node from any current parent.
    myElement = ownerName.getOwnerDocument().createElement("owner");
    myElement.appendChild(ownerName);
  }

  public Node getOwnerNode()
  {
    return myElement.getFirstChild();
  }

  public void setOwnerText(String value) throws IOException
  {
    if (value == null)
    {
      myElement = null;
    }
    else
    {
      // The value is spliced in unescaped, so any markup in it is parsed into child nodes. For
      // example, "<x/>Joe" gives an x element followed by the text Joe.
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("<");
      stringBuffer.append("owner");
      stringBuffer.append(">");
      stringBuffer.append(value);
      stringBuffer.append("</");
      stringBuffer.append("owner");
      stringBuffer.append(">");
      XMLTransformer transformer = new XMLTransformer("utf8");
      myElement = transformer.toDocument(stringBuffer.toString()).getDocumentElement();
    }
  }

  public String getOwnerText() throws IOException
  {
    if (myElement == null)
    {
      return null;
    }

    // Scratch parent in the same document. Each child is passed to extractNode with this as
    // parent, so that all children can be serialized in one piece.
    Element dummyRoot = myElement.getOwnerDocument().createElement("dummy");
    String text;
    Node node = myElement.getFirstChild();

    // An owner element with no children yields an empty string.
    if (node == null)
    {
      return "";
    }

    // A text node is returned alone only when it is the sole child.
    if (node instanceof Text && node.getNextSibling() == null)
    {
      return ((Text) node).getNodeValue();
    }

    // get all nodes to generate the text
    while (node != null)
    {
      try
      {
        ElementEditor.extractNode(dummyRoot, node);
      }
      catch (MalformedElementException e)
      {
        throw new IOException("Unable to retrieve the property text: " + e.toString());
      }
      node = node.getNextSibling();
    }

    // strip the tags of the property
    XMLTransformer transformer = new XMLTransformer("utf8");
    // For example, <dummy><x/>Joe</dummy> is cut at the first '>' and at the last '<', which
    // leaves <x/>Joe.
    text = transformer.toString(dummyRoot, false);
    int index = text.indexOf('>');
    text = text.substring(index + 1);
    index = text.lastIndexOf('<');
    // If the root serializes self-closed, as <dummy/>, nothing follows the first '>', so no '<' is
    // found and the result is empty.
    if (index < 0)
    {
      return "";
    }
    return text.substring(0, index);
  }
}
