/*
 * An opened trace that gives access to its reader, named views, metadata, a line iterator and an
 * integer id, and is released with close.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

import org.eclipse.core.runtime.IAdaptable;

public interface IStructuredTrace extends IAdaptable {

    public IStructuredTraceReader getTraceReader();

	public IStructuredView getStructuredView(String viewName);

    public IStructuredTraceMetaData getMetaData();

	public IStructuredTraceLineIterator getTraceIterator();

	public int getId();

	void close() throws TMInternalException;
}
