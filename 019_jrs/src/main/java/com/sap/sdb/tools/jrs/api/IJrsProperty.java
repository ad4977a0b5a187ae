package com.sap.sdb.tools.jrs.api;

import java.io.IOException;

import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Element;

/**
 * A single WebDAV property as a DOM Element plus its WebDAV Status. getText can throw IOException.
 * Redeclaring toString forces nothing on implementers, since Object already supplies it.
 */
public interface IJrsProperty
{
    /**
     * Returns the property local name of the property.
     * @return As Local name identified String.
     */    
    public String getLocalName();
    
    /**
     * Returns the namespace qualifier of the property.
     * @return As Namespace qualifier identified String.
     */    
    public String getQualifier();
    
    /**
     * Returns the Element DOM model of the property.
     * @return The DOM Element of the property.
     */    
    public Element getElement();
    
    /**
     * Returns the text of the property.
     * @return As text identified String.
     * @throws IOException
     */    
    public String getText() throws IOException;
    
    /**
     * Returns the Status of the property.
     * @return The Status of the property.
     */    
    public Status getStatus();

    /**
     * Returns the string text form of the property object
     * @return To String identified String of the property object's content.
     */    
    public String toString();
}
