package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;

import java.util.ArrayList;

/**
 * Implements meta data for structured views
 * 
 */
public class KnldiagStructuredViewMetaData implements IStructuredViewMetaData {

	/**
	 * Created on first use and shared afterwards. It is never reset.
	 */
	private static KnldiagStructuredViewMetaData mInstance = null;
	
	private ArrayList mDefinedFilters = null; 
	
	/**
	 * Creates a new instance of KnldiagStructuredViewMetaData and initializes
	 * possible filters
	 */
	private KnldiagStructuredViewMetaData() {
		// The order here is the order getDefinedFilters returns.
		addFilter(new KnldiagSeverityFilter());
		addFilter(new KnldiagComponentFilter());
		addFilter(new KnldiagTimeFilter());
	}

	/**
	 * @return a new or already existing instance
	 */
	public static KnldiagStructuredViewMetaData getInstance() {
		if (mInstance == null) {
			mInstance = new KnldiagStructuredViewMetaData();
		}
		return mInstance;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData#getName()
	 */
	public String getName() {
		return "Severity";
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData#getId()
	 */
	public String getId() {
		return "com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView";
	}

	/**
	 * Adds a given filter to possible list of filters
	 * 
	 * @param filter the filter to add
	 */
	private void addFilter(IStructuredViewFilter filter) {
		if (mDefinedFilters == null) {
			mDefinedFilters = new ArrayList();
		} 
		mDefinedFilters.add(filter);
	}
	
	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData#getDefinedFilters()
	 */
	public IStructuredViewFilter[] getDefinedFilters() {
		// The array is new on each call, but the filter objects are the same ones each time, so
		// settings made on them persist for all callers.
		return (IStructuredViewFilter[])mDefinedFilters.toArray(new IStructuredViewFilter[mDefinedFilters.size()]); 
	} 
	
}
