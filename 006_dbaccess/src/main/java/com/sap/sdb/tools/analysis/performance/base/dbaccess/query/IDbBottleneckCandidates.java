/*
 * Declares five lookups, each run on a caller-supplied JDBC Connection and each returning a
 * ResultSet. The first takes a string-array filter and a boolean flag, and the other four are
 * keyed by a byte-array hash. Every lookup declares checked exceptions for an unavailable resource
 * monitor, a database that is not running, and database errors.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.query;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseErrorException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaInvalidParameterException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;

public interface IDbBottleneckCandidates {
	
	/**
	 * Alone among the five lookups, this one does not declare the invalid-parameter exception.
	 */
	public ResultSet getBottleneckCandidates(Connection connection, String[] filterOnlyIndexServers, 
			boolean allThreadsForCurrentConnection) throws PaDbaResourceMonitorNotAvailableException, 
					PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException;
	
	public ResultSet getBottleneckCandidateDetail(Connection connection, 
		byte[] hash) throws PaDbaResourceMonitorNotAvailableException, 
				PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException, PaDbaInvalidParameterException;

	public ResultSet getBottleneckCandidateCompleteStatement(Connection connection, 
		byte[] hash) throws PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException,  
				PaDbaDatabaseErrorException, PaDbaInvalidParameterException;
	
	public ResultSet getBottleneckCandidateDetailCompleteStatement(Connection connection, 
		byte[] hash) throws PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException, 
				PaDbaDatabaseErrorException, PaDbaInvalidParameterException;
	
	/**
	 * Only this lookup takes a second byte array alongside the hash.
	 */
	public ResultSet getBottleneckCandidateDetailStatementParams(Connection connection, 
		byte[] hash, byte[] planId) throws PaDbaResourceMonitorNotAvailableException, 
				PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException, PaDbaInvalidParameterException;

}
