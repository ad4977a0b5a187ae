package com.sap.sdb.tools.resources.usermanagement.helper;

/**
 * Plain, mutable holder pairing display text with a basic privilege name and its checked state.
 */
public final class Selection
{
	/**
	 * The text to display. It is an plain text that can contain several names of basic privileges, e.g: 
	 * "INSERT, SELECT, INDEX". Note that this is plain text only.
	 */
	public String m_Text;
	public String m_BasicName; // "TAB_INSERT"
	public boolean m_Selected; // "INSERT" X (checked) 
	
	public Selection(String text, String basicName, boolean selected)
	{
		m_Text = text;
		m_BasicName = basicName;
		m_Selected = selected;
	}
};
