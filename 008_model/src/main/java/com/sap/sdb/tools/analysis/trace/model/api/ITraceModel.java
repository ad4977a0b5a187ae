/*
 * Entry point that keeps structured readers registered per trace type and opens traces through
 * them. Each open overload takes an id, a trace type and either a stream or a file name,
 * optionally with a progress monitor. The dynamic flag asks for incremental reading on demand, as
 * on the reader interface. init comes first in a session, and readers must be registered before a
 * trace of their type can be opened.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The TraceModel is responsible for loading and interpreting a specified trace.
 */
public interface ITraceModel {
	/**
	 * Initializes the model and registers the structured trace readers.
	 */
	boolean init() throws TMInternalException, TMNameInUseException;
	
	/**
	 * Names the implementing class as a string, together with a reader id and the trace type it
	 * serves.
	 */
	void registerStructuredTraceReader(String structuredReaderID, String traceType, String className) throws TMInternalException, TMNameInUseException;
	
	/**
	 * Adds a traceType argument and TMNotFoundException to the matching
	 * IStructuredTraceReader.open signature.
	 */
	IStructuredTrace open(String id, String traceType, InputStream inputStream, boolean dynamic) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMNotFoundException, TMInternalException, TMCancelledException;
	IStructuredTrace open(String id, String traceType, String traceFile, boolean dynamic) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMNotFoundException, TMInternalException, TMCancelledException;

	IStructuredTrace open(String id, String traceType, InputStream inputStream, boolean dynamic, IProgressMonitor monitor) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMNotFoundException, TMInternalException, TMCancelledException;
	IStructuredTrace open(String id, String traceType, String traceFile, boolean dynamic, IProgressMonitor monitor) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMNotFoundException, TMInternalException, TMCancelledException;

	IStructuredTraceMetaData getMetaData();

	/**
	 * Lists the readers for the given trace type as strings.
	 */
	String[] getReaderList(String traceType) throws TMInternalException;
}
