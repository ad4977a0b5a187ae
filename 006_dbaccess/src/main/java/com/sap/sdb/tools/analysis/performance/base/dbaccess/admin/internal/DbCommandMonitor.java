/*
 * Controls and queries the database's command monitor by sending diagnose statements and reading
 * entries of db_state over an SQL session obtained from user management. Each monitor operation
 * builds one fixed command string, passes it to execute or executeQuery, and turns SQLException
 * and UM_Exception into PaDbaCommandMonitorNotAvailableException after writing a trace entry. Both
 * helpers ask mDatabase for a session with the stored key, reject a null session or connection,
 * run the statement, and call putConnection in a finally block, so each call borrows and returns
 * its own connection. The parameter getters call isRunning first, outside their try blocks, so
 * each getter costs an extra round trip and lets that check's exceptions propagate unchanged.
 * executeQuery returns an in-memory CachedRowSet, so callers read rows after the connection has
 * already been handed back.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorParamNotActiveException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Its only state is the two constructor arguments, which no shown method reassigns. Each call
 * opens and releases its own SQL session, so an instance needs no setup or teardown call before or
 * after a sequence of operations.
 */
public class DbCommandMonitor implements IDbCommandMonitor {

    /**
     * Supplies the SQL sessions, and the node name and database name that every trace and
     * exception message embeds as 'node:name'.
     */
    private UM_DatabaseMaxDB mDatabase;
    /**
     * Passed unchanged to mDatabase.getSessionSQL in both helpers to pick the session that carries
     * the monitor commands; together with mDatabase it decides equality.
     */
    private UM_ConnectionKey mSqlConKey;

