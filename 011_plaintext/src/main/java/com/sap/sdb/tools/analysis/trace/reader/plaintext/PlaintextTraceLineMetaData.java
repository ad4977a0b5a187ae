package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineMetaData;

/**
 * Single shared description of a plaintext trace line, which has one column named "Line".
 * getInstance is not synchronized.
 */
public class PlaintextTraceLineMetaData implements IStructuredTraceLineMetaData 
{
	private static PlaintextTraceLineMetaData	mInstance	= null;
	
	private PlaintextTraceLineMetaData()
	{
		
	}

	public static IStructuredTraceLineMetaData getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new PlaintextTraceLineMetaData();
		}
		return mInstance;
	}

	/**
	 * Returns the number of columns  of the trace line
	 * 
	 * @return int the number of the column .
	 */
	public int getColumnCount()
	{
		return 1;
	}

	/**
	 * Returns the names of the columns representing the trace line
	 * 
	 * @return String[] A String array representing the names of the columns of the trace line
	 */
	public String[] getColumnNames()
	{
		// A new array on each call, so changes by a caller do not affect later calls.
		String[]	cols	= new String[]{"Line"};
		
		return cols;
	}
}
