package com.sap.sdb.tools.resources.performance;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterIdException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterNameException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.resources.performance.sql.internal.SqlPerformanceAnalysis;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * Static entry point that hands out the internal SqlPerformanceAnalysis only through the
 * ISqlPerformanceAnalysis interface.
 */
public class PerformanceAnalysisFactory {

	/**
	 * 
	 * @param name
	 *            The name of the new Sql Performance Analysis
	 * @param conKey
	 *            The parameters of the given connection
	 * @param databaseResource
	 *            The resource representing the database to be monitored
	 * @param idbcDatabase
	 *            The database object of the IDBC Package
	 * @param umConKey
	 *            The connection parameters of the repository in which the tools
	 *            objects are stored
	 * @param dmDatabase
	 *            The database representation of the database management
	 * @return Returns the Sql Performance Analysis representing the Database to
	 *         be analyzed
	 * @throws PaDbaDatabaseNotAvailableException
	 * @throws PaDbaDatabaseNotRunningException
	 * @throws PaDbaCommandMonitorNotAvailableException
	 * @throws PaMdlSqlDetailCollectionNotAvailableException
	 * @throws PaMdlSqlMonitoringNotAvailableException
	 * @throws PaMdlSqlInternalException
	 * @throws PaMdlSqlDuplicateFilterIdException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 */
	public static ISqlPerformanceAnalysis getSqlPerformanceAnalysis(
			final String name, IConnectionKey conKey,
			IDatabaseCommon databaseResource, UM_DatabaseMaxDB idbcDatabase,
			UM_ConnectionKey umConKey, IDM_Database dmDatabase)
			throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException,
			PaMdlSqlDetailCollectionNotAvailableException,
			PaMdlSqlMonitoringNotAvailableException, PaMdlSqlInternalException,
			PaMdlSqlDuplicateFilterIdException,
			PaMdlSqlDuplicateFilterNameException {
		PaResLog.getLogger().trace("Entering");
		// Each call builds a new analysis and nothing is cached, so two calls with the same name
		// give two separate objects. The constructor's checked exceptions pass straight through.
		// The trailing -1 is fixed here, so callers cannot choose that argument.
		return new SqlPerformanceAnalysis(name,conKey, databaseResource, idbcDatabase,
				umConKey, dmDatabase, -1);
	}
}
