package com.sap.sdb.tools.util.xml;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * Represents a element in a xml file.
 * Example: &lt;mine&gt;SomeText&lt;/mine&gt;
 * 
 * 
 */
public class ElementNode extends Node {

    
	/**
	 * 
	 * Iterator class to walk through all elements with a specific tag name.
	 *
	 * 
	 *
	 */
    private class ElementIterator implements Iterator {
        /**
         * Looks ahead lazily over the live child list of the parent. Adding or deleting children
         * while iterating shifts the indexes it keeps.
         */
        private String myTagName;
        private ElementNode myRootNode;
        private int myActualIndex = -1;
        /**
         * -1 means no match has been found ahead yet, or none is left.
         */
        private int myNextIndex = -1;

        /**
         * 
         * @param root Needed to reference parents child nodes.
         * @param tagName Tag to walk through.
         */
        public ElementIterator(ElementNode root, String tagName) {
            myRootNode = root;
            myTagName = tagName;
        }

        /**
         * Does nothing, so the child stays in the parent.
         */
        public void remove() {
        }

        public boolean hasNext() {
            // A found match is cached, so calling hasNext twice does not skip a child.
            if (myNextIndex == -1) {
                int i = myActualIndex + 1;
                for (; i<myRootNode.getChildCount(); i++) {
                    Node node = myRootNode.getChildNode(i);
                    if (node instanceof ElementNode) {
                        // A null tag matches every element child. The tag comparison is
                        // case-sensitive, unlike hasTagName.
                        if (myTagName == null || ((ElementNode)node).getName().equals(myTagName)) {
                            break; 
                        }
                    }
                }
                if (i < myRootNode.getChildCount()) {
                    myNextIndex = i;
                } else {
                    myNextIndex = -1;
                }
            }
            return (myNextIndex != -1);
        }

        /**
         * Returns null instead of throwing when no match is left.
         */
        public Object next() {
            Object node;
            if (hasNext()) {
                node = myRootNode.getChildNode(myNextIndex);
            } else {
                node = null;
            }
            myActualIndex = myNextIndex;
            myNextIndex = -1;
            return node;
        }
        
    }

    private String myName;
    private AttributeList myAttributes;
    private Vector myChildNodes;

    /**
     * 
     * @param name Name of the new element.
     */
    public ElementNode(String name) {
        myName = name;
        myAttributes = new AttributeList();
        // The child list is created on first add. A null list counts as no children in
        // getChildCount and getChildNode.
        myChildNodes = null;
    }

    /**
     * 
     * @return Returns the name of the ElementNode without &lt; and &gt;
     */
    public String getName() {
        return myName;
    }

    /**
     * 
     * @param name New name of ElementNode without &lt; and &gt;.
     */
    public void setName(String name) {
        myName = name;
    }

    /**
     * 
     * @param name Name of node.
     * @return true if node has same name as parameter.
     */
    public boolean hasTagName(String name) {
        return (myName.equalsIgnoreCase(name));
    }

    /**
     * 
     * @param name Name of the attribute.
     * @return Value of the attribute or null if attribute does not exist.
     */
    public String getAttribute(String name) {
        return myAttributes.getValue(name);
    }

    /**
     * 
     * @param name Name of the attribute to retrieve.
     * @return Value of attribute.
     * @throws XMLException Throws an exception if attribute can not be retrieved.
     */
    public String checkAttribute(String name) throws XMLException {
        String attr = myAttributes.getValue(name);
        if (attr == null) {
            throw new XMLException("Missing attribute '" + name + "' in tag <" + myName + ">");
        }
        return attr;
    }

    /**
     * 
     * @param atts Sets a completly new Attibutelist to a existing node.
     */
    public void setAttributes(AttributeList atts) {
        // Keeps the given list itself, so later changes by the caller show up in this node.
        myAttributes = atts;
    }

    /**
     * Adds a new Attribute to this same AttributeList.
     * @param name Name of the attribute to be added.
     * @param value Value of the attribute to be added.
     */
    public void addAttribute(String name, String value) {
        myAttributes.addAttribute(name, value);
    }

    /**
     * 
     * @return A Enumeration.
     */
    public Enumeration getAttributeIterator() {
        return myAttributes.getAttributeNames();
    }

    /**
     * 
     * @return Number or child nodes.
     */
    public int getChildCount() {
        if (myChildNodes != null) {
            return myChildNodes.size();
        } else {
            return 0;
        }
    }

    /**
     * 
     * @param index Index of the child node to be retrieved.
     * @return The selected child node.
     */
    public Node getChildNode(int index) {
        if (myChildNodes != null) {
            // An out-of-range index gives null rather than an exception.
            if (index >= 0 && index < myChildNodes.size()) {
                return (Node) myChildNodes.elementAt(index);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 
     * @param name Name of the child node.
     * @return The selected child node.
     */
    public ElementNode addElementNode(String name) {
        ElementNode node = new ElementNode(name);
        addChildNode(node);
        return node;
    }

    /**
     * 
     * @param text Content of the new text node to be added.
     * @return New Textnode added to this element node.
     */
    public TextNode addTextNode(String text) {
        TextNode node = new TextNode(text);
        addChildNode(node);
        return node;
    }

    /**
     * 
     * @param node Node to be removed from children if existing.
     * @return The deleted node.
     */
    public Node deleteChildNode(Node node) {
        if (myChildNodes == null) {
            return null;
        } else {
            // Vector.remove uses equals and removes only the first match.
            if (myChildNodes.remove(node)) {
                return node;
            } else {
                return null;
            }
        }
    }

    /**
     * 
     * @return ElementIterator
     */
    public Iterator getElementIterator() {
        return new ElementIterator(this, null);
    }
    
    public Iterator getElementIterator(String tagName) {
        return new ElementIterator(this, tagName);
    }
    
    private void addChildNode(Node node) {
        if (myChildNodes == null) {
            // Starts with room for 5 children and grows by 5 at a time.
            myChildNodes = new Vector(5,5);
        }
        myChildNodes.add(node);
    }

}
