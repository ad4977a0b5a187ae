/*
 * Declares the operations of an SQL performance analysis on one database. These cover a set of
 * IFilter objects with lookup by ID or name, a maximum hit count, and starting, stopping and
 * resetting monitoring and detail collection. They also cover state queries and results returned
 * as IBottleneckCandidates or a derived IDetailAnalysis. AnalysisFactory.getAnalysis supplies
 * Analysis as the implementation. The checked exceptions on each method tell callers which
 * failures it can report: a database that is unavailable or not running, missing monitoring,
 * detail collection or command monitor, unsupported functions, and internal errors.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.analysis;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlAnalysisNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;

public interface IAnalysis {
  /**
   * Single-filter form of addFilters; both declare the same five checked exceptions, so callers
   * must be ready for database and command-monitor failures when adding a filter.
   */
  public void addFilter(final IFilter filter) throws PaMdlSqlNotSupportedException,
                                                       PaMdlSqlInternalException,
                                                       PaDbaDatabaseNotAvailableException,
                                                       PaDbaDatabaseNotRunningException,
                                                       PaDbaCommandMonitorNotAvailableException;
  /**
   * Array form of addFilter, with the same throws clause.
   */
  public void addFilters(final IFilter [] filters) throws PaMdlSqlNotSupportedException,
                                                              PaMdlSqlInternalException,
                                                              PaDbaDatabaseNotAvailableException,
                                                              PaDbaDatabaseNotRunningException,
                                                              PaDbaCommandMonitorNotAvailableException;
  /**
   * Counterpart of addFilter with the same throws clause, so removing a filter can fail for the
   * same database and command-monitor reasons as adding one.
   */
  public void removeFilter(final IFilter filter) throws PaMdlSqlNotSupportedException,
                                                            PaMdlSqlInternalException,
                                                            PaDbaDatabaseNotAvailableException,
                                                            PaDbaDatabaseNotRunningException,
                                                            PaDbaCommandMonitorNotAvailableException;
  /**
   * Array form of removeFilter.
   */
  public void removeFilters(final IFilter [] filters) throws PaMdlSqlNotSupportedException,
                                                                 PaMdlSqlInternalException,
                                                                 PaDbaDatabaseNotAvailableException,
                                                                 PaDbaDatabaseNotRunningException,
                                                                 PaDbaCommandMonitorNotAvailableException;
  /**
   * Unlike the other filter removal methods, this one does not declare PaMdlSqlInternalException,
   * only unsupported-function, database and command-monitor failures.
   */
  public void removeFiltersAll() throws PaMdlSqlNotSupportedException,
                                        PaDbaDatabaseNotAvailableException,
                                        PaDbaDatabaseNotRunningException,
                                        PaDbaCommandMonitorNotAvailableException;
  /**
   * Returns the filters as an array and declares no checked exception.
   */
  public IFilter [] getFilters();
  /**
   * Lookup by ID; PaMdlSqlInternalException is the only failure declared, here and in
   * getFilterByName.
   */
  public IFilter getFilterByID(final String ID) throws PaMdlSqlInternalException;
  public IFilter getFilterByName(final String name) throws PaMdlSqlInternalException;
  /**
   * Sets the value that getMaxHitCount returns; neither method declares a checked exception.
   */
  public void setMaxHitCount(final int maxHitCount);
  public int getMaxHitCount();
  /**
   * Declares no checked exceptions, unlike resetMonitoring and resetDetailCollection, which both
   * declare database failures.
   */
  public void reset();
  /**
   * resetMonitoring, resetMonitoringCommands and resetMonitoringData share one throws clause: the
   * database is not running or not available, or monitoring is not available.
   */
  public void resetMonitoring() throws PaDbaDatabaseNotRunningException,
                                       PaDbaDatabaseNotAvailableException,
                                       PaMdlSqlMonitoringNotAvailableException;
  public void resetMonitoringCommands() throws PaDbaDatabaseNotRunningException,
                                               PaDbaDatabaseNotAvailableException,
                                               PaMdlSqlMonitoringNotAvailableException;
  public void resetMonitoringData() throws PaDbaDatabaseNotRunningException,
                                           PaDbaDatabaseNotAvailableException,
                                           PaMdlSqlMonitoringNotAvailableException;
  /**
   * Declares only the two database exceptions and not
   * PaMdlSqlDetailCollectionNotAvailableException, unlike the other detail-collection methods.
   */
  public void refreshDetailCollectionFilters() throws PaDbaDatabaseNotAvailableException,
                                                        PaDbaDatabaseNotRunningException;
  /**
   * resetDetailCollection and resetDetailCollectionData mirror the monitoring reset pair, with
   * detail collection being unavailable in place of monitoring.
   */
  public void resetDetailCollection() throws PaDbaDatabaseNotRunningException,
                                               PaDbaDatabaseNotAvailableException,
                                               PaMdlSqlDetailCollectionNotAvailableException;
  public void resetDetailCollectionData() throws PaDbaDatabaseNotRunningException,
                                                   PaDbaDatabaseNotAvailableException,
                                                   PaMdlSqlDetailCollectionNotAvailableException;
  /**
   * start and startWithDetailCollection declare both monitoring and detail collection as
   * unavailable, whereas startMonitoring and startDetailCollection each declare only one of the
   * two.
   */
  public void start() throws PaDbaDatabaseNotAvailableException,
                             PaDbaDatabaseNotRunningException,
                             PaMdlSqlMonitoringNotAvailableException,
                             PaMdlSqlDetailCollectionNotAvailableException;
  public void startWithDetailCollection() throws PaDbaDatabaseNotAvailableException,
                                                 PaDbaDatabaseNotRunningException,
                                                 PaMdlSqlMonitoringNotAvailableException,
                                                 PaMdlSqlDetailCollectionNotAvailableException;
  /**
   * Results come back as IBottleneckCandidates. This is the only method here that declares
   * PaDbaResourceMonitorNotAvailableException, and it does not declare
   * PaDbaDatabaseNotAvailableException.
   */
  public IBottleneckCandidates getBottleneckCandidates() throws PaMdlSqlInternalException,
                                                                PaDbaResourceMonitorNotAvailableException,
                                                                PaDbaDatabaseNotRunningException;
  /**
   * Declares PaMdlSqlAnalysisNotRunningException, whose own class comment ties it to an analysis
   * that is not running; AnalysisFactory.getDetailAnalysis declares no such exception.
   */
  public IDetailAnalysis getDetailAnalysis() throws PaMdlSqlAnalysisNotRunningException;
  public void startMonitoring() throws PaDbaDatabaseNotAvailableException,
                                       PaDbaDatabaseNotRunningException,
                                       PaMdlSqlMonitoringNotAvailableException;
  public void startDetailCollection() throws PaDbaDatabaseNotAvailableException,
                                             PaDbaDatabaseNotRunningException,
                                             PaMdlSqlDetailCollectionNotAvailableException;
  public void stop() throws PaDbaDatabaseNotAvailableException,
                            PaDbaDatabaseNotRunningException,
                            PaMdlSqlMonitoringNotAvailableException,
                            PaMdlSqlDetailCollectionNotAvailableException;
  /**
   * Overload of stop that takes an IMonitoringState, with the same four checked exceptions as the
   * form without arguments.
   */
  public void stop(final IMonitoringState previousState) throws PaDbaDatabaseNotAvailableException,
                                                                PaDbaDatabaseNotRunningException,
                                                                PaMdlSqlMonitoringNotAvailableException,
                                                                PaMdlSqlDetailCollectionNotAvailableException;
  /**
   * stopMonitoring and stopCounting declare only database and monitoring failures.
   */
  public void stopMonitoring() throws PaDbaDatabaseNotAvailableException,
                                      PaDbaDatabaseNotRunningException,
                                      PaMdlSqlMonitoringNotAvailableException;
  public void stopCounting() throws PaDbaDatabaseNotAvailableException,
                                    PaDbaDatabaseNotRunningException,
                                    PaMdlSqlMonitoringNotAvailableException;
  /**
   * stopDetailCollection and stopDetailCollectionData declare database failures and detail
   * collection being unavailable.
   */
  public void stopDetailCollection() throws PaDbaDatabaseNotAvailableException,
                                            PaDbaDatabaseNotRunningException,
                                            PaMdlSqlDetailCollectionNotAvailableException;
  public void stopDetailCollectionData() throws PaDbaDatabaseNotAvailableException,
                                                PaDbaDatabaseNotRunningException,
                                                PaMdlSqlDetailCollectionNotAvailableException;
  /**
   * The only state query that declares no checked exception; the other four declare database
   * failures plus monitoring or detail collection being unavailable.
   */
  public boolean isRunning();
  public boolean isMonitoringRunning() throws PaDbaDatabaseNotAvailableException,
                                              PaDbaDatabaseNotRunningException,
                                              PaMdlSqlMonitoringNotAvailableException;
  public boolean isMonitoringCountingRunning() throws PaDbaDatabaseNotAvailableException,
                                                        PaDbaDatabaseNotRunningException,
                                                        PaMdlSqlMonitoringNotAvailableException;
  public boolean isDetailCollectionRunning() throws PaDbaDatabaseNotRunningException,
                                                    PaDbaDatabaseNotAvailableException,
                                                    PaMdlSqlDetailCollectionNotAvailableException;
  public boolean isDetailCollectionDataOn() throws PaDbaDatabaseNotRunningException,
                                                   PaDbaDatabaseNotAvailableException,
                                                   PaMdlSqlDetailCollectionNotAvailableException;
  /**
   * Declares no checked exception, so cleanup code can call it without handling database failures.
   */
  public void release();

}
