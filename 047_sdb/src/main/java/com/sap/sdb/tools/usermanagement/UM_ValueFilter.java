/*
 * Wraps a UM value string so that filters compare by their text, and turns a null argument into
 * empty text with an info log entry.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_ValueFilter {

	private String m_String;

	public UM_ValueFilter(String filter) {
		/**
		 * This is a String that represents a un-escaped UM value
		 */
		super();
		UM_Log.getLogger().trace();
		if (filter != null) {
			m_String = filter;
		}else {
			UM_Log.getLogger().info("UM value string for a null object");
			m_String = "";
		}
	}

	public String toString() {
		return m_String;
	}
		
	public boolean equals(Object obj) {
		// Needs an exact class match, so subclass instances are never equal; the other filter's
		// text is read through its toString.
		if (obj != null && obj.getClass() == UM_ValueFilter.class){
			// work analog to the String class here
			return m_String.equals(obj.toString());
		}else{
			UM_Log.getLogger().warning("Compare with a non value filter object");
			return false;
		}
	}

	public void setString(String string) throws UM_Exception {
		m_String = string;
	}
	
	/**
	 * Each call builds a new instance with empty text, which equals any filter constructed from
	 * null.
	 */
	public static UM_ValueFilter BLANK() throws UM_Exception  {
		UM_ValueFilter newFilter = new UM_ValueFilter(""); 
		return newFilter;
	}

}
