package com.sap.sdb.minDB;

import com.sap.sdb.minDB.client.ConnectionClient;
import com.sap.sdb.minDB.client.PreparedStmtClient;
import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class implements the MinDB JDBC client driver.
 * In order to use this driver
 * the driver must be registered with the driver manager.
 *
 */
public class DriverMinDB
    extends AnyDriverImpl
{ 
    /** single instance of this driver class */
    private static DriverMinDB  s_instance = new DriverMinDB();
   
    /** driver class name */
    private static final String DRIVER_CLASS = "com.sap.sdb.minDB.DriverMinDB";
   
    static {
        // Loading this class registers the single instance. s_instance is declared above this
        // block, so it is already set when registration runs.
        s_instance.registerAtDriverManager();
    }
   
    /**
     * <code>getDriverClassName</code> returns the driver class name.
     * @return the name of this driver class
     */
    public String getDriverClassName()
    {
        return DRIVER_CLASS;
    }
    /**
     * <code>getDriverProductName</code> returns the driver product name.
     * @return the product name
     */
    public String getDriverProductName()
    {
        return "MinDB";
    }
   
    /**
     * <code>getInstance</code> returns the single driver instance.
     * @return the single <code>DriverMinDB</code> instance
     */
    public static DriverMinDB getInstance()
    {
        return s_instance;
    }
   
    /**
     * <code>getNewConnection</code> returns a new connection instance.
     * @param url The url string for establishing a connection to the DB server
     * @param user The user
     * @param password The password
     * @return a connection to the DB server
     * @throws SQLException if connection establishment fails
     */
    public AnyConnectionImpl getNewConnection(String url, String user, String password)
        throws SQLException
    {
        // Every call opens a new server connection, and the instance is not shared between
        // callers.
        return new ConnectionClient(this, url, user, password);
    }
   
    /**
     * <code>getURLPrefix</code> returns the URL prefix string.
     * @return the URL prefix for this MinDB Java driver
     */
    public String getURLPrefix()
    {
        // ConnectionClient parses URLs assuming exactly this prefix and its length of 13
        // characters, so the two must change together.
        return "jdbc:MinDB://";
    }
   
   /**
    * <code>newPreparedStatement</code> returns a new prepared statement instance.
    * @param connection The DB connection
    * @param sql The sql statement string
    * @return The requested prepared statement instance
    * @throws SQLException if the request fails
    */
    public PreparedStatement newPreparedStatement(AnyConnectionImpl connection,
                                                   String sql)
        throws SQLException
    {
        // The connection must be a ConnectionClient; any other AnyConnectionImpl fails here with a
        // ClassCastException.
        return new PreparedStmtClient((ConnectionClient) connection, sql);
    }
}
