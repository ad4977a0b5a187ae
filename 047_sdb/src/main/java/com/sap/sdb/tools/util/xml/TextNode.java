package com.sap.sdb.tools.util.xml;

/**
 *
 * Represents the text inside a element in a xml file.
 * 
 */
public class TextNode extends Node {

    private String myText;

    /**
     * 
     * @param text Content of the text node.
     */
    public TextNode(String text) {
        myText = text;
    }

    /**
     * 
     * @return Content of the text node.
     */
    public String getText() {
        return myText;
    }

}
