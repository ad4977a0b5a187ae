/*
 * A property object that can be handed out through IJrsProperty. Each constructor passes its
 * arguments unchanged to the matching Property constructor and only adds a trace call, so parsing,
 * names and values all behave as in Property.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsProperty;
import com.sap.sdb.webdav.util.Property;

import java.io.IOException;

import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.dom.QualifiedName;
import org.w3c.dom.Element;

/**
 * <p> This class implements the interface to the properties.
 *  
 */
public class JrsProperty extends Property implements IJrsProperty
{
	/**
	 * Builds the property from a DOM element, and a MalformedElementException from Property
	 * reaches the caller unchanged.
	 */
	public JrsProperty(Element property) throws MalformedElementException 
	{
		super(property);
		
		JrsLog.getLogger().trace();
	}

	public JrsProperty(String qualifier, String localName) 
	{
		super(qualifier, localName);
		
		JrsLog.getLogger().trace();
	}

	/**
	 * The value-taking constructors pass on the IOException that Property may raise while setting
	 * the value.
	 */
	public JrsProperty(String qualifier, String localName, String value)
			throws IOException 
	{
		super(qualifier,localName,value);
		
		JrsLog.getLogger().trace();
	}

	public JrsProperty(QualifiedName property) 
	{
		super(property);
		
		JrsLog.getLogger().trace();
	}

	public JrsProperty(QualifiedName property, String value) throws IOException 
	{
		super(property,value);
		
		JrsLog.getLogger().trace();
	}
}
