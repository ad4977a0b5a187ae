/*
 * Identifies a view by id and name and lists the filters defined for it.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface IStructuredViewMetaData {

	IStructuredViewFilter[] getDefinedFilters();

	String getId();

	String getName();

}
