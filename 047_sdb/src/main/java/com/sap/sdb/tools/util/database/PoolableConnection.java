package com.sap.sdb.tools.util.database;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * This class is able to handle a rented connection object from a given
 * connection pool together with an assigned pool.
 *
 */
public class PoolableConnection implements Connection {

    /**
     * The pool the connection was rented from; close() hands the connection back to this pool.
     */
    private IDBConnectionPool myPool;
    /**
     * Null exactly when this wrapper is closed; non-null means it holds a rented connection.
     */
    private Connection myConnection;

    /**
     * The connection is rented at construction; if the pool throws, no wrapper exists and nothing
     * needs returning.
     */
    public PoolableConnection(IDBConnectionPool pool) throws SQLException {
        myPool = pool;
        // From a DBConnectionPool this connection has autocommit off and read-committed isolation,
        // and it stays out of the idle list until close().
        myConnection = myPool.useConnection();
    }

    /**
     * Clears all warnings reported for this <code>Connection</code> object.
     * After a call to this method,the method <code>getWarnings</code> returns
     * <code>null</code> until a new warning is reported for this
     * <code>Connection</code> object.
     */
    public void clearWarnings() throws SQLException {
        // Every delegating method checks first because after close() the same physical connection
        // may be rented through another wrapper.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.clearWarnings();
    }

    /**
     * Closes the poolable connection and returns it to the connection pool.
     * 
     * <p>
     * <B>Note:</B> A <code>closed</code> <code>Connection</code> object can
     * not be used for anything
     * 
     * It is strongly recommended that an application explicitly commits or rolls
     * back an active transaction prior to calling the <code>close</code>
     * method. Open changes are rolled back when the connection is returned
     * to the pool.
     * 
     */
    public void close() throws SQLException {
        // Returning comes before clearing the field. If the pool rejects the connection, this
        // wrapper stays open. A second close() passes null and the pool throws.
        myPool.returnConnection(myConnection);
        // Dropping the reference marks the wrapper closed, so no later call reaches a connection
        // the pool now owns.
        myConnection = null;
    }

    /**
     * Makes all changes made since the previous commit/rollback permanent and
     * releases any database locks currently held by this <code>Connection</code>
     * object. This method should be used only when auto-commit mode has been
     * disabled.
     * 
     */
    public void commit() throws SQLException {
        // Commit before close(): the pool rolls back whatever is still open when the connection is
        // returned.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.commit();
    }

    /**
     * Creates a <code>Statement</code> object for sending SQL statements to
     * the database where result sets will be created with the default result set
     * type and concurrency.
     * 
     * @return A new <code>Statement</code> for sending SQL statements.
     * 
     * Default is <code>ResultSet.TYPE_FORWARD_ONLY</code> for type and
     * <code>ResultSet.CONCUR_READ_ONLY</code> for concurrency.
     * 
     */
    public Statement createStatement() throws SQLException {
        // The statement comes straight from the driver, not wrapped. It stays bound to the
        // physical connection after this wrapper is closed, and its getConnection() returns that
        // connection, not this wrapper.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.createStatement();
    }

