package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

/**
 * Enumeration of the user conditions.
 * The condition can be EXCLUSIVE or NOT EXCLUSIVE.
 */
public final class ConditionEnum {

	/**
	 * The text contains a space. getValue therefore accepts "not exclusive" but not
	 * "NOT_EXCLUSIVE".
	 */
	public static final ConditionEnum NOT_EXCLUSIVE = new ConditionEnum("NOT EXCLUSIVE");
	public static final ConditionEnum EXCLUSIVE = new ConditionEnum("EXCLUSIVE");
	
	private String m_value;
	
	/**
	 * @param value The condition that shall be delivered.
	 */
	private ConditionEnum(String value){
		Log.getLogger().trace();
		m_value = value;
	}

	/**
	 * @return String as String representation of the object.
	 */
	public String toString(){
		Log.getLogger().trace();
		return m_value;
	}

	/**
	 * @param obj The object to which the comparison shall be executed.
	 * @return boolean Returns true if the contents of the objects are equal otherwise false.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		Log.getLogger().trace();
		// Equality is by text. Since the constructor is private, only these two instances can
		// exist.
		if ((obj instanceof ConditionEnum) && (m_value.equals(((ConditionEnum) obj).toString())))
			 return true;
		else
			return false;
	}

	/**
	 * This method returns the value of the given string as a ConditionEnum.
	 * 
	 * @param value Name of the enumeration.
	 * @return ConditionEnum. The according enumeration to the given string, or null if none matches.
	 */
	public static ConditionEnum getValue(String value){
		// Matching ignores case by upper-casing the argument. Unknown text returns null, and a
		// null argument throws NullPointerException.
		Log.getLogger().trace();
		if(NOT_EXCLUSIVE.toString().equals(value.toUpperCase()))
			return NOT_EXCLUSIVE;
		else if(EXCLUSIVE.toString().equals(value.toUpperCase()))	
				return EXCLUSIVE;
		
		return null;
	}

}
