/*
 * Holds a piece of text and compares it by exact, case-sensitive string content, and the
 * constructors store a null string as the empty string. checkEquality extends the comparison to
 * null references.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Value {
	
	//-----------------------------------------------------------------------------------------------------------
	//Instance variables
	//-----------------------------------------------------------------------------------------------------------	
	private String  m_String;
	
	//-----------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------
	public UM_Value(String value) throws UM_Exception
	{
		// Storing null as the empty string keeps toString and both equals methods working on text
		// after construction.
		if(value != null) {
			m_String = value;
		} else {
			m_String = "";
		}
	}
	
	public UM_Value(int value) throws UM_Exception
	{
		// The int is stored in decimal form, so UM_Value(42) holds "42" and equals UM_Value("42").
		m_String = Integer.toString(value);
	}
		
	//-----------------------------------------------------------------------------------------------------------
	// Overloaded Methods of Object
	//-----------------------------------------------------------------------------------------------------------
	public boolean equals(UM_Value value)
	{
		// The parameter type is UM_Value, so this is an overload picked at compile time; a call
		// through an Object reference runs Object.equals instead.
		return(m_String.equals(value.m_String));
	}

	public boolean equals(String value)
	{
		return(m_String.equals(value));
	}
	
	/**
	 * Two nulls count as equal, and one null against a set value counts as unequal; otherwise the
	 * string content decides. For example, (null, null) falls through to the final return true.
	 */
	public static boolean checkEquality(UM_Value val1, UM_Value val2)
	{
		// both seems to be set
		if (val1 != null && val2 != null) 
		{
			return val1.equals(val2);
		} else
		{
			// at least one is not set
			if ((val1 == null && val2 != null) || (val1 != null && val2 == null))
			{
				return false;
			}
		}
		
		return true;
	}

	@Override
	public String toString()
	{
		return m_String;
	}

	public void setString(String string) {
		m_String =string;		
	}
}
