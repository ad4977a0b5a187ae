/*
 * Supplies one shared description of a trace line with a single column named Line, created on the
 * first getInstance call and reused after that.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineMetaData;

public class KnldiagTraceLineMetaData implements IStructuredTraceLineMetaData
{
	private static KnldiagTraceLineMetaData mInstance = null;

	private KnldiagTraceLineMetaData()
	{
	}
	public static IStructuredTraceLineMetaData getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new KnldiagTraceLineMetaData();
		}
		return (mInstance);
	}
	public int getColumnCount()
	{
		return (1);
	}
	public String[] getColumnNames()
	{
		return (new String[] { "Line" });
	}
}
