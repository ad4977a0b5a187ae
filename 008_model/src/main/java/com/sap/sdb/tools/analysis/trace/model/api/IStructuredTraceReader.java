package com.sap.sdb.tools.analysis.trace.model.api;

import java.io.InputStream;
import java.sql.Connection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads one trace format into an IStructuredTrace. All four open overloads take a caller-chosen
 * id, which must not already be in use, and a dynamic flag for incremental reading. The monitor
 * variants also report progress. Every variant may end in TMCancelledException, and the
 * InputStream variants still declare TMFileNotFoundException, so callers must handle both.
 */
public interface IStructuredTraceReader {
	
	/**
	 * The boolean result reports whether initialisation succeeded, but TMInternalException is
	 * declared as well, so callers must handle both a false result and an exception.
	 */
	boolean init(Connection dbConnection) throws TMInternalException;
	
	/**
	 * @param id the id of the trace
	 * @param inputStream the InputStream will be used for reading the trace contents
	 * @param dynamic dynamic is true if the model should read incremental on demand
	 * @return the read IStructuredTrace 
	 * @throws TMNameInUseException is thrown if the id is already in use
	 * @throws TMWrongTraceException will be thrown, if the input is not a trace of the expected structure
	 */
	IStructuredTrace open(String id, InputStream inputStream, boolean dynamic) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException;

	/**
	 * @param id the id of the trace
	 * @param traceFile the filename of the trace
	 * @param dynamic dynamic is true if the model should read incremental on demand
	 * @return the read IStructuredTrace 
	 * @throws TMNameInUseException is thrown if the id is already in use
	 * @throws TMFileNotFoundException trace cannot be found
	 * @throws TMWrongTraceException will be thrown, if the trace file is not a trace of the expected structure
	 */
	IStructuredTrace open(String id, String traceFile, boolean dynamic) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException;

	/**
	 * @param id the id of the trace
	 * @param inputStream the InputStream will be used for reading the trace contents
	 * @param dynamic dynamic is true if the model should read incremental on demand
	 * @param monitor used for reporting the status
	 * @return the read IStructuredTrace 
	 * @throws TMNameInUseException is thrown if the id is already in use
	 * @throws TMFileNotFoundException trace cannot be found	 
	 * @throws TMWrongTraceException will be thrown, if the input is not a trace of the expected structure
	 */
	IStructuredTrace open(String id, InputStream inputStream, boolean dynamic, IProgressMonitor monitor) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException;

	/**
	 * @param id the id of the trace
	 * @param traceFile the filename of the trace
	 * @param dynamic dynamic is true if the model should read incremental on demand
	 * @param monitor used for reporting the status
	 * @return the read IStructuredTrace 
	 * @throws TMNameInUseException is thrown if the id is already in use
	 * @throws TMFileNotFoundException trace cannot be found
	 * @throws TMWrongTraceException will be thrown, if the trace file is not a trace of the expected structure
	 */
	IStructuredTrace open(String id, String traceFile, boolean dynamic, IProgressMonitor monitor) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException;

	/**
	 * get a Connection for executing "min sql" instructions
	 * @return a Connection for executing "min sql" instructions
	 */
	Connection getMinDBConnection();
}
