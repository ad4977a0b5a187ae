/*
 * Holds a trace's name and the views registered for it, kept in the order addView was called, with
 * duplicates kept.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;

import java.util.ArrayList;

public class KnldiagTraceMetaData implements IStructuredTraceMetaData
{
	private String mName;
	private ArrayList mDefinedViews = null;

	public KnldiagTraceMetaData(String name)
	{
		mName = name;
	}
	public void addView(IStructuredViewMetaData view)
	{
		if (mDefinedViews == null)
		{
			mDefinedViews = new ArrayList();
		}
		mDefinedViews.add(view);
	}
	/**
	 * Returns null, not an empty array, when addView was never called; otherwise it returns a new
	 * array, so changing that array leaves the stored list as it is.
	 */
	public IStructuredViewMetaData[] getDefinedViews()
	{
		IStructuredViewMetaData[] md = null;
		if (mDefinedViews != null)
		{
			md =  new IStructuredViewMetaData[mDefinedViews.size()];
			for (int i = 0;  i < mDefinedViews.size(); i++)
			{
				md[i] = (IStructuredViewMetaData)mDefinedViews.get(i);
			}
		}
		return (md);
	}
	public String getName()
	{
		return (mName);
	}
}