    /**
     * Creates a <code>Statement</code> object that generate ResultSet objects
     * with the given type, concurrency, and holdability.
     * 
     * @param resultSetType
     *            one of the following ResultSet constants:
     *            <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *            <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * 
     * @param resultSetConcurrency
     *            one of the following ResultSet constants: *
     *            <code>ResultSet.CONCUR_READ_ONLY</code>, or
     *            <code>ResultSet.CONCUR_UPDATABLE</code>
     * 
     * @return a new Statement object that will generate ResultSet objects with
     *         the given type, concurrency, and holdability
     * 
     */
    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency,
                                     int resultSetHoldability)
        throws SQLException {
        // The three constants are forwarded unchecked; invalid values are rejected by the driver,
        // not here.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.createStatement(resultSetType, resultSetConcurrency,
                                            resultSetHoldability);
    }

    /**
     * Creates a <code>Statement</code> object that generate ResultSet objects
     * with the given type and concurrency. This method is the same as the
     * <code>createStatement</code> method above, but it allows the default
     * result set holdability.
     * 
     * @param resultSetType
     *            one of the following ResultSet constants:
     *            <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *            <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * 
     * @param resultSetConcurrency
     *            one of the following ResultSet constants: *
     *            <code>ResultSet.CONCUR_READ_ONLY</code>, or
     *            <code>ResultSet.CONCUR_UPDATABLE</code>
     * 
     * @return a new Statement object that will generate ResultSet objects with
     *         the given type and concurrency
     * 
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException {
        // Same forwarding without holdability, so the driver's default holdability applies.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.createStatement(resultSetType, resultSetConcurrency);
    }

    /**
     * Gets the current <code>auto-commit</code> state.
     * 
     * @return the current state of <code>auto-commit</code> mode
     * 
     */
    public boolean getAutoCommit() throws SQLException {
        // Connections from a DBConnectionPool start with autocommit off, so this reports true only
        // after a caller switched it on.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getAutoCommit();
    }

    /**
     * Retrieves this <code>Connection</code> object's current catalog name.
     * 
     * @return the current catalog name or null
     * 
     */
    public String getCatalog() throws SQLException {
        // A closed wrapper throws here rather than returning null, so null always comes from the
        // driver.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getCatalog();
    }

    /**
     * Retrieves the current holdability of <code>ResultSet</code> objects
     * created using this <code>Connection</code> object.
     * 
     * @return the holdability, one of ResultSet.HOLD_CURSORS_OVER_COMMIT or
     *         ResultSet.CLOSE_CURSORS_AT_COMMIT
     * 
     */
    public int getHoldability() throws SQLException {
        // The value reflects any setHoldability made on this connection, including under an
        // earlier rental.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getHoldability();
    }

    /**
     * Retrieves a <code>DatabaseMetaData</code> object that contains metadata
     * about the database to which this <code>Connection</code> object
     * represents a connection. The metadata includes information about the
     * database's tables, its supported SQL grammar, its stored procedures, the
     * capabilities of this connection, and so on.
     * 
     * @return a <code>DatabaseMetaData</code> object for this
     *         <code>Connection</code> object
     * 
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        // The metadata belongs to the physical connection; its getConnection() returns the
        // driver's connection, not this wrapper.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getMetaData();
    }

    /**
     * Retrieves this <code>Connection</code> object's current transaction
     * isolation level.
     * 
     * @return the current transaction isolation level, which will be one of the
     *         following constants:
     *         <code>Connection.TRANSACTION_READ_UNCOMMITTED</code>,
     *         <code>Connection.TRANSACTION_READ_COMMITTED</code>,
     *         <code>Connection.TRANSACTION_REPEATABLE_READ</code>,
     *         <code>Connection.TRANSACTION_SERIALIZABLE</code>, or
     *         <code>Connection.TRANSACTION_NONE</code>.
     * 
     */
    public int getTransactionIsolation() throws SQLException {
        // A DBConnectionPool sets read-committed on creation; any other level comes from a
        // setTransactionIsolation call, possibly under an earlier rental.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getTransactionIsolation();
    }

    /**
     * Retrieves the <code>Map</code> object associated with this
     * <code>Connection</code> object. Unless the application has added an
     * entry, the type map returned will be empty.
     * 
     * @return the <code>java.util.Map</code> object associated with this
     *         <code>Connection</code> object
     * 
     */
    public Map getTypeMap() throws SQLException {
        // The map is the driver's own. Whatever a caller installs stays on the physical connection
        // after close().
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getTypeMap();
    }

    /**
     * Retrieves the first warning reported by calls on this
     * <code>Connection</code> object. If there is more than one warning,
     * subsequent warnings will be chained to the first one and can be retrieved
     * by calling the method <code>SQLWarning.getNextWarning</code> on the
     * warning that was retrieved previously.
     * 
     * <P>
     * This method may not be called on a closed connection; doing so will cause
     * an <code>SQLException</code> to be thrown.
     * 
     * <P>
     * <B>Note:</B> Subsequent warnings will be chained to this SQLWarning.
     * 
     * @return the first <code>SQLWarning</code> object or <code>null</code>
     *         if there are no warnings
     * 
     */
    public SQLWarning getWarnings() throws SQLException {
        // The pool only rolls back on return and never clears warnings, so warnings from an
        // earlier rental can still show up here.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.getWarnings();
    }

    /**
     * Retrieves whether this <code>Connection</code> object has been closed. A
     * connection is closed if the method <code>close</code> has been called
     * on it, which returns the underlying connection to the pool.
     * 
     * @return true if this <code>Connection</code> object is closed; false
     *         if it is still open
     * 
     */
    public boolean isClosed() throws SQLException {
        // This checks only the wrapper's own state, never the physical connection. A connection
        // dropped by the server still reports open, and this method never throws.
        return myConnection == null;
    }

    /**
     * Retrieves whether this <code>Connection</code> object is in read-only
     * mode.
     * 
     * @return true if this <code>Connection</code> object is read-only; false
     *         otherwise
     * 
     */
    public boolean isReadOnly() throws SQLException {
        // Read-only mode survives a return to the pool, so this can report a setting made under an
        // earlier rental.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.isReadOnly();
    }

    /**
     * Converts the given SQL statement into the system's native SQL grammar. A
     * driver may convert the JDBC SQL grammar into its system's native SQL
     * grammar prior to sending it; this method returns the native form of the
     * statement that the driver would have sent.
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' parameter placeholders
     * 
     * @return the native form of this statement
     * 
     */
    public String nativeSQL(String sql) throws SQLException {
        // Only translation is done; nothing is executed, and no transaction state changes.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.nativeSQL(sql);
    }

    /**
     * Creates a <code>CallableStatement</code> object for calling database
     * stored procedures.
     * 
     * The <code>CallableStatement</code> object provides methods for setting
     * up its IN and OUT parameters and methods for executing the call to a
     * stored procedure.
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' parameter placeholders, typically this
     *            statement is a JDBC function call escape string
     * @param resultSetType
     *            a result set type; one of the following ResultSet constants:
     *            <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *            <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * 
     * @param resultSetConcurrency
     *            one of the following ResultSet constants: *
     *            <code>ResultSet.CONCUR_READ_ONLY</code>, or
     *            <code>ResultSet.CONCUR_UPDATABLE</code>
     * 
     * @param resultSetHoldability
     *            one of the following ResultSet constants:
     *            <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code>, or
     *            <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * 
     * @return a new <code>CallableStatement</code> object containing the
     *         pre-compiled SQL statement that will produce <code>ResultSet</code>
     *         objects with the given type, concurrency, and holdability
     * 
     */
    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability)
        throws SQLException {
        // The statement comes from the driver, so closing this wrapper does not close it.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection
            .prepareCall(sql, resultSetType, resultSetConcurrency,
                         resultSetHoldability);
    }

    /**
     * Creates a <code>CallableStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * This method is the same as the <code>prepareCall</code> method above,
     * but it allows the default result set holdability.
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' parameter placeholders, typically this
     *            statement is a JDBC function call escape string
     * 
     * @param resultSetType
     *            a result set type; one of the following ResultSet constants:
     *            <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *            <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * 
     * @param resultSetConcurrency
     *            one of the following ResultSet constants: *
     *            <code>ResultSet.CONCUR_READ_ONLY</code>, or
     *            <code>ResultSet.CONCUR_UPDATABLE</code>
     * 
     * @return a new <code>CallableStatement</code> object containing the
     *         pre-compiled SQL statement that will produce <code>ResultSet</code>
     *         objects with the given type and concurrency
     * 
     */
    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency)
        throws SQLException {
        // Without holdability the driver default applies, as in the shorter createStatement
        // overload.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * Creates a <code>CallableStatement</code> object for calling database
     * stored procedures. The <code>CallableStatement</code> object provides
     * methods for setting up its IN and OUT parameters, and methods for
     * executing the call to a stored procedure.
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' parameter placeholders, typically this
     *            statement is a JDBC function call escape string.
     * 
     * @return the new CallableStatement object containing the pre-compiled SQL
     *         statement
     * 
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        // The call escape or procedure text goes to the driver as given.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareCall(sql);
    }

    /**
     * Creates a <code>PreparedStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' IN parameter placeholders
     * @param resultSetType
     *            one of the following ResultSet constants:
     *            <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *            <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency
     *            one of the following ResultSet constants: *
     *            <code>ResultSet.CONCUR_READ_ONLY</code>, or
     *            <code>ResultSet.CONCUR_UPDATABLE</code>
     * @param resultSetHoldability
     *            one of the following ResultSet constants:
     *            <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code>, or
     *            <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * 
     * @return a new <code>PreparedStatement</code> object containing the
     *         pre-compiled SQL statement that will produce <code>ResultSet</code>
     *         objects with the given type, concurrency, and holdability
     * 
     */
    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability)
        throws SQLException {
        // All three result-set constants are forwarded unchecked for the driver to validate.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareStatement(sql, resultSetType,
                                             resultSetConcurrency,
                                             resultSetHoldability);
    }

    /**
     * Creates a <code>PreparedStatement</code> object that generates
     * <code>ResultSet</code> objects with the given type and concurrency.
     * This method is the same as the <code>prepareStatement</code> method
     * above, but it allows the default result set holdability.
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' IN parameter placeholders
     * @param resultSetType
     *            one of the following ResultSet constants:
     *            <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *            <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency
     *            one of the following ResultSet constants: *
     *            <code>ResultSet.CONCUR_READ_ONLY</code>, or
     *            <code>ResultSet.CONCUR_UPDATABLE</code>
     * 
     * @return a new <code>PreparedStatement</code> object containing the
     *         pre-compiled SQL statement that will produce <code>ResultSet</code>
     *         objects with the given type and concurrency
     */
    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency)
        throws SQLException {
        // Same as the four-argument form, with the driver's default holdability.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection
            .prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * Creates a default <code>PreparedStatement</code> object that has the
     * capability to retrieve auto-generated keys. The given constant tells the
     * driver whether to make auto-generated keys available for retrieval. This
     * parameter is ignored if the SQL statement is not an
     * <code>INSERT</code> statement, or an SQL statement able to return
     * auto-generated keys (the list of such statements is vendor-specific).
     * <P>
     * <B>Note:</B> This method is optimized for handling parametric SQL
     * statements that benefit from precompilation. If the driver supports
     * precompilation, the method <code>prepareStatement</code> will send the
     * statement to the database for precompilation. Some drivers may not support
     * precompilation. In this case, the statement may not be sent to the
     * database until the <code>PreparedStatement</code> object is executed.
     * This has no direct effect on users; however, it does affect which method
     * throws certain <code>SQLExceptions</code>.
     * <P>
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' IN parameter placeholders
     * @param autoGeneratedKeys
     *            a flag indicating whether auto-generated keys should be
     *            returned; one of <code>Statement.RETURN_GENERATED_KEYS</code>
     *            or <code>Statement.NO_GENERATED_KEYS</code>
     * 
     * @return a new <code>PreparedStatement</code> object containing the
     *         pre-compiled SQL statement that will produce <code>ResultSet</code>
     *         objects.
     * 
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException {
        // The flag goes to the driver unchanged; whether keys come back depends on the driver and
        // the statement.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareStatement(sql, autoGeneratedKeys);
    }

    /**
     * Creates a default <code>PreparedStatement</code> object capable of
     * returning the auto-generated keys designated by the given array. This
     * array contains the indexes of the columns in the target table that contain
     * the auto-generated keys that should be made available. This array is
     * ignored if the SQL statement is not an <code>INSERT</code> statement, or
     * an SQL statement able to return auto-generated keys (the list of such
     * statements is vendor-specific).
     * <p>
     * An SQL statement with or without IN parameters can be pre-compiled and
     * stored in a <code>PreparedStatement</code> object. This object can then
     * be used to efficiently execute this statement multiple times.
     * <P>
     * <B>Note:</B> This method is optimized for handling parametric SQL
     * statements that benefit from precompilation. If the driver supports
     * precompilation, the method <code>prepareStatement</code> will send the
     * statement to the database for precompilation. Some drivers may not support
     * precompilation. In this case, the statement may not be sent to the
     * database until the <code>PreparedStatement</code> object is executed.
     * This has no direct effect on users; however, it does affect which method
     * throws certain <code>SQLExceptions</code>.
     * <P>
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' IN parameter placeholders
     * @param columnIndexes
     *            an array of column indexes indicating the columns that should
     *            be returned from the inserted row or rows
     * 
     * @return a new <code>PreparedStatement</code> object containing the
     *         pre-compiled statement, that is capable of returning the
     *         auto-generated keys designated by the given array of column
     *         indexes
     * 
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException {
        // Column indexes are JDBC 1-based and forwarded as given.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareStatement(sql, columnIndexes);
    }

    /**
     * Creates a default <code>PreparedStatement</code> object capable of
     * returning the auto-generated keys designated by the given array. This
     * array contains the names of the columns in the target table that contain
     * the auto-generated keys that should be returned. This array is ignored if
     * the SQL statement is not an <code>INSERT</code> statement, or an SQL
     * statement able to return auto-generated keys (the list of such statements
     * is vendor-specific).
     * <P>
     * <B>Note:</B> This method is optimized for handling parametric SQL
     * statements that benefit from precompilation. If the driver supports
     * precompilation, the method <code>prepareStatement</code> will send the
     * statement to the database for precompilation. Some drivers may not support
     * precompilation. In this case, the statement may not be sent to the
     * database until the <code>PreparedStatement</code> object is executed.
     * This has no direct effect on users; however, it does affect which method
     * throws certain <code>SQLExceptions</code>.
     * <P>
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' IN parameter placeholders
     * @param columnNames
     *            an array of column names indicating the columns that should be
     *            returned from the inserted row or rows
     * 
     * @return a new <code>PreparedStatement</code> object containing the
     *         pre-compiled statement that is capable of returning the
     *         auto-generated keys designated by the given array of column names
     * 
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException {
        // The column names are forwarded as given; any case handling is up to the driver.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareStatement(sql, columnNames);
    }

    /**
     * Creates a <code>PreparedStatement</code> object for sending
     * parameterized SQL statements to the database. A SQL statement with or
     * without IN parameters can be pre-compiled and stored in a
     * <code>PreparedStatement</code> object. This object can then be used to
     * efficiently execute this statement multiple times.
     * <P>
     * <B>Note:</B> This method is optimized for handling parametric SQL
     * statements that benefit from precompilation. If the driver supports
     * precompilation, the method <code>prepareStatement</code> will send the
     * statement to the database for precompilation. Some drivers may not support
     * precompilation. In this case, the statement may not be sent to the
     * database until the <code>PreparedStatement</code> object is executed.
     * This has no direct effect on users; however, it does affect which method
     * throws certain <code>SQLExceptions</code>.
     * <P>
     * 
     * @param sql
     *            an SQL statement that may contain one or more '
     *            <code>?</code>' IN parameter placeholders
     * 
     * @return a new <code>PreparedStatement</code> object containing the
     *         pre-compiled SQL statement
     * 
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // The statement is not tracked here; the caller must close it, since returning the
        // connection does not.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.prepareStatement(sql);
    }

    /**
     * Removes the given <code>Savepoint</code> object from the current
     * transaction. Any reference to the savepoint after it have been removed
     * will cause an <code>SQLException</code> to be thrown.
     * 
     * @param savepoint
     *            the <code>Savepoint</code> object to be removed
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        // Only a savepoint created during the current rental is meaningful; the rollback on return
        // discards older ones.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.releaseSavepoint(savepoint);
    }

    /**
     * Undoes all changes made in the current transaction and releases any
     * database locks currently held by this <code>Connection</code> object.
     * This method should be used only when auto-commit mode has been disabled.
     */
    public void rollback() throws SQLException {
        // Discards work at once while keeping the connection rented; close() would otherwise roll
        // back on return.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.rollback();
    }

    /**
     * Undoes all changes made after the given <code>Savepoint</code> object
     * was set.
     * 
     * This method should be used only when auto-commit has been disabled.
     * 
     * @param savepoint
     *            the <code>Savepoint</code> object to rollback to
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        // Only work after the savepoint is undone; earlier work stays open until commit, rollback
        // or close().
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.rollback(savepoint);
    }

    /**
     * Sets this <code>Connection</code> object's auto-commit mode to the
     * given state. If a connection is in auto-commit mode, then all its SQL
     * statements will be executed and committed as individual transactions.
     * Otherwise, its SQL statements are grouped into transactions that are
     * terminated by a call to either the method <code>commit</code> or the
     * method <code>rollback</code>.
     * 
     * The commit occurs when the statement completes. The time when the
     * statement completes depends on the type of SQL statement:
     * 
     * <ul>
     * <li>For DML statements, such as insert, update or delete, and DDL
     * statements, the statement is complete as soon as it has finished
     * executing.
     * 
     * <li>For Select statements, the statement is complete when the associated
     * result set is closed.
     * 
     * <li>For <code>CallableStatement</code> objects or for statements
     * returning multiple results, the statement is complete when all of the
     * associated result sets have been closed, and all update counts and output
     * parameters have been retrieved.
     * </ul>
     * 
     * <P>
     * <B>NOTE:</B> If this method is called during a transaction, the
     * transaction is committed.
     * 
     * @param autoCommit
     *            <code>true</code> to enable auto-commit mode;
     *            <code>false</code> to disable it
     * 
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // The mode stays on the physical connection after close(), because returning never resets
        // it. The next renter inherits it, including autocommit on.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.setAutoCommit(autoCommit);
    }

    /**
     * Sets the given catalog name in order to select a subspace of this
     * <code>Connection</code> object's database in which to work. If the
     * driver does not support catalogs, it will silently ignore this request.
     * 
     * @param catalog
     *            the name of a catalog (subspace in this Connection object's
     *            database) in which to work
     * 
     */
    public void setCatalog(String catalog) throws SQLException {
        // A changed catalog also outlives this rental, since the pool does not restore it.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.setCatalog(catalog);
    }

    /**
     * Changes the holdability of <code>ResultSet</code> objects created using
     * this <code>Connection</code> object to the given holdability.
     * 
     * @param holdability
     *            a <code>ResultSet</code> holdability constant; one of
     *            <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     *            <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * 
     */
    public void setHoldability(int holdability) throws SQLException {
        // Like the other setters, the new holdability persists on the pooled connection after
        // close().
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.setHoldability(holdability);
    }

    /**
     * Puts this connection in read-only mode as a hint to enable database
     * optimizations.
     * 
     * <P>
     * <B>Note:</B> This method cannot be called while in the middle of a
     * transaction.
     * 
     * @param readOnly
     *            <code>true</code> enables read-only mode; <code>false</code>
     *            disables it
     * 
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        // Read-only mode is not reset on return, so it carries over to the next wrapper renting
        // this connection.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.setReadOnly(readOnly);
    }

    /**
     * Creates an unnamed savepoint in the current transaction and returns the
     * new <code>Savepoint</code> object that represents it.
     * 
     * @return the new <code>Savepoint</code> object
     * 
     */
    public Savepoint setSavepoint() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.setSavepoint();
    }

    /**
     * Creates a savepoint with the given name in the current transaction and
     * returns the new <code>Savepoint</code> object that represents it.
     * 
     * @param name
     *            the name of the savepoint
     * 
     * @return the new <code>Savepoint</code> object
     * 
     */
    public Savepoint setSavepoint(String name) throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        return myConnection.setSavepoint(name);
    }

    /**
     * Attempts to change the transaction isolation level for this
     * <code>Connection</code> object to the one given. The constants defined
     * in the interface <code>Connection</code> are the possible transaction
     * isolation levels.
     * <P>
     * <B>Note:</B> If this method is called during a transaction, the result is
     * implementation-defined.
     * 
     * @param level
     *            one of the following <code>Connection</code> constants:
     *            <code>Connection.TRANSACTION_READ_UNCOMMITTED</code>,
     *            <code>Connection.TRANSACTION_READ_COMMITTED</code>,
     *            <code>Connection.TRANSACTION_REPEATABLE_READ</code>, or
     *            <code>Connection.TRANSACTION_SERIALIZABLE</code>. (Note that
     *            <code>Connection.TRANSACTION_NONE</code> cannot be used
     *            because it specifies that transactions are not supported.)
     * 
     */
    public void setTransactionIsolation(int level) throws SQLException {
        // A DBConnectionPool sets read-committed only when a connection is created, so a level
        // changed here stays for later renters.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.setTransactionIsolation(level);
    }

    /**
     * Installs the given <code>Map</code> object as the type map for this
     * <code>Connection</code> object. The type map will be used for the
     * custom mapping of SQL structured types and distinct types.
     * 
     * @param map
     *            the <code>java.util.Map</code> object to install as the
     *            replacement for this <code>Connection</code> object's
     *            default type map
     * 
     */
    public void setTypeMap(Map map) throws SQLException {
        // Installing a map replaces the driver's map for this physical connection beyond this
        // rental.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }

        myConnection.setTypeMap(map);
    }

    @Override
    public Blob createBlob() throws SQLException {
        // LOB and structured objects come from the physical connection; the same closed check
        // applies as for statements.
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }
        return myConnection.createBlob();
    }

    @Override
    public Clob createClob() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }
        return myConnection.createClob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }
        return myConnection.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }
        return myConnection.createSQLXML();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }
        return myConnection.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        if (isClosed()) {
            throw new SQLException("Connection is closed");
        }
        return myConnection.createStruct(typeName, attributes);
    }

    /**
     * Unlike the other methods, a closed wrapper answers false instead of throwing. The timeout,
     * in seconds, goes to the driver.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        // without an active connection we cannot be certain that a connection is valid
        if (myConnection == null)
                return false;
        return myConnection.isValid(timeout);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The physical connection is never exposed: this always answers false, and unwrap always
        // gives null.
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        // Client info is neither read from nor written to the driver; these methods also work
        // after close().
        return null;
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return null;
    }

    /**
     * The value is discarded; nothing reaches the driver.
     */
    @Override
    public void setClientInfo(String name, String value) {
        // ignore
    }

    @Override
    public void setClientInfo(Properties properties) {
        // ignore
    }

    /**
     * Always null, whatever schema the driver session uses; setSchema likewise leaves the session
     * unchanged.
     */
    @Override
    public String getSchema() throws SQLException {
        return null;
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        // ignore
    }

    /**
     * Does nothing; the connection is neither returned nor closed, and the wrapper stays open.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        // not supported
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        // Always 0, and setNetworkTimeout leaves the driver's timeout unchanged.
        return 0;
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        // not supported
    }
}
