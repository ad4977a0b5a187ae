/*
 * Loads an XML file into a tree of ElementNode objects and writes such a tree back out as indented
 * XML text. init parses the file with the JDK DOM parser. addAttributes and setChildNodes then
 * copy the root's attributes and, recursively, its element children into ElementNode objects kept
 * in myRootNode. Only element children are copied when reading; text, comment and other DOM nodes
 * are skipped. write walks the tree depth-first, indenting two spaces per level and escaping text
 * and attribute values.
 */
package com.sap.sdb.tools.util.xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * Read configuration data from a XML file.
 * 
 */
public class Configuration {
	/**
	 * Null until a file is read or setRootNode is called. If it is still null when write runs,
	 * writeNode matches neither node type and the file is left empty.
	 */
	private ElementNode myRootNode;

    /**
     *
     * Create a Configuration without a root node.
     */
    public Configuration() {
        myRootNode = null;
    }

    /**
     * Read configuration from a xml file.
     *
     * @param configFileName String
     * @throws XMLException
     */
    public Configuration(String configFileName) throws XMLException {
        init(configFileName);
    }

    /**
     * Read configuration from a xml file.
     *
     * @param configFileName String
     * @param rootName - Root name to check for
     * @throws XMLException If root name does not match.
     */
    public Configuration(String configFileName, String rootName) throws XMLException {
    	init(configFileName);
        // The match ignores case, so rootName "Config" accepts a root element named config; a null
        // rootName always fails and throws.
        if (!myRootNode.getName().equalsIgnoreCase(rootName)) {
            throw new XMLException("No root node <" + rootName + ">");
        }
    }

    /**
     * Wraps each parser, configuration, I/O or SAX failure in an XMLException carrying the
     * original exception's text, so callers handle one exception type.
     */
    private void init(String configFileName) throws XMLException {
    	try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// do not resolve external entities
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		// Both features are set before newDocumentBuilder so the builder inherits them; a
    		// parser that does not support a feature makes setFeature throw
    		// ParserConfigurationException, caught below.
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		// DocumentBuilder.parse(String) takes the argument as a URI, so the file name is
    		// resolved as one.
    		Document document = builder.parse(configFileName);
    		Element root = document.getDocumentElement();
    		myRootNode = new ElementNode(root.getNodeName());
    		addAttributes(myRootNode, root);
    		setChildNodes(myRootNode, root);
		} catch (FactoryConfigurationError e) {
			throw new XMLException(e.toString());
		} catch (ParserConfigurationException e) {
			throw new XMLException(e.toString());
		} catch (IOException e) {
			throw new XMLException(e.toString());
		} catch (SAXException e) {
			throw new XMLException(e.toString());
		}
    }
    
    
    /**
     *
     * @return ElementNode
     */
    public ElementNode getRootNode() {
        return myRootNode;
    }

    /**
     *
     * @param name String
     * @return ElementNode
     */
    public ElementNode setRootNode(String name) {
        myRootNode = new ElementNode(name);
        return myRootNode;
    }

    /**
     *
     * @param node ElementNode
     * @return ElementNode
     */
    public ElementNode setRootNode(ElementNode node) {
        // Returns the previous root, possibly null, whereas setRootNode(String) returns the new
        // root.
        ElementNode oldRoot = myRootNode;
        myRootNode = node;
        return oldRoot;
    }

    /**
     *
     * @param filename String
     * @throws IOException
     */
    public void write(String filename) throws IOException {
        File file = new File(filename);
        PrintWriter out = new PrintWriter(new FileWriter(file));
        writeNode(out, myRootNode, 0);
        // Only the FileWriter constructor can raise the declared IOException; PrintWriter records
        // later write errors instead of throwing them.
        out.close();
    }

    /**
     *
     * @param out PrintWriter
     * @param node Node
     * @param indent int
     */
    private void writeNode(PrintWriter out, Node node, int indent) {
        if (node instanceof TextNode) {
            writeIndent(out, indent);
            out.println(escape(((TextNode) node).getText()));
        }
        if (node instanceof ElementNode) {
            ElementNode eNode = (ElementNode) node;
            writeIndent(out, indent);
            // A space follows the name and each attribute, so an element a with attribute x=1
            // prints as <a x="1" >, and every element gets separate open and close tags even when
            // it has no children.
            out.print("<" + eNode.getName() + " ");
            Enumeration attrekey = eNode.getAttributeIterator();
            while (attrekey.hasMoreElements()) {
                String key = (String) attrekey.nextElement();
                out.print(key + "=\"" + escape(eNode.getAttribute(key)) + "\" ");
            }
            out.println(">");
            for (int i = 0; i < eNode.getChildCount(); i++) {
                writeNode(out, eNode.getChildNode(i), indent + 2);
            }
            writeIndent(out, indent);
            out.println("</" + eNode.getName() + ">");
        }
    }

    /**
     *
     * @param out PrintWriter
     * @param indent int
     */
    private void writeIndent(PrintWriter out, int indent) {
        for (int i = 0; i < indent; i++) {
            out.print(' ');
        }
    }

    /**
     * String.valueOf turns null into the text "null". Single quotes pass through unchanged because
     * attribute values are always written inside double quotes; for example a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;.
     */
    private static String escape(Object value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * NodeList.item returns null past the end, which ends every scan. Index i is shared by both
     * loops, so children are added in document order: for children [text, a, comment, b] the first
     * scan stops at index 1 for a, the next at 3 for b, and item(4) returns null.
     */
    private void setChildNodes(ElementNode node, Element En){
    	NodeList myNodeList=En.getChildNodes();
		int i=0;
		org.w3c.dom.Node nextN=null;
		
		// find the first element child
		while (true){
			nextN=myNodeList.item(i++);
			if (nextN==null || nextN.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE){
				break;
			}
		}
		if (nextN!=null){
			ElementNode newMyChildElement=node.addElementNode(nextN.getNodeName());
			addAttributes(newMyChildElement,(Element)nextN );
			setChildNodes(newMyChildElement,(Element)nextN );
		}
		// add the remaining element children
		while (nextN!=null){
			while (true){
				nextN=myNodeList.item(i++);
				if (nextN==null || nextN.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE){
					break;
				}
			}
			if (nextN==null){
				break;
			}
			ElementNode newMyChildElement=node.addElementNode(nextN.getNodeName());
			addAttributes(newMyChildElement,(Element)nextN );
			setChildNodes(newMyChildElement,(Element)nextN );
		}
    }
    /**
     * Attributes are copied in NamedNodeMap order, which the DOM does not tie to their order in
     * the file.
     */
    private void addAttributes(ElementNode mynode, Element En){
    	NamedNodeMap attributeList=En.getAttributes();
		for (int i=0;i<attributeList.getLength();i++ ){
			String name=attributeList.item(i).getNodeName();
			String value=attributeList.item(i).getNodeValue();
			mynode.addAttribute(name, value);			
		}
		
    }
}
