/*
 * Hands out job numbers 1, 2, 3 and onward, shared by all callers.
 */
package com.sap.sdb.tools.ui.loader.util;

public class LoaderJobNumberGenerator 
{
	static int m_JobNumber = 1;

	public static final int getNextJobNumber()
	{
		return m_JobNumber++;
	}

	
}
