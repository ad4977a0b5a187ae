/*
 * Creates the model objects for SQL performance analysis. getAnalysis builds a new Analysis from a
 * database, its user-management descriptor and a connection key. getDetailAnalysis wraps an
 * existing IAnalysis and a monitoring controller in a new DetailAnalysis. Both methods write a
 * trace entry first and keep no state between calls.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.analysis;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.internal.Analysis;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.internal.DetailAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * Factory for the creation of analyses and other analysis dependent objects.
 *
 */
public class AnalysisFactory {

  /**
   * Returns a fresh Analysis on every call, with nothing cached, so two calls with the same
   * connection key give two independent objects. Callers must handle all five checked exceptions
   * in the throws clause.
   */
  public static IAnalysis getAnalysis(IDM_Database dmDatabase,
                                              UM_DatabaseMaxDB database,
                                              UM_ConnectionKey conKey) throws PaDbaDatabaseNotAvailableException,
                                             PaDbaDatabaseNotRunningException,
                                             PaMdlSqlDetailCollectionNotAvailableException,
                                             PaMdlSqlMonitoringNotAvailableException,
                                             PaDbaCommandMonitorNotAvailableException {

    // The trace goes through the logger that PaMdlSqlLog took from Activator when PaMdlSqlLog was
    // first loaded, or through one installed later with setLogger.
    PaMdlSqlLog.getLogger().trace();
    return new Analysis(dmDatabase, database, conKey);
  }

  /**
   * Makes no check that the analysis is running, unlike IAnalysis.getDetailAnalysis, which
   * declares PaMdlSqlAnalysisNotRunningException.
   */
  public static IDetailAnalysis getDetailAnalysis(IAnalysis analysis, IMonitoringController monitoring) {
    PaMdlSqlLog.getLogger().trace();
    return new DetailAnalysis(analysis, monitoring);
  }
}
