/*
 * Holds a trace name and the view descriptions registered through addView, and hands the views
 * back as an array.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;

import java.util.ArrayList;

public class PlaintextTraceMetaData implements IStructuredTraceMetaData 
{
	private String				mName			= null;
	/**
	 * Stays null until the first addView call.
	 */
	private ArrayList			mDefinedViews	= null;

	public PlaintextTraceMetaData(String name)
	{
		mName = name;
	}

   public void addView(IStructuredViewMetaData theView)
   {
   	if(mDefinedViews == null)
   		mDefinedViews = new ArrayList();

   	mDefinedViews.add(theView);
   }

   /**
    * Returns null, not an empty array, when no view has been added; otherwise returns the views in
    * the order they were added.
    */
   public IStructuredViewMetaData[] getDefinedViews()
   {
   	IStructuredViewMetaData[]	md	= null;

   	if(mDefinedViews != null)
   	{
   		md	= new IStructuredViewMetaData[mDefinedViews.size()];

   		for(int i=0; i < mDefinedViews.size(); i++)
   		{
   			md[i] = (IStructuredViewMetaData) mDefinedViews.get(i);
   		}
   	}

   	return md;
   }

	/**
	 * Returns the name of the trace
	 * 
	 * @return String representing the name of the trace.
	 */
	public String getName()
	{
		return mName;
	}
}
