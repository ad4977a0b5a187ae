/*
 * Holds a filter string and a case-sensitivity flag, which starts as true; the constructors store
 * a null filter as the empty string. Two filters are equal only when both the string and the flag
 * match. BLANK builds a new empty, case-sensitive filter. The class itself does no matching; it
 * only carries these two values.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_ValueFilter {
	
	//-----------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------
	private String					m_String;
	/**
	 * The one-argument constructor and BLANK keep this default of true.
	 */
	private boolean		    		m_CaseSensitive = true;
	
	//-----------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------
	public UM_ValueFilter(String filter) {
		if(filter != null) {
			m_String = filter;
		} else {
			m_String = "";
		}
	}
	
	public UM_ValueFilter(String filter, boolean caseSensitive) {
		m_CaseSensitive = caseSensitive;
		if(filter != null) {
			m_String = filter;
		} else {
			m_String = "";
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// 'Getter' and 'Setter' Methods
	//-----------------------------------------------------------------------------------------------------------
	public boolean isCaseSensitive() {
		return (m_CaseSensitive & true);
	}
	
	public void setCaseSensitive(boolean caseSensitive) {
		m_CaseSensitive = caseSensitive;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// Overloaded Methods of Object
	//-----------------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		return m_String;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		// The check uses the exact class, so an instance of a subclass is never equal to a
		// UM_ValueFilter.
		if((obj == null) || (obj.getClass() != UM_ValueFilter.class)) {
			return false;
		}

		// obj.toString() yields the other filter's string. The string test is always
		// case-sensitive, so "ABC" never equals "abc", and "abc"/true differs from "abc"/false
		// through the flag.
		return ((m_String.equals(obj.toString())) && (m_CaseSensitive == ((UM_ValueFilter)obj).m_CaseSensitive));
	}

	public void setString(String string) throws UM_Exception {
		m_String = string;	
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// Static Methods
	//-----------------------------------------------------------------------------------------------------------
	public static UM_ValueFilter BLANK() throws UM_Exception {
		// Each call makes a new instance, so a caller can change the result through the setters
		// without touching other blank filters.
		UM_ValueFilter newFilter = new UM_ValueFilter("");
		return newFilter;	
	}

}