    /**
     * Constructor.
     * 
     * @param dbcon The UM_DatabaseMaxDB to work on.
     * @param conkey The SQL Connection Key for the UM_DatabaseMaxDB.
     */
    public DbCommandMonitor(UM_DatabaseMaxDB dbcon, UM_ConnectionKey conkey) {
        super();
        PaDbaLog.getLogger().trace();

        // The references are stored as given, with no null check. A null dbcon therefore fails
        // only later, when a method asks it for a session or builds a message from it.
        mDatabase = dbcon;
        mSqlConKey = conkey;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#isRunning()
     */
    public boolean isRunning()
                              throws PaDbaDatabaseNotAvailableException,
                              PaDbaCommandMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // The monitor counts as running whenever db_state has a 'Monitor rows' entry. The selected
        // columns are never read: only whether a row is present decides the result.
        String cmd = "select * from db_state where description = 'Monitor rows'";
        ResultSet rs;
        try {
            rs = executeQuery(cmd);
            // next() reads from the cached copy, not from the database. An empty result means the
            // entry is absent and yields false rather than an exception.
            if (rs.next()) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (SQLException e) {
            // executeQuery converts its own SQL errors, so an SQLException here can only come from
            // reading the cached rows. It is traced together with its cause, then wrapped.
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            // The text is built a second time rather than reused from the trace call. If the
            // wording is edited, both strings must change together, or the log and the exception
            // message will drift apart.
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            // Unlike the SQLException branch, this trace call passes no exception, so the
            // underlying cause is visible only on the exception that is thrown.
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#isDataOn()
     */
    public boolean isDataOn()
                             throws PaDbaDatabaseNotAvailableException,
                             PaDbaCommandMonitorNotAvailableException,
                             PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Unlike isRunning, the filter also requires value = 'on'. A 'Monitor data collection'
        // entry holding any other value matches no row, and the method returns false.
        String cmd = "select value from db_state where description = 'Monitor data collection' and value = "
                + "'on'";
        ResultSet rs;
        try {
            rs = executeQuery(cmd);
            if (rs.next()) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#reset()
     */
    public void reset() throws PaDbaDatabaseNotAvailableException,
                                                  PaDbaCommandMonitorNotAvailableException,
                                                  PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Sends the full clear command. resetData below sends the narrower 'clear data' form.
        // Neither method checks isRunning first, so the statement is sent in every monitor state,
        // and only the database's reply decides whether it fails.
        String cmd = "diagnose monitor clear";
        try {
            execute(cmd);
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#resetData()
     */
    public void resetData() throws PaDbaDatabaseNotAvailableException,
                               PaDbaCommandMonitorNotAvailableException,
                               PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Follows the same path as reset, with the data qualifier added. A failure reaches the
        // caller as PaDbaCommandMonitorNotAvailableException, or as
        // PaDbaDatabaseNotRunningException when execute sees the offline error code.
        String cmd = "diagnose monitor clear data";
        try {
            execute(cmd);
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#start()
     */
    public void start() throws PaDbaDatabaseNotAvailableException,
                                            PaDbaCommandMonitorNotAvailableException,
                                            PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Holds only the statement about to be sent. The try block assigns it before each execute
        // call.
        String cmd = null;
        try {
            // Nothing is sent when the monitor already runs. Calling start a second time therefore
            // leaves the current read threshold and data-collection setting as they were.
            if (!isRunning()) {
                // The pages-read threshold is set to 0 first. If this statement fails, the
                // exception skips the data statement, so data collection is not switched on.
                cmd = "diagnose monitor read 0";
                execute(cmd);
                // Each execute call borrows and returns a separate connection, so the two
                // statements do not run as one unit.
                cmd = "diagnose monitor data on";
                execute(cmd);
            }
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            // Covers a failure of either diagnose statement. The exception does not say which one
            // failed, and the read threshold may already be in effect when the data statement
            // fails.
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#startData()
     */
    public void startData() throws PaDbaDatabaseNotAvailableException,
                                       PaDbaCommandMonitorNotAvailableException,
                                       PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Only switches data collection on. Unlike start, it neither checks isRunning nor sets a
        // read threshold.
        String cmd = "diagnose monitor data on";
        try {
            execute(cmd);
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#getParamPagesRead()
     */
    public int getParamPagesRead() throws PaDbaDatabaseNotAvailableException,
            PaDbaCommandMonitorNotAvailableException, PaDbaCommandMonitorParamNotActiveException,
            PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // The running check sits outside the try. Its exceptions propagate unchanged, and a
        // stopped monitor reaches the else branch as PaDbaCommandMonitorNotAvailableException
        // rather than as a missing parameter.
        if (isRunning()) {
            // numeric_value is read as column 1. Under the JDBC getInt contract, an SQL NULL in
            // that column comes back as 0.
            String cmd = "select numeric_value from db_state where description = 'Diagnose monitor read'";
            try {
                ResultSet rs = executeQuery(cmd);
                if (rs.next()) {
                    return rs.getInt(1);
                }
                else {
                    // No row means the pages-read entry is missing although the monitor runs. The
                    // dedicated not-active exception lets callers tell this case apart from a
                    // stopped monitor or a connection failure.
                    PaDbaLog.getLogger().trace(
                            "Command Monitor parameter 'pages read' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                    throw new PaDbaCommandMonitorParamNotActiveException(
                            "Command Monitor parameter 'pages read' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                }
            }
            catch (SQLException e) {
                PaDbaLog.getLogger().trace(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
            }
            catch (UM_Exception e) {
                PaDbaLog.getLogger().trace(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.", e);
            }
        }
        else {
            PaDbaLog.getLogger().trace(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#setParamPagesRead(int)
     */
    public void setParamPagesRead(int maxpages)
                                               throws PaDbaDatabaseNotAvailableException,
                                               PaDbaCommandMonitorNotAvailableException,
                                               PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        String cmd = null;
        try {
            // On a stopped monitor, setting the threshold is paired with a row count of 3000. For
            // example, setParamPagesRead(500) then sends 'diagnose monitor read 500' followed by
            // 'diagnose monitor rowno 3000'.
            if (!isRunning()) {
                // maxpages is appended as decimal text. The value is not range-checked here, so
                // zero or a negative number goes to the database as written.
                cmd = "diagnose monitor read " + maxpages;
                execute(cmd);
                // setParamRowsToCollect handles its own SQL and user-management errors. A failure
                // there reaches the caller as PaDbaCommandMonitorNotAvailableException after the
                // read threshold has already been applied.
                setParamRowsToCollect(3000);
            }
            else {
                // Sends the same statement as the other branch but without the row count, so a
                // running monitor keeps whatever row limit it had.
                cmd = "diagnose monitor read " + maxpages;
                execute(cmd);
            }
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#getParamRowsToCollect()
     */
    public int getParamRowsToCollect() throws PaDbaDatabaseNotAvailableException,
            PaDbaCommandMonitorNotAvailableException, PaDbaCommandMonitorParamNotActiveException,
            PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // isRunning queries the same 'Monitor rows' entry that is read below. The two queries use
        // separate sessions, so the entry can change between them.
        if (this.isRunning()) {
            // Where isRunning only tests that this entry exists, this query returns its
            // numeric_value as the row count.
            String cmd = "select numeric_value from db_state where description = 'Monitor rows'";
            try {
                ResultSet rs = executeQuery(cmd);
                if (rs.next()) {
                    return rs.getInt(1);
                }
                else {
                    // isRunning has just found this same entry, so this branch is reached only if
                    // the entry disappeared between the two queries.
                    PaDbaLog.getLogger().trace(
                            "Command Monitor parameter 'rows to collect' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                    throw new PaDbaCommandMonitorParamNotActiveException(
                            "Command Monitor parameter 'rows to collect' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                }
            }
            catch (SQLException e) {
                PaDbaLog.getLogger().trace(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
            }
            catch (UM_Exception e) {
                PaDbaLog.getLogger().trace(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.", e);
            }
        }
        else {
            PaDbaLog.getLogger().trace(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#setParamRowsToCollect(int)
     */
    public void setParamRowsToCollect(int numrows)
                                                  throws PaDbaDatabaseNotAvailableException,
                                                  PaDbaCommandMonitorNotAvailableException,
                                                  PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // No isRunning check is made, so the row count is sent in every monitor state. For
        // example, numrows 3000, the value the threshold setters use, yields 'diagnose monitor
        // rowno 3000'.
        String cmd = "diagnose monitor rowno " + numrows;
        try {
            execute(cmd);
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#getParamRuntime()
     */
    public int getParamRuntime() throws PaDbaDatabaseNotAvailableException,
            PaDbaCommandMonitorNotAvailableException, PaDbaCommandMonitorParamNotActiveException,
            PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        if (isRunning()) {
            // The runtime threshold comes from the 'Diagnose monitor time' entry. setParamRuntime
            // takes its argument as millis, and getInt returns the stored number without any unit
            // conversion.
            String cmd = "select numeric_value from db_state where description = 'Diagnose monitor time'";
            try {
                ResultSet rs = executeQuery(cmd);
                if (rs.next()) {
                    return rs.getInt(1);
                }
                else {
                    PaDbaLog.getLogger().trace(
                            "Command Monitor parameter 'runtime' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                    // The four getters differ only in the db_state description they query and in
                    // the parameter name used in this message.
                    throw new PaDbaCommandMonitorParamNotActiveException(
                            "Command Monitor parameter 'runtime' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                }
            }
            catch (SQLException e) {
                PaDbaLog.getLogger().trace(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
            }
            catch (UM_Exception e) {
                PaDbaLog.getLogger().trace(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.", e);
            }
        }
        else {
            PaDbaLog.getLogger().trace(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#setParamRuntime(int)
     */
    public void setParamRuntime(int millis)
                                           throws PaDbaDatabaseNotAvailableException,
                                           PaDbaCommandMonitorNotAvailableException,
                                           PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        String cmd = null;
        try {
            // Follows the pattern of setParamPagesRead. For millis 250 on a stopped monitor,
            // 'diagnose monitor time 250' is followed by 'diagnose monitor rowno 3000'; on a
            // running monitor only the time statement is sent.
            if (!isRunning()) {
                cmd = "diagnose monitor time " + millis;
                execute(cmd);
                setParamRowsToCollect(3000);
            }
            else {
                cmd = "diagnose monitor time " + millis;
                execute(cmd);
            }
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#getParamSelectivity()
     */
    public int getParamSelectivity() throws PaDbaDatabaseNotAvailableException,
            PaDbaCommandMonitorNotAvailableException, PaDbaCommandMonitorParamNotActiveException,
            PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        if (isRunning()) {
            // The selectivity threshold is read the same way as the other parameters, and a
            // missing entry leads to the not-active exception below.
            String cmd = "select numeric_value from db_state where description = 'Diagnose monitor selectivity'";
            try {
                ResultSet rs = executeQuery(cmd);
                if (rs.next()) {
                    return rs.getInt(1);
                }
                else {
                    PaDbaLog.getLogger().trace(
                            "Command Monitor parameter 'selectivity' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                    throw new PaDbaCommandMonitorParamNotActiveException(
                            "Command Monitor parameter 'selectivity' not active "
                                    + "on database '" + mDatabase.getNodeName()
                                    + ":" + mDatabase.getName() + "'.");
                }
            }
            catch (SQLException e) {
                PaDbaLog.getLogger().trace(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error accessing command monitor for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.", e);
            }
            catch (UM_Exception e) {
                PaDbaLog.getLogger().trace(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Error getting sql session for database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName()
                                + "' from user management.", e);
            }
        }
        else {
            PaDbaLog.getLogger().trace(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Command Monitor not running on database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#setParamSelectivity(int)
     */
    public void setParamSelectivity(int selectivity)
                                                    throws PaDbaDatabaseNotAvailableException,
                                                    PaDbaCommandMonitorNotAvailableException,
                                                    PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        String cmd = null;
        try {
            // Same two-branch pattern as the other threshold setters. A stopped monitor also
            // receives the 3000 row count after the selectivity statement, while a running one
            // gets only the selectivity statement.
            if (!isRunning()) {
                cmd = "diagnose monitor selectivity " + selectivity;
                execute(cmd);
                setParamRowsToCollect(3000);
            }
            else {
                cmd = "diagnose monitor selectivity " + selectivity;
                execute(cmd);
            }
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#stop()
     */
    public void stop() throws PaDbaDatabaseNotAvailableException,
                                           PaDbaCommandMonitorNotAvailableException,
                                           PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Switches the monitor off as a whole, without checking isRunning. stopData below turns
        // off only data collection, matching the split between start and startData.
        String cmd = "diagnose monitor off";
        try {
            execute(cmd);
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor#stopData()
     */
    public void stopData() throws PaDbaDatabaseNotAvailableException,
                                      PaDbaCommandMonitorNotAvailableException,
                                      PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Sent whatever the state reported by isDataOn. When collection is already off, the
        // outcome depends only on how the database answers the statement.
        String cmd = "diagnose monitor data off";
        try {
            execute(cmd);
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
    }

    /**
     * Executes a query on the db through the SQL session of the connection key and returns its result.
     */
    protected ResultSet executeQuery(String cmd) throws SQLException, UM_Exception, PaDbaCommandMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Declared outside the try so that the finally block can return the connection. It stays
        // null when getSessionSQL throws, in which case putConnection is skipped.
        UM_SessionSQL sqlSession = null;
        Connection con;
        PreparedStatement stmt;
        ResultSet rs = null;
        try {
            // A session is requested on every call with the stored key. Nothing from a previous
            // call is kept in fields.
            sqlSession = mDatabase.getSessionSQL(mSqlConKey);
            // A null session and a null connection are reported with the same 'Could not connect'
            // text, so the log does not tell the two cases apart.
            if (sqlSession == null) {
                PaDbaLog.getLogger().trace(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
            }

            // The connection is released by putConnection in the finally block, not closed here,
            // so ownership stays with the session.
            con = sqlSession.getConnection();
            if (con == null) {
                // Checked separately from the session. Because sqlSession is already set at this
                // point, the finally block still calls putConnection even though no connection was
                // obtained.
                PaDbaLog.getLogger().trace(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
            }
            // The command is prepared exactly as passed, with no bind parameters. Callers build it
            // from constants or from int values appended as text.
            stmt = con.prepareStatement(cmd);
            // try-with-resources closes the live ResultSet once its rows have been copied, and
            // this happens before the statement is closed in the finally below.
            try (ResultSet queryRs = stmt.executeQuery()) {
                // The rows are copied before the finally block hands the connection back.
                rs = RowSetProvider.newFactory().createCachedRowSet();
                ((CachedRowSet) rs).populate(queryRs);
            }
            finally {
                // Runs even when executeQuery or populate throws, so the statement is closed
                // before the handlers below convert the error and before the connection goes back.
                stmt.close();
            }

            // The returned rowset is detached from the connection, so callers move through it with
            // next and getInt against memory only.
            return rs;
        }
        catch (SQLException e) {
            // Every SQLException from preparing, running or populating the query lands here.
            // Callers therefore receive PaDbaCommandMonitorNotAvailableException for these steps,
            // not SQLException.
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            // error code -813 means the database is offline
            if (e.getSQLException() != null && e.getSQLException().getErrorCode() == -813) {
                PaDbaLog.getLogger().trace(
                        "Database '" + mDatabase.getNodeName() + ":"
                        + mDatabase.getName() + "' offline.");
                // The UM_Exception is kept as the cause, so the wrapped SQL error and its code
                // stay available to whoever handles the offline case.
                throw new PaDbaDatabaseNotRunningException("Database '"
                        + mDatabase.getNodeName() + ":"
                        + mDatabase.getName() + "' offline.", e);
            }
            // Reached for a UM_Exception that carries no SQLException, or one whose error code is
            // not -813. Both cases are reported as an unavailable monitor, not as an offline
            // database.
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
        finally {
            // Runs after the result is built and also after any exception. Every session obtained
            // above therefore hands back its connection exactly once per call.
            if (sqlSession != null) {
                sqlSession.putConnection();
            }
        }
    }

    /**
     * Executes a statement on the db through the SQL session of the connection key.
     */
    protected void execute(String cmd) throws SQLException, UM_Exception, PaDbaCommandMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
        PaDbaLog.getLogger().trace();

        // Session handling matches executeQuery. The difference is that no result is read, so
        // nothing has to outlive the release of the connection.
        UM_SessionSQL sqlSession = null;
        Connection con;
        PreparedStatement stmt;
        try {
            sqlSession = mDatabase.getSessionSQL(mSqlConKey);
            if (sqlSession == null) {
                PaDbaLog.getLogger().trace(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
            }

            con = sqlSession.getConnection();
            if (con == null) {
                PaDbaLog.getLogger().trace(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
                throw new PaDbaCommandMonitorNotAvailableException(
                        "Could not connect to database '"
                                + mDatabase.getNodeName() + ":"
                                + mDatabase.getName() + "'.");
            }
            // Prepared from the raw command text, which holds all arguments, such as 'diagnose
            // monitor read 500'.
            stmt = con.prepareStatement(cmd);
            try {
                // execute() accepts any kind of statement, and its boolean result is ignored. A
                // diagnose statement therefore counts as done as soon as no exception is raised.
                stmt.execute();
            }
            finally {
                // Closes the statement even when execute throws, before the handlers below convert
                // the error.
                stmt.close();
            }
        }
        catch (SQLException e) {
            PaDbaLog.getLogger().trace(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error accessing command monitor for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName() + "'.", e);
        }
        catch (UM_Exception e) {
            // error code -813 means the database is offline
            if (e.getSQLException() != null && e.getSQLException().getErrorCode() == -813) {
                PaDbaLog.getLogger().trace(
                        "Database '" + mDatabase.getNodeName() + ":"
                        + mDatabase.getName() + "' offline.");
                throw new PaDbaDatabaseNotRunningException("Database '"
                        + mDatabase.getNodeName() + ":"
                        + mDatabase.getName() + "' offline.", e);
            }
            // Only a wrapped SQLException with error code -813 becomes
            // PaDbaDatabaseNotRunningException. Any other user-management failure, including one
            // without a wrapped SQLException, continues here as an unavailable monitor.
            PaDbaLog.getLogger().trace(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.");
            throw new PaDbaCommandMonitorNotAvailableException(
                    "Error getting sql session for database '"
                            + mDatabase.getNodeName() + ":"
                            + mDatabase.getName()
                            + "' from user management.", e);
        }
        finally {
            // Mirrors executeQuery: a session that was obtained is always given back, whether the
            // statement succeeded, failed, or was never prepared.
            if (sqlSession != null) {
                sqlSession.putConnection();
            }
        }
    }

    /**
     * Two monitors are equal when both the database object and the connection key are equal by
     * their own equals methods. A null argument throws NullPointerException on the field access.
     * Because the parameter type is DbCommandMonitor, this method is chosen only when the
     * argument's static type is DbCommandMonitor.
     */
    public boolean equals(DbCommandMonitor dbmomon) {
        PaDbaLog.getLogger().trace();

        return mDatabase.equals(dbmomon.mDatabase) && mSqlConKey.equals(dbmomon.mSqlConKey);
    }

}
