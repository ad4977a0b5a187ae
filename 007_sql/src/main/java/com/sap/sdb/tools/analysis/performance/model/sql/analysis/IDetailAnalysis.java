/*
 * Declares the two queries of a detail analysis, which AnalysisFactory.getDetailAnalysis builds
 * from an IAnalysis and a monitoring controller. Both queries return IBottleneckCandidates and
 * declare the same three checked exceptions.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.analysis;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;

public interface IDetailAnalysis {

  /**
   * Takes one ICumulativeSqlStatement; its results use the same IBottleneckCandidates type as
   * IAnalysis.getBottleneckCandidates.
   */
  public IBottleneckCandidates getSingleExecutions(final ICumulativeSqlStatement collection) throws PaMdlSqlInternalException,
                                                                                                    PaDbaResourceMonitorNotAvailableException,
                                                                                                    PaDbaDatabaseNotRunningException;
  /**
   * Takes no argument and declares the same exceptions as getSingleExecutions.
   */
  public IBottleneckCandidates refresh() throws PaMdlSqlInternalException,
                                                PaDbaResourceMonitorNotAvailableException,
                                                PaDbaDatabaseNotRunningException;
}
