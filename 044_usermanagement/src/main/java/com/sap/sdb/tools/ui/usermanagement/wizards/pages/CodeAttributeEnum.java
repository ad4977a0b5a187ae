/*
 * Provides two code-attribute constants, ASCII and UNICODE, as a closed set whose private
 * constructor prevents other instances.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

public final class CodeAttributeEnum {
	
	public static final CodeAttributeEnum ASCII = new CodeAttributeEnum("ASCII");
	public static final CodeAttributeEnum UNICODE = new CodeAttributeEnum("UNICODE");
	
	private String m_value;
	
	private CodeAttributeEnum(String value){
		Log.getLogger().trace();
		m_value = value;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		Log.getLogger().trace();
		return m_value;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		Log.getLogger().trace();
		if ((obj instanceof CodeAttributeEnum) && (m_value.equals(((CodeAttributeEnum) obj).toString())))
			return true;
		else
			return false;
	}

	public static CodeAttributeEnum getValue(String value){
		Log.getLogger().trace();
		// The argument is upper-cased first, so "unicode" yields UNICODE; any other string yields
		// null, and a null argument throws NullPointerException.
		if(ASCII.toString().equals(value.toUpperCase()))
			return ASCII;
		else if(UNICODE.toString().equals(value.toUpperCase()))	
				return UNICODE;
		
		return null;
	}
}
