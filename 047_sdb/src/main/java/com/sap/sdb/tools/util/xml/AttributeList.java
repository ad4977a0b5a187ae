package com.sap.sdb.tools.util.xml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * The attributes of a element in a xml file.
 * 
 */
public class AttributeList {

    private Hashtable myAttributes = new Hashtable();

    /**
     * 
     * @param name Name of the attribute.
     * @return Value of the attribute or null if attribute does not exist.
     */
    public String getValue(String name) {
        return (String) myAttributes.get(name);
    }

    /**
     * 
     * @param name Name of the attribute to be added.
     * @param value Value of the attribute to be added.
     */
    public void addAttribute(String name, String value) {
        myAttributes.put(name, value);
    }

    /**
     * 
     * @return Enumeration of the attribute names.
     */
    public Enumeration getAttributeNames() {
        return myAttributes.keys();
    }

}
