/*
 * Reads text values by tag name from an XML DOM document that subclasses place in m_configFile.
 * Each value is the node value of the first child of a matching element. Lookups return null when
 * there is no document or no match.
 */
package com.sap.sdb.syncMan.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class Configuration 
{
	/**
	 * Subclasses have to assign this; while it is null, every lookup returns null.
	 */
	protected Document m_configFile;
	
	/**
	 * Uses the first matching element in document order, searched anywhere in the document.
	 */
	public String getStringByTagName(String key)
	{
		String retval = null;
		
		if (m_configFile!=null)
		{	NodeList nodes = m_configFile.getElementsByTagName(key);
			
			retval = getNodeListValue(nodes, 0);  
		}
		
		return retval;
	}
	
	/**
	 * Returns null, not an empty array, when no element matches. An entry is null when its element
	 * has no children.
	 */
	public String[] getStringArrayByTagName(String tagName)
	{
		String[] retval = null;
		
		if (m_configFile!=null)
		{	NodeList nodes = m_configFile.getElementsByTagName(tagName);
			
			int len = nodes.getLength();
			
			if (len > 0)
			{
				retval = new String[len];
				
				for (int i=0; i<len; i++)
					retval[i] = getNodeListValue(nodes,i);
			}
		}
		
		return retval;		
	}
	
	/**
	 * Gives the first child's node value, which is null when that child is an element rather than
	 * text.
	 */
	private String getNodeListValue(NodeList nodes, int index)
	{
		String value = null;
		
		//check index
		if (index >= 0 && index < nodes.getLength())
		{
		
			//get child
			NodeList childList = nodes.item(index).getChildNodes();
			
			//check if child ist not empty
			if (childList.getLength() > 0)
			{	
				//get first child
				value = childList.item(0).getNodeValue();					
			}
		}
		
		return value;
	}
	
}
