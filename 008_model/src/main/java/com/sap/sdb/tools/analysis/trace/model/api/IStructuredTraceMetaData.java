/*
 * Describes a trace by its name and by the views it defines.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface IStructuredTraceMetaData {

	IStructuredViewMetaData[] getDefinedViews();

	String getName();

}
