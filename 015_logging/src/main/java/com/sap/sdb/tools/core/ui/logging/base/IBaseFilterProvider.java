package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

/**
 * <CODE>IBaseFilterProvider</CODE> listener interface which is used by
 * <CODE>BaseLogViewerLogSection</CODE> to get a set of filters for a given
 * structured view.
 * 
 */
public interface IBaseFilterProvider {

	/**
	 * Returns a set of filters for a given structured view
	 * 
	 * @param structuredViewID The structured view ID
	 * @return The set of filters for structured view
	 */
	public IStructuredViewFilter[] getFilters(String structuredViewID);
	
}
