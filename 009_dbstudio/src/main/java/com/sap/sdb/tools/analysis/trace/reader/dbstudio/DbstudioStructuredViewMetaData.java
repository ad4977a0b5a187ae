/*
 * Describes the structured view's metadata: its id, its display name and the filters that can be
 * applied to it. One shared instance is created lazily by getInstance. Its constructor registers a
 * severity filter, a component filter and a time filter in that order, and getDefinedFilters
 * returns them as a new array in the same order.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;

import java.util.ArrayList;

/**
 * Meta data container
 * 
 */
public class DbstudioStructuredViewMetaData implements IStructuredViewMetaData {
	private static DbstudioStructuredViewMetaData mInstance = null;

	/**
	 * Created by the first addFilter call, which the constructor makes, so it is never null once
	 * an instance exists.
	 */
	private ArrayList mDefinedFilters = null;

	private DbstudioStructuredViewMetaData() {
		addFilter(new DbstudioSeverityFilter());
		addFilter(new DbstudioComponentFilter());
		addFilter(new DbstudioTimeFilter());
	}

	public static DbstudioStructuredViewMetaData getInstance() {
		if (mInstance == null) {
			mInstance = new DbstudioStructuredViewMetaData();
		}
		return mInstance;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData#getName()
	 */
	public String getName() {
		return "Severity";
	}

	public String getId() {
		// Matches the fully qualified name of the view class.
		return "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView";
	}

	private void addFilter(IStructuredViewFilter aFilter) {
		if (mDefinedFilters == null) {
			mDefinedFilters = new ArrayList();
		}
		mDefinedFilters.add(aFilter);
	}

	public IStructuredViewFilter[] getDefinedFilters() {
		return (IStructuredViewFilter[]) mDefinedFilters
				.toArray(new IStructuredViewFilter[mDefinedFilters.size()]);
	}
}
