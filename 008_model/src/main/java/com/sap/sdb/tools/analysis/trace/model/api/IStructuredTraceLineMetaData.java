/*
 * Describes the columns of trace lines by their count and their names.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface IStructuredTraceLineMetaData {

	int getColumnCount();

	String[] getColumnNames();

}
