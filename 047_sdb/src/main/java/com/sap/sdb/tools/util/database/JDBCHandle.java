/*
 * Wraps one JDBC Connection with helpers that run SQL text or build simple select commands, bind
 * an Object[] to placeholders in order, and return the result set, or return it already positioned
 * on its first row. Static helpers do the same for a statement the caller has already prepared.
 * The caller owns each returned result set and can release it, together with its statement,
 * through closeResult.
 */
package com.sap.sdb.tools.util.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handle for a JDBC connection.
 *
 */
public class JDBCHandle
{
    /**
     * Set only by the constructor and used by every instance method; this class never closes it.
     */
    protected Connection myConnection;

    public static ResultSet getResultSet (
                  PreparedStatement stmt,
                  Object [] parameter)
        throws SQLException
    {
        ResultSet resultSetLoId = null;

        // Binds parameter[i] to placeholder i+1 because JDBC indices start at 1; for example {"a",
        // 5} sets ?1 to "a" and ?2 to 5. Unlike the instance overload, this reads parameter.length
        // directly, so the array must not be null.
        for (int i = 0; i < parameter.length; i++)
            stmt.setObject(i + 1, parameter [i]);

        stmt.execute();

        // Per JDBC, this is null when the execution produced an update count instead of rows.
        resultSetLoId = stmt.getResultSet();
        return resultSetLoId;
    }

    public static ResultSet getFirstResult (
                  PreparedStatement stmt,
                  Object [] parameter)
        throws SQLException
    {
        ResultSet result = getResultSet(stmt, parameter);

        // next() moves the cursor onto the first row. On an empty result, the set and its
        // statement are closed and null is returned, so a non-null return already sits on row one.
        if (! result.next ()) {
            closeResult(result);
            result = null;
        }
        return result;
    }

    public static void closeResult (ResultSet result)
    {
        // remember the statement
        Statement stmt = null;
        // The statement is fetched before the result set is closed, since a closed result set may
        // throw on getStatement; every failure is swallowed so that cleanup continues.
        try { stmt = result.getStatement(); } catch (SQLException e) {}
 
        // close result set
        try { result.close(); } catch (SQLException e) {}

        try {
            // stmt stays null if getStatement failed or returned null.
            if (stmt != null) stmt.close();
        } catch (SQLException e) {
            // ignore statement close exceptions
        }
    }


    public JDBCHandle(Connection connection) throws SQLException
    {
        myConnection = connection;
    }

    public Connection getConnection()
    {
        return myConnection;
    }

    public void execute (String statement)
        throws SQLException
    {
        try
        {
            Statement s = myConnection.createStatement();
            try {
                s.execute(statement);
            } finally {
                s.close();
            }
        }
        catch (SQLException e)
        {
            // Rewraps the error with the statement text appended but keeps the SQLState and vendor
            // code, so callers can still branch on them.
            throw new SQLException(new StringBuffer().append(e.toString()).append("while executing: ").append(statement).toString(), e.getSQLState(), e.getErrorCode());
        }
    }

    public Statement createStatement() throws SQLException
    {
        return myConnection.createStatement();
    }

    public PreparedStatement prepareStatement(String sqlString) 
        throws SQLException
    {
        return myConnection.prepareStatement(sqlString);
    }

    public CallableStatement prepareCall(String sqlString) 
        throws SQLException
    {
        return myConnection.prepareCall(sqlString);
    }
    
    public ResultSet getFirstResult(String tableId,
                                    String columns,
                                    String whereCond,
                                    Object [] arguments)
        throws SQLException
    {
        // generate the SQL command
        String cmd = "select " + columns + " from " + tableId;
        // whereCond is appended verbatim; for example ("t", "a,b", "id = ?", {7}) gives "select
        // a,b from t where id = ?" with 7 bound. A null or empty condition omits the where clause.
        if (whereCond != null && whereCond.length() > 0)
            cmd += " where " + whereCond;

        return getFirstResult(cmd, arguments);
    }

    public ResultSet getResultSet(String tableId,
                                  String columns,
                                  String whereCond,
                                  Object [] arguments)
        throws SQLException
    {
        // generate the SQL command
        String cmd = "select " + columns + " from " + tableId;
        if (whereCond != null && whereCond.length() > 0)
            cmd += " where " + whereCond;

        return getResultSet(cmd, arguments);
    }


    public ResultSet getFirstResult (String sqlCmd, Object [] parameter)
        throws SQLException
    {
        ResultSet result = getResultSet(sqlCmd, parameter);

        if (! result.next ()) {
            closeResult(result);
            result = null;
        }
        return result;
    }

    public ResultSet getResultSet (String sqlCmd, Object [] parameter)
        throws SQLException
    {
        ResultSet resultSetLoId = null;

        // A null array selects a plain Statement with nothing bound; an empty array still goes
        // through prepareStatement.
        if (parameter == null) {
            Statement stmt = myConnection.createStatement();
            try {
                stmt.execute(sqlCmd);
                resultSetLoId = stmt.getResultSet();
            } catch (SQLException e) {
                // On failure the statement is closed here, because no result set escapes to carry
                // it. On success it stays open until closeResult closes it.
                try { stmt.close(); } catch (SQLException e2) {}
                throw e;
            }
        } else {
            PreparedStatement stmt = myConnection.prepareStatement(sqlCmd);
            try {
                for (int i = 0; i < parameter.length; i++)
                    stmt.setObject(i + 1, parameter [i]);

                stmt.execute();

                resultSetLoId = stmt.getResultSet();
            } catch (SQLException e) {
                try { stmt.close(); } catch (SQLException e2) {}
                throw e;
            }
        }

        return resultSetLoId;
    }

    /**
     * Depends on the exists table command raising an SQLException for a missing table, so any
     * other SQL error also yields false. For example, schema DBA and table T1 give exists table
     * "DBA"."T1"; a null name becomes the text "null".
     */
    public boolean exists(String schema, String table_name)
    {
        // double embedded quotes so the names stay quoted identifiers
        String tableId = "\"" + String.valueOf(schema).replace("\"", "\"\"")
            + "\".\"" + String.valueOf(table_name).replace("\"", "\"\"") + "\"";
        String exists_cmd = "exists table " + tableId;
        try {
            execute(exists_cmd);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Make the changes of this session transaction persistent.
     */
    public void commit ()
        throws SQLException
    {
        // JDBC has commit and rollback throw SQLException while the connection is in auto-commit
        // mode.
        myConnection.commit();
    }

    /**
     * Undo the changes of this session transaction.
     */
    public void rollback ()
        throws SQLException
    {
        myConnection.rollback();
    }
}
