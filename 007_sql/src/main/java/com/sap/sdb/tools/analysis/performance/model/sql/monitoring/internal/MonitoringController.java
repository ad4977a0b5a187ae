/*
 * Keeps a registry of controllers, one per database object, where each controller holds a resource
 * monitor, a command monitor and a bottleneck-candidates query object and exposes them through one
 * interface. Filters are routed by their type string into the monitors. Start, stop and clear
 * calls pass straight through, and monitor-level not-available exceptions are rethrown as
 * model-level ones naming the database as node:name. Each candidate query borrows an SQL session
 * for the stored connection key, runs one query, builds its result and returns the connection in a
 * finally block. Callers obtain a controller with getInstance and drop it from the registry with
 * release.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseErrorException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaInvalidParameterException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.DatabaseAccessFactory;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.query.IDbBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IStatementParameter;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal.BottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal.StatementParameter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.ICommandMonitorFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IResourceMonitorFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.ICommandMonitor;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IResourceMonitor;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Ties monitoring and candidate queries to one database and one connection key; the constructor is
 * private, so instances come only from getInstance.
 */
public class MonitoringController
  implements IMonitoringController
{
  // one controller per database; replaced when a different connection key is used
  private static Hashtable mMonControllerRegistry;
  /**
   * Resource monitor for the database; addFilter gives it filters of both types, which is why
   * getFilters and getBottleneckCandidates read only from it.
   */
  private IResourceMonitor mResourceMonitor;
  /**
   * Command monitor; in this class it receives only type "2" filters, and
   * hasDetailCollectionFilters and refreshDetailCollectionSettings read its filter set.
   */
  private ICommandMonitor mCommandMonitor;
  /**
   * Query object that runs the candidate SQL on a borrowed connection and returns raw result sets.
   */
  private IDbBottleneckCandidates mBottleneckCandidates;
  private UM_DatabaseMaxDB mDatabase;
  /**
   * Connection key this controller was built with; each getSessionSQL call uses it, and
   * getInstance and isUseable compare it with the key they are given.
   */
  private UM_ConnectionKey mConKey;
  /**
   * Passed on unchanged to the command monitor factory and to every BottleneckCandidates built
   * here.
   */
  private IDM_Database mDmDatabase;

  /**
   * Builds the helpers in a fixed order; if any factory call or the filter refresh throws, the
   * exception leaves the constructor, no controller exists, and getInstance stores nothing.
   */
  private MonitoringController(IDM_Database dmDatabase, UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
    throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaDbaCommandMonitorNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    this.mDmDatabase = dmDatabase;
    this.mResourceMonitor = ResourceMonitor.getResourceMonitor(database, conKey);
    this.mCommandMonitor = CommandMonitor.getCommandMonitor(this.mDmDatabase, database, conKey);
    // Loads the command monitor's current filter set before first use; this constructor does not
    // copy those filters into the resource monitor.
    this.mCommandMonitor.refreshFilters();
    this.mBottleneckCandidates = DatabaseAccessFactory.getInstance().getBottleneckCandidates(database, conKey);

    // Database and key are stored only after every call that can throw has succeeded.
    this.mDatabase = database;
    this.mConKey = conKey;
  }

  /**
   * Returns the registered controller for database when its key equals conKey, and otherwise
   * builds and registers a new one. Example: a first call with key A stores and returns controller
   * A, a second call with A returns that same object, and a call with key B builds controller B
   * and stores it in place of A.
   */
  public static IMonitoringController getInstance(IDM_Database dmDatabase, UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
    throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaDbaCommandMonitorNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    // Whichever of getInstance or isUseable runs first creates the registry. The Hashtable is
    // keyed by the database object, so lookups depend on that object's equals and hashCode.
    if (mMonControllerRegistry == null)
      mMonControllerRegistry = new Hashtable();

    if (mMonControllerRegistry.get(database) == null) {
      // The controller is stored before it is returned, so later calls with the same database and
      // key find it.
      mMonControllerRegistry.put(database, new MonitoringController(dmDatabase, database, conKey));
      return (IMonitoringController)mMonControllerRegistry.get(database);
    }if (((MonitoringController)mMonControllerRegistry.get(database)).mConKey.equals(conKey)) {
      return (IMonitoringController)mMonControllerRegistry.get(database);
    }
    // The new controller is constructed before put is called, so if construction throws, the
    // previous controller for this database stays registered.
    mMonControllerRegistry.put(database, new MonitoringController(dmDatabase, database, conKey));
    return (IMonitoringController)mMonControllerRegistry.get(database);
  }

  /**
   * Tells whether getInstance with this key would return an existing controller or create the
   * first one, as opposed to replacing a controller built with a different key. It returns false
   * only when a controller is registered for the database and its key differs from conKey.
   */
  public static boolean isUseable(UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
  {
    PaMdlSqlLog.getLogger().trace();
    if (mMonControllerRegistry == null)
      mMonControllerRegistry = new Hashtable();

    if (mMonControllerRegistry.get(database) == null) {
      return true;
    }if (((MonitoringController)mMonControllerRegistry.get(database)).mConKey.equals(conKey))
      return true;
    return false;
  }

  /**
   * Routes a filter by its type string. Type "1" goes only to the resource monitor. Type "2" goes
   * first to the command monitor and then to the resource monitor, so the resource monitor ends up
   * holding both types. Any other type throws PaMdlSqlNotSupportedException before either monitor
   * is touched.
   */
  public void addFilter(IFilter filter) throws PaMdlSqlNotSupportedException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    if (filter.getFilterType().equals("1")) {
      // The cast throws ClassCastException if a type "1" filter does not implement
      // IResourceMonitorFilter.
      this.mResourceMonitor.addFilter((IResourceMonitorFilter)filter);
    }
    else if (filter.getFilterType().equals("2")) {
      // If the command monitor call throws, the resource monitor call below is skipped.
      this.mCommandMonitor.addFilter((ICommandMonitorFilter)filter);
      // Here the resource monitor receives the filter as a plain IFilter, not cast to its own
      // filter interface.
      this.mResourceMonitor.addFilter(filter);
    }
    else {
      throw new PaMdlSqlNotSupportedException("Filters of type '" + filter.getFilterType() + "' are not supported by this version.");
    }
  }

  /**
   * Reads from the resource monitor because addFilter puts filters of both types there.
   */
  public IFilter[] getFilters() {
    PaMdlSqlLog.getLogger().trace();
    return this.mResourceMonitor.getFilters();
  }

  /**
   * Mirrors addFilter. Type "2" filters are removed from the command monitor first and then from
   * the resource monitor, and unknown types throw without touching either monitor.
   */
  public void removeFilter(IFilter filter) throws PaMdlSqlNotSupportedException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    if (filter.getFilterType().equals("1")) {
      this.mResourceMonitor.removeFilter((IResourceMonitorFilter)filter);
    }
    else if (filter.getFilterType().equals("2")) {
      this.mCommandMonitor.removeFilter((ICommandMonitorFilter)filter);
      this.mResourceMonitor.removeFilter(filter);
    }
    else {
      throw new PaMdlSqlNotSupportedException("Filters of type '" + filter.getFilterType() + "' are not supported by this version.");
    }
  }

  /**
   * Turns each resource monitor filter into a WHERE-clause part, asks the query object for
   * candidates over a borrowed connection, and wraps the result with the caller's line count. With
   * no filters, an empty array is passed and no join is requested.
   */
  public IBottleneckCandidates getBottleneckCandidates(int lines)
    throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
  {
    PaMdlSqlLog.getLogger().trace();

    IFilter[] filters = this.mResourceMonitor.getFilters();
    ArrayList filterWhereClauses = new ArrayList();

    // command monitor filters need a join of resource and command monitor data
    boolean joinResMonCmdMonNeeded = false;
    // Example: filters of types "1", "2", "1" give three clause parts in that same order and set
    // the join flag, because one of them is type "2".
    for (int i = 0; i < filters.length; i++) {
      filterWhereClauses.add(filters[i].getWhereClausePart());
      if ("2".equals(filters[i].getFilterType())) {
        joinResMonCmdMonNeeded = true;
      }
    }
    UM_SessionSQL sqlSession = null;
    try
    {
      // getSessionSQL can return null or throw UM_Exception; both cases are turned into exceptions
      // below.
      sqlSession = this.mDatabase.getSessionSQL(this.mConKey);
      if (sqlSession == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      Connection con = sqlSession.getConnection();
      // A session whose connection is null is reported the same way as a missing session, but the
      // finally block still puts the session's connection back.
      if (con == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      // The clause list becomes the String[] the query interface takes. The result set is not
      // closed in this method; it is handed to BottleneckCandidates.
      ResultSet result = this.mBottleneckCandidates.getBottleneckCandidates(con, (String[])filterWhereClauses.toArray(new String[filterWhereClauses.size()]), joinResMonCmdMonNeeded);

      // The finally block puts the connection back as soon as this constructor returns, before the
      // caller receives the object.
      return new BottleneckCandidates(this.mDmDatabase, this.mDatabase, this.mConKey, result, lines, false);
    } catch (UM_Exception e) {
      // error code -813: database is offline
      if ((e.getSQLException() != null) && 
        (e.getSQLException().getErrorCode() == -813)) {
        PaMdlSqlLog.getLogger().trace("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.");
        throw new PaDbaDatabaseNotRunningException("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.", e);
      }

      // Every other user-management failure, including one with no SQLException attached, becomes
      // a not-available exception that carries the cause.
      PaMdlSqlLog.getLogger().trace("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.");

      throw new PaDbaResourceMonitorNotAvailableException("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.", e);
    }
    catch (PaDbaDatabaseErrorException e) {
      // A database error from the candidate query is logged as an invalid filter expression and
      // rethrown as an internal exception.
      PaMdlSqlLog.getLogger().trace("Invalid filter expression.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid filter expression", e);
    } finally {
      // Runs on every exit once a session has been obtained, including the null-connection throw.
      // If getSessionSQL threw or returned null, sqlSession is still null and nothing is put back.
      if (sqlSession != null)
        sqlSession.putConnection();
    }
  }

  /**
   * Fetches the detail rows for one cumulative candidate, selected by its command ID bytes. It
   * uses the same session handling and -813 mapping as getBottleneckCandidates. A null candidate
   * throws before any session is taken.
   */
  public IBottleneckCandidates getBottleneckCandidateDetail(ICumulativeSqlStatement candidate)
    throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
  {
    PaMdlSqlLog.getLogger().trace();

    if (candidate == null) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value for candidate. Must not be null.");
      throw new PaMdlSqlInternalException("Invalid parameter value for candidate. Must not be null.");
    }

    UM_SessionSQL sqlSession = null;
    try {
      sqlSession = this.mDatabase.getSessionSQL(this.mConKey);
      if (sqlSession == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      Connection con = sqlSession.getConnection();
      if (con == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      // No filters are applied here; the candidate's command ID alone selects the rows.
      ResultSet result = this.mBottleneckCandidates.getBottleneckCandidateDetail(con, candidate.getCommandIDBytes());

      // Passes -1 as the line count and true as the last flag, where the summary query passes the
      // caller's count and false.
      return new BottleneckCandidates(this.mDmDatabase, this.mDatabase, this.mConKey, result, -1, true);
    } catch (UM_Exception e) {
      if ((e.getSQLException() != null) && 
        (e.getSQLException().getErrorCode() == -813)) {
        PaMdlSqlLog.getLogger().trace("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.");
        throw new PaDbaDatabaseNotRunningException("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.", e);
      }

      PaMdlSqlLog.getLogger().trace("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.");

      throw new PaDbaResourceMonitorNotAvailableException("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.", e);
    }
    catch (PaDbaDatabaseErrorException e) {
      PaMdlSqlLog.getLogger().trace("Invalid filter expression.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid filter expression", e);
    }
    catch (PaDbaInvalidParameterException e) {
      // Unlike the summary query, the detail query can also reject its ID argument, and that
      // rejection becomes an internal exception as well.
      PaMdlSqlLog.getLogger().trace("Invalid parameter value.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid parameter value.", e);
    } finally {
      if (sqlSession != null)
        sqlSession.putConnection();
    }
  }

  /**
   * Returns the full SQL text of a cumulative candidate by joining the text pieces that the query
   * returns for its command ID.
   */
  public String getBottleneckCandidateCompleteStatement(ICumulativeSqlStatement candidate)
    throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
  {
    PaMdlSqlLog.getLogger().trace();

    if (candidate == null) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value for candidate. Must not be null.");
      throw new PaMdlSqlInternalException("Invalid parameter value for candidate. Must not be null.");
    }

    UM_SessionSQL sqlSession = null;
    try {
      sqlSession = this.mDatabase.getSessionSQL(this.mConKey);
      if (sqlSession == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      Connection con = sqlSession.getConnection();
      if (con == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      ResultSet result = this.mBottleneckCandidates.getBottleneckCandidateCompleteStatement(con, candidate.getCommandIDBytes());

      // the statement text is stored in pieces, one per row
      StringBuffer statement = new StringBuffer();

      try {
        while (result.next()) {
          // Only column 2 is used, and pieces are appended in row order with nothing between them.
          // Example: rows holding "SELECT A FR" and "OM T1" give "SELECT A FROM T1". No rows give
          // an empty string, not null.
          statement.append(result.getString(2));
        }
      } finally {
        // Closes the result set and its statement even when next or getString throws; that
        // SQLException then reaches the outer catch.
        closeResult(result);
      }
      return statement.toString();
    } catch (SQLException e) {
      // SQLExceptions from reading or closing the rows are reported as the resource monitor not
      // being available.
      PaMdlSqlLog.getLogger().trace("Error getting complete statement.", e);
      throw new PaDbaResourceMonitorNotAvailableException("Error getting complete statement.", e);
    } catch (UM_Exception e) {
      if ((e.getSQLException() != null) && 
        (e.getSQLException().getErrorCode() == -813)) {
        PaMdlSqlLog.getLogger().trace("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.");
        throw new PaDbaDatabaseNotRunningException("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.", e);
      }

      PaMdlSqlLog.getLogger().trace("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.");

      throw new PaDbaResourceMonitorNotAvailableException("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.", e);
    }
    catch (PaDbaDatabaseErrorException e) {
      PaMdlSqlLog.getLogger().trace("Invalid filter expression.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid filter expression", e);
    }
    catch (PaDbaInvalidParameterException e) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid parameter value.", e);
    } finally {
      if (sqlSession != null)
        sqlSession.putConnection();
    }
  }

  /**
   * Works like getBottleneckCandidateCompleteStatement, but for a single statement selected by its
   * parse ID bytes instead of a command ID.
   */
  public String getBottleneckCandidateDetailCompleteStatement(ISingleSqlStatement candidate)
    throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
  {
    PaMdlSqlLog.getLogger().trace();

    if (candidate == null) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value for candidate. Must not be null.");
      throw new PaMdlSqlInternalException("Invalid parameter value for candidate. Must not be null.");
    }

    UM_SessionSQL sqlSession = null;
    try {
      sqlSession = this.mDatabase.getSessionSQL(this.mConKey);
      if (sqlSession == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      Connection con = sqlSession.getConnection();
      if (con == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      ResultSet result = this.mBottleneckCandidates.getBottleneckCandidateDetailCompleteStatement(con, candidate.getParseIDBytes());

      StringBuffer statement = new StringBuffer();

      try {
        while (result.next()) {
          // Pieces are joined from column 2 in row order, as in the cumulative variant.
          statement.append(result.getString(2));
        }
      } finally {
        closeResult(result);
      }
      return statement.toString();
    } catch (SQLException e) {
      PaMdlSqlLog.getLogger().trace("Error getting complete statement.", e);
      throw new PaDbaResourceMonitorNotAvailableException("Error getting complete statement.", e);
    } catch (UM_Exception e) {
      if ((e.getSQLException() != null) && 
        (e.getSQLException().getErrorCode() == -813)) {
        PaMdlSqlLog.getLogger().trace("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.");
        throw new PaDbaDatabaseNotRunningException("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.", e);
      }

      PaMdlSqlLog.getLogger().trace("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.");

      throw new PaDbaResourceMonitorNotAvailableException("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.", e);
    }
    catch (PaDbaDatabaseErrorException e) {
      PaMdlSqlLog.getLogger().trace("Invalid filter expression.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid filter expression", e);
    }
    catch (PaDbaInvalidParameterException e) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value.", e);
      throw new PaMdlSqlInternalException("Could not retrieve bottleneck candidates for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid parameter value.", e);
    } finally {
      if (sqlSession != null)
        sqlSession.putConnection();
    }
  }

  /**
   * Lists the parameters recorded for one single statement, selected by both its parse ID bytes
   * and its getSyskBytes value.
   */
  public IStatementParameter[] getBottleneckCandidateDetailStatementParams(ISingleSqlStatement candidate)
    throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
  {
    PaMdlSqlLog.getLogger().trace();

    if (candidate == null) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value for candidate. Must not be null.");
      throw new PaMdlSqlInternalException("Invalid parameter value for candidate. Must not be null.");
    }

    UM_SessionSQL sqlSession = null;
    try {
      sqlSession = this.mDatabase.getSessionSQL(this.mConKey);
      if (sqlSession == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      Connection con = sqlSession.getConnection();
      if (con == null) {
        PaMdlSqlLog.getLogger().trace("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
        throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'.");
      }

      ResultSet result = this.mBottleneckCandidates.getBottleneckCandidateDetailStatementParams(con, candidate.getParseIDBytes(), candidate.getSyskBytes());

      ArrayList params = new ArrayList();

      try {
        while (result.next()) {
          // The first three columns of each row, read as strings, become one StatementParameter,
          // kept in row order.
          params.add(new StatementParameter(result.getString(1), result.getString(2), result.getString(3)));
        }
      } finally {
        closeResult(result);
      }
      // An empty result yields an empty array, not null.
      return (IStatementParameter[])params.toArray(new IStatementParameter[params.size()]);
    } catch (SQLException e) {
      PaMdlSqlLog.getLogger().trace("Error getting statement parameters.", e);
      throw new PaDbaResourceMonitorNotAvailableException("Error getting statement parameters.", e);
    } catch (UM_Exception e) {
      if ((e.getSQLException() != null) && 
        (e.getSQLException().getErrorCode() == -813)) {
        PaMdlSqlLog.getLogger().trace("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.");
        throw new PaDbaDatabaseNotRunningException("Database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' offline.", e);
      }

      PaMdlSqlLog.getLogger().trace("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.");

      throw new PaDbaResourceMonitorNotAvailableException("Error getting sql session for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "' from user management.", e);
    }
    catch (PaDbaDatabaseErrorException e) {
      PaMdlSqlLog.getLogger().trace("Invalid filter expression.", e);
      throw new PaMdlSqlInternalException("Could not retrieve statement parameters for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid filter expression", e);
    }
    catch (PaDbaInvalidParameterException e) {
      PaMdlSqlLog.getLogger().trace("Invalid parameter value.", e);
      throw new PaMdlSqlInternalException("Could not retrieve statement parameters for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'. Invalid parameter value.", e);
    } finally {
      if (sqlSession != null)
        sqlSession.putConnection();
    }
  }

  /**
   * True only when the command monitor reports a non-null, non-empty filter array. getFilters is
   * called twice, once for the null check and once for the length.
   */
  public boolean hasDetailCollectionFilters()
  {
    PaMdlSqlLog.getLogger().trace();
    if ((this.mCommandMonitor.getFilters() != null) && (this.mCommandMonitor.getFilters().length > 0)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the command monitor's running state. A command monitor not-available exception is
   * swallowed and gives false, while the database not-running and not-available exceptions still
   * propagate.
   */
  public boolean isDetailCollectionActive() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      return this.mCommandMonitor.isRunning();
    } catch (PaDbaCommandMonitorNotAvailableException e) {
    }
    return false;
  }

  /**
   * Same swallowing rule as isDetailCollectionActive, applied to the command monitor's data state.
   */
  public boolean isDetailCollectionDataOn()
    throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      return this.mCommandMonitor.isDataOn();
    } catch (PaDbaCommandMonitorNotAvailableException e) {
    }
    return false;
  }

  /**
   * Resource monitor counterpart of isDetailCollectionActive: a resource monitor not-available
   * exception gives false.
   */
  public boolean isMonitoringActive() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      return this.mResourceMonitor.isRunning();
    } catch (PaDbaResourceMonitorNotAvailableException e) {
    }
    return false;
  }

  /**
   * Reports the resource monitor's counting state, and returns false when the resource monitor is
   * not available.
   */
  public boolean isMonitoringCountingActive() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      return this.mResourceMonitor.isCounting();
    } catch (PaDbaResourceMonitorNotAvailableException e) {
    }
    return false;
  }

  /**
   * The start, stop and clear methods below each delegate one call. They rethrow the monitor-level
   * not-available exception as the model-level one with the cause attached, and let the
   * database-level exceptions pass through unchanged.
   */
  public void startDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mCommandMonitor.start();
    }
    catch (PaDbaCommandMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlDetailCollectionNotAvailableException("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  /**
   * Wraps the resource monitor's not-available exception as
   * PaMdlSqlMonitoringNotAvailableException.
   */
  public void startMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mResourceMonitor.start();
    }
    catch (PaDbaResourceMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlMonitoringNotAvailableException("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  /**
   * Calls stop on the command monitor; stopDetailCollectionData below calls stopData instead.
   */
  public void stopDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mCommandMonitor.stop();
    }
    catch (PaDbaCommandMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlDetailCollectionNotAvailableException("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  public void stopDetailCollectionData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mCommandMonitor.stopData();
    }
    catch (PaDbaCommandMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlDetailCollectionNotAvailableException("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  public void stopMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mResourceMonitor.stop();
    }
    catch (PaDbaResourceMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlMonitoringNotAvailableException("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  /**
   * Stops counting on the resource monitor only; this class has no command monitor counterpart.
   */
  public void stopCounting() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mResourceMonitor.stopCounting();
    }
    catch (PaDbaResourceMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlMonitoringNotAvailableException("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  /**
   * Re-reads the command monitor's filter set and mirrors it into the resource monitor, so the
   * type "2" filters held by both stay in step.
   */
  public void refreshDetailCollectionSettings() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try
    {
      // swap the old command monitor filters in the resource monitor for the refreshed ones
      IFilter[] filters = this.mCommandMonitor.getFilters();
      // The old filters must be removed before refreshFilters runs, because afterwards getFilters
      // returns the new set and the old filter objects can no longer be reached through the
      // command monitor.
      for (int i = 0; i < filters.length; i++) {
        this.mResourceMonitor.removeFilter(filters[i]);
      }
      this.mCommandMonitor.refreshFilters();
      filters = this.mCommandMonitor.getFilters();
      // Example: command filters {F1, F2} refreshed to {F2', F3} leave the resource monitor with
      // its type "1" filters plus F2' and F3.
      for (int i = 0; i < filters.length; i++) {
        this.mResourceMonitor.addFilter(filters[i]);
      }
    }
    catch (PaDbaCommandMonitorNotAvailableException e)
    {
      PaMdlSqlLog.getLogger().trace("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      // Only the command monitor's not-available exception is converted here; a
      // PaMdlSqlNotSupportedException from either loop is caught below and the method returns
      // normally, stopping at the filter that raised it.
      throw new PaMdlSqlDetailCollectionNotAvailableException("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    } catch (PaMdlSqlNotSupportedException e) {
    }
  }

  public void clearDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      // Calls reset on the command monitor; clearDetailCollectionData calls resetData instead.
      this.mCommandMonitor.reset();
    }
    catch (PaDbaCommandMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlDetailCollectionNotAvailableException("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  public void clearDetailCollectionData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      this.mCommandMonitor.resetData();
    }
    catch (PaDbaCommandMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlDetailCollectionNotAvailableException("Monitoring detail collection not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  public void clearMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      // Calls reset on the resource monitor. The next two methods call the narrower resetCommand
      // and resetData.
      this.mResourceMonitor.reset();
    }
    catch (PaDbaResourceMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlMonitoringNotAvailableException("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  public void clearMonitoringCommands() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      // Calls resetCommand on the resource monitor, with the same exception wrapping as
      // clearMonitoring.
      this.mResourceMonitor.resetCommand();
    }
    catch (PaDbaResourceMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlMonitoringNotAvailableException("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  public void clearMonitoringData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
  {
    PaMdlSqlLog.getLogger().trace();
    try {
      // Calls resetData on the resource monitor, with the same exception wrapping as
      // clearMonitoring.
      this.mResourceMonitor.resetData();
    }
    catch (PaDbaResourceMonitorNotAvailableException e) {
      PaMdlSqlLog.getLogger().trace("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
      throw new PaMdlSqlMonitoringNotAvailableException("Monitoring not available for database '" + this.mDatabase.getNodeName() + ":" + this.mDatabase.getName() + "'", e);
    }
  }

  /**
   * Removes whichever controller is registered under this controller's database, so the next
   * getInstance for that database builds a new one. Does nothing if the registry was never
   * created.
   */
  public void release() {
    PaMdlSqlLog.getLogger().trace();
    if (mMonControllerRegistry != null)
      mMonControllerRegistry.remove(this.mDatabase);
  }

  private static void closeResult(ResultSet result) throws SQLException {
    // The statement is fetched before the result set is closed, because JDBC result set methods
    // other than close may throw once it is closed. getStatement can return null for result sets
    // not produced by a statement, hence the check below.
    Statement stmt = result.getStatement();
    result.close();
    if (stmt != null)
      stmt.close();
  }
}
