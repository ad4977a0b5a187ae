/*
 * Walks IStructuredTraceLine values with hasNext and getNext, and describes their columns through
 * getTraceLineMetaData.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface IStructuredTraceLineIterator {

	public boolean hasNext();

	public IStructuredTraceLine getNext() throws TMInternalException;

	public IStructuredTraceLineMetaData getTraceLineMetaData();
}
