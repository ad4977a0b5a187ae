package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

/**
 * General JDBC driver. A driver for a specific database needs to override the
 * abstract {@link #getDriverProductName()}, {@link #getDriverClassName()},
 * {@link #getURLPrefix()} and
 * {@link #getNewConnection(String, String, String)}.
 */
public abstract class AnyDriverImpl implements Driver {
  /**
   * The SQLException of the try of registration at the DriverManager or null.
   */
  private SQLException m_registerException;

  /** Connection property for user name. */
  private static final String CONNECT_USER_PROPERTY = "user";

  /** Connection password property. */
  private static final String CONNECT_PASSWORD_PROPERTY = "password";

  /** Version of the database independent driver. */
  public static final String DATABASE_VERSION = "1.1.07";

  /** Major number for driver version. */
  private static final int MAJOR_VERSION = 1;

  /** Minor number for driver version. */
  private static final int MINOR_VERSION = 1;

  /**
   * Overridden methods
   */
  // ***********************************************************************

  /**
   * @param url
   *          JDBC access URL with protocol declaration.
   * @return true if the url starts with {@link #getURLPrefix()}.
   * @see java.sql.Driver#acceptsURL(java.lang.String)
   */
  public boolean acceptsURL(String url) {
    // The prefix match is case-sensitive, and url must not be null.
    return url.startsWith(getURLPrefix());
  }

  /**
   * @param url
   *          JDBC access URL
   * @return a connection with user name and password, null if the url is not
   *         supported.
   * @throws SQLException
   *           if connection was failed or registration exception.
   * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
   */
  public Connection connect(String url, Properties properties) throws SQLException {
    // Returning null instead of throwing lets DriverManager try the other registered drivers.
    if (!acceptsURL(url)) {
      // not our URL: leave it to other drivers
      return null;
    }

    // Once registration has failed, every connect with an accepted URL rethrows that same stored
    // exception.
    if (m_registerException != null) {
      throw m_registerException;
    }

    // properties must not be null. An absent user or password is passed on as null.
    return getNewConnection(url,
        properties.getProperty(CONNECT_USER_PROPERTY),
        properties.getProperty(CONNECT_PASSWORD_PROPERTY));
  }

  /**
   * @return major version number of {@link #DATABASE_VERSION}.
   * @see java.sql.Driver#getMajorVersion()
   */
  public int getMajorVersion() {
    // Must be kept in step with DATABASE_VERSION by hand: "1.1.07" gives major 1 and minor 1.
    return MAJOR_VERSION;
  }

  /**
   * @return minor version number of {@link #DATABASE_VERSION}.
   * @see java.sql.Driver#getMinorVersion()
   */
  public int getMinorVersion() {
    return MINOR_VERSION;
  }

  /**
   * @param url
   *          JDBC URL.
   * @param properties
   *          properties from which the current user name and password are
   *          read.
   * @return array with two properties to get a database session (user name and
   *         password).
   * @see java.sql.Driver#getPropertyInfo(java.lang.String, java.util.Properties)
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) {
    // Always two entries, with user at index 0 and password at index 1. url is not examined, an
    // unset value stays null, and both entries are marked required.
    DriverPropertyInfo[] properties2 = new DriverPropertyInfo[2];

    DriverPropertyInfo propertyInfo = new DriverPropertyInfo(
        CONNECT_USER_PROPERTY, null);
    propertyInfo.value = properties.getProperty(CONNECT_USER_PROPERTY);
    propertyInfo.required = true;
    properties2[0] = propertyInfo;

    propertyInfo = new DriverPropertyInfo(CONNECT_PASSWORD_PROPERTY, null);
    propertyInfo.value = properties.getProperty(CONNECT_PASSWORD_PROPERTY);
    propertyInfo.required = true;
    properties2[1] = propertyInfo;

    return properties2;
  }

  /**
   * @return false
   * @see java.sql.Driver#jdbcCompliant()
   */
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Driver specific methods
   */
  // ***********************************************************************

  /**
   * @return package and class name of the driver.
   */
  public abstract String getDriverClassName();

  /**
   * @return descriptive string.
   */
  public String getDriverName() {
    // For example, product "MinDB" and class name "x.Driver" give "MinDB JDBC Driver, x.Driver".
    return getDriverProductName() + " JDBC Driver, " + getDriverClassName();
  }

  /**
   * @return the product name.
   */
  public abstract String getDriverProductName();

  /**
   * @return {@link #DATABASE_VERSION}.
   */
  public String getDriverVersion() {
    return DATABASE_VERSION;
  }

  /**
   * Get a new server connection and open the session.
   * 
   * @param url
   *          JDBC URL
   * @param username
   *          user name for database log in
   * @param password
   *          password for database log in
   * @return a new server connection.
   * @throws SQLException
   *           if an error occurred during log in process
   */
  public abstract AnyConnectionImpl getNewConnection(String url,
      String username, String password) throws SQLException;

  /**
   * @return database product name.
   */
  public String getProductName() {
    return getDriverProductName();
  }

  /**
   * @return product version string.
   */
  public String getProductVersion() {
    return DATABASE_VERSION;
  }

  /**
   * @return prefix of the driver specific part in the JDBC URL
   */
  public abstract String getURLPrefix();

  /**
   * Create a new prepared statement on a connection. Not supported by this
   * class; sub-classes may override it.
   * 
   * @param closedConnection
   *          connection of the statement.
   * @param sql
   *          SQL query.
   * @return never returns normally.
   * @throws SQLException
   *           always, as the operation is not supported.
   */
  public PreparedStatement newPreparedStatement(
      AnyConnectionImpl closedConnection, String sql) throws SQLException {
    // closedConnection must not be null, since its user name is put into the message.
    throw ErrorMsg.notSupported("PreparedStatement.newPreparedStatement ("
        + closedConnection.getUsername() + ", " + sql + ")");
  }

  /**
   * Register this driver at the DriverManager.
   */
  public void registerAtDriverManager() {
    // A stored failure is never retried. After a successful call the field stays null, so calling
    // again registers again. A failure is also printed to standard output.
    if (m_registerException == null) {
      try {
        DriverManager.registerDriver(this);
      } catch (SQLException ex) {
        m_registerException = ex;
        System.out.println(ex.getMessage());
      }
    }
  }
}
