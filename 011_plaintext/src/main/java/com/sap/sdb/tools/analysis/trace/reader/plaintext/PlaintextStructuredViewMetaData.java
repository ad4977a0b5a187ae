/*
 * Supplies one shared description of the plain-text view: its name, an id equal to the view's own
 * id, and the filters it declares.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;

import java.util.ArrayList;

public class PlaintextStructuredViewMetaData implements IStructuredViewMetaData 
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PlaintextStructuredViewMetaData	mInstance				= null;

	private ArrayList 								mDefinedFilters 			= null;
	
	private PlaintextStructuredViewMetaData()
	{
		if(mDefinedFilters == null)
		{
			mDefinedFilters = new ArrayList();
		}
	}

	public static PlaintextStructuredViewMetaData getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new PlaintextStructuredViewMetaData();
		}
		return mInstance;
	}

	/**
	 * Returns the name of the view 
	 * 
	 * @return the name of the view.
	 */
	public String getName()
	{
		return "Plaintext";
	}

	/**
	 * Returns the id of the view.
	 * 
	 * @return the id of the view.
	 */
	public String getId()
	{
		return "com.sap.sdb.tools.analysis.trace.reader.plaintext.PlaintextStructuredView";
	}

	/**
	 * Appends to the list, creating the list first if it is still null.
	 */
	private void addFilter(IStructuredViewFilter filter)
	{
		if(mDefinedFilters == null)
		{
			mDefinedFilters = new ArrayList();
		}
		mDefinedFilters.add(filter);
	}

	/**
	 * Returns a new array on each call; it is empty unless addFilter has added entries.
	 */
	public IStructuredViewFilter[] getDefinedFilters()
	{
		return (IStructuredViewFilter[]) mDefinedFilters.toArray(new IStructuredViewFilter[mDefinedFilters.size()]);
	}
}
