package com.sap.sdb.programmargs;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Derived helper class for storing parameters used in sync manager and
 * the synchronization administration database.
 * The parameters used to connect to the message server are also stored here.
 */
public class AccParams
    extends ToolParams
{
  private static final String m_host_name = "database_host";
  private static final String m_database_name = "database_name";
  private static final String m_user_name = "database_user";
  private static final String m_password_name = "database_password";
  private static final String m_db_ssl_name = "dbsecure";

  private static final String m_ms_password_name = "msgserver_password";
  private static final String m_ms_msg_name = "msgserver_msg_host";
  private static final String m_ms_jndi_name = "msgserver_jndi_host";
  private static final String m_ms_admin_port_name = "msgserver_admin_port";
  private static final String m_ms_msg_port_name = "msgserver_msg_port";
  private static final String m_ms_jndi_port_name = "msgserver_jndi_port";
  private static final String m_ms_ssl_name = "msgserver_secure";
  private static final String m_sync_admin_port_name = "sync_admin_port";

  private String m_access_key = null;
  private String m_host = "";
  private String m_database = "";
  private String m_user = "";
  private String m_password = "";
  private String m_db_ssl = "";

  private String m_ms_password = "";
  private String m_ms_msg_server = "";
  private String m_ms_jndi_server = "";
  private String m_ms_admin_port = "";
  private String m_ms_msg_port = "";
  private String m_ms_jndi_port = "";
  private String m_ms_ssl = "";
  private String m_sync_admin_port = "";

  private Crypt m_crypt;

  /**
   * Initialises the parameters used by the access manager.
   * @param key The initialisation key, used to crypt and decrypt the
   * password and user values; it also prefixes the property keys.
   * @param security_provider Which JCE provider to use for security operations
   * @throws Exception Thrown if the parameters or the crypt could not be
   * set up.
   */
  public AccParams(String key, String security_provider)
      throws Exception
  {
    super(".syncmanacc", "Synchronization Manager Access");
    m_crypt = new Crypt(key,security_provider);
    m_access_key = key + "_";
  }

  public void deleteParams()
  {
    m_host = "";
    m_database = "";
    m_user = "";
    m_password = "";
    m_db_ssl = "";
    m_ms_password = "";
    m_ms_msg_server = "";
    m_ms_jndi_server = "";
    m_ms_admin_port = "";
    m_ms_msg_port = "";
    m_ms_jndi_port = "";
    m_ms_ssl = "";
    m_sync_admin_port = "";

    // Remove all properties belonging to this access key
    Enumeration enumProperties = m_properties.keys();
    while (enumProperties.hasMoreElements()){
      Object next = enumProperties.nextElement();
      if (next.toString().startsWith(m_access_key)){
        m_properties.remove(next);
      }
    }
  }

  protected void setDefaults(Properties defaults)
  {
    defaults.put(m_access_key + m_host_name, "");
    defaults.put(m_access_key + m_database_name, "");
    defaults.put(m_access_key + m_user_name, "");
    defaults.put(m_access_key + m_password_name, "");
    defaults.put(m_access_key + m_db_ssl_name, "");
    defaults.put(m_access_key + m_ms_password_name, "");
    defaults.put(m_access_key + m_ms_msg_name, "");
    defaults.put(m_access_key + m_ms_jndi_name, "");
    defaults.put(m_access_key + m_ms_admin_port_name, "");
    defaults.put(m_access_key + m_ms_jndi_port_name, "");
    defaults.put(m_access_key + m_ms_msg_port_name, "");
    defaults.put(m_access_key + m_ms_ssl_name, "");
    defaults.put(m_access_key + m_sync_admin_port_name, "");
  }

  protected void updatePropertiesFromSettings()
  {
    m_properties.put(m_access_key + m_host_name, m_host);
    m_properties.put(m_access_key + m_database_name, m_database);
    m_properties.put(m_access_key + m_user_name, m_user);
    // Store the database password and user in encrypted form
    m_properties.put(m_access_key + m_password_name, m_password);
    m_properties.put(m_access_key + m_db_ssl_name, m_db_ssl);
    m_properties.put(m_access_key + m_ms_msg_name, m_ms_msg_server);
    m_properties.put(m_access_key + m_ms_jndi_name, m_ms_jndi_server);
    m_properties.put(m_access_key + m_ms_admin_port_name, m_ms_admin_port);
    m_properties.put(m_access_key + m_ms_msg_port_name, m_ms_msg_port);
    m_properties.put(m_access_key + m_ms_jndi_port_name, m_ms_jndi_port);
    // Store the msgserver admin password in encrypted form
    m_properties.put(m_access_key + m_ms_password_name, m_ms_password);
    m_properties.put(m_access_key + m_ms_ssl_name, m_ms_ssl);
    m_properties.put(m_access_key + m_sync_admin_port_name, m_sync_admin_port);
  }

  protected void updateSettingsFromProperties()
  {
    m_host = m_properties.getProperty(m_access_key + m_host_name);
    m_database = m_properties.getProperty(m_access_key + m_database_name);
    m_user = m_properties.getProperty(m_access_key + m_user_name);
    // Delay decrypt of the password and user until the user attempts access to
    // these values.
    m_password = m_properties.getProperty(m_access_key + m_password_name);
    m_db_ssl = m_properties.getProperty(m_access_key + m_db_ssl_name);
    m_ms_msg_server = m_properties.getProperty(m_access_key + m_ms_msg_name);
    m_ms_jndi_server = m_properties.getProperty(m_access_key + m_ms_jndi_name);
    m_ms_admin_port = m_properties.getProperty(m_access_key +
                                               m_ms_admin_port_name);
    m_ms_msg_port = m_properties.getProperty(m_access_key + m_ms_msg_port_name);
    m_ms_jndi_port = m_properties.getProperty(m_access_key +
                                              m_ms_jndi_port_name);
    m_ms_password = m_properties.getProperty(m_access_key + m_ms_password_name);
    m_ms_ssl = m_properties.getProperty(m_access_key + m_ms_ssl_name);
    m_sync_admin_port = m_properties.getProperty(m_access_key +
                              m_sync_admin_port_name);
  }

  /**
   * Accessor method to get database name.
   * @return m_database.
   */
  public String getDBName()
  {
    return m_database;
  }

  /**
   * Sets database name.
   * @param database The m_database to be set.
   */
  public void setDBName(String database)
  {
    m_database = database;
  }

  /**
   * Accessor method to get db_ssl value.
   * @return String indicating whether to use a secure connection to the db.
   */
  public String getDB_SSL()
  {
    return m_db_ssl;
  }

  /**
   * Sets db_ssl.
   * @param db_ssl Value indicating whether to use a secure connection to
   * the db.
   */
  public void setDB_SSL(String db_ssl)
  {
    m_db_ssl = db_ssl;
  }

  /**
   * Gives access to the m_ms_password.
   * @return The password with which to log on to the msgserver
   * administration port.
   * @throws Exception Thrown if there was a problem with representation
   * conversion.
   */
  public String getMsgAdminPassword()
      throws Exception
  {
    return m_crypt.decrypt(m_ms_password);
  }

  /**
   * Sets m_ms_password.
   * @param ms_password A password to use to access the msgserver admin port.
   * @throws Exception Thrown if there was a problem converting the password
   * into a representation in storable memory
   */
  public void setMsgAdminPassword(String ms_password)
      throws Exception
  {
    m_ms_password = m_crypt.crypt(ms_password);
  }

  /**
   * Accessor method to get m_ms_admin_port.
   * @return m_ms_admin_port, the port to be used to connect to the msgserver
   * admin port.
   */
  public String getMsgSvrAdminPort()
  {
    return m_ms_admin_port;
  }

  /**
   * Sets m_ms_admin_port.
   * @param port Sets the m_ms_admin_port to be used to connect to the msgserver
   * admin port.
   */
  public void setMsgSvrAdminPort(String port)
  {
    m_ms_admin_port = port;
  }

  /**
   * Accessor method to get m_ms_jndi_port.
   * @return m_ms_jndi_port, the port to be used to connect to the msgserver
   * jndi service.
   */
  public String getJndiPort()
  {
    return m_ms_jndi_port;
  }

  /**
   * Sets m_ms_jndi_port.
   * @param port Set the m_ms_jndi_port to be used to connect to the
   * msgserver jndi service.
   */
  public void setJndiPort(String port)
  {
    m_ms_jndi_port = port;
  }

  /**
   * Accessor method to get m_ms_msg_port.
   * @return m_ms_msg_port. The port to be used to connect to the
   * msgserver msg service.
   */
  public String getMsgPort()
  {
    return m_ms_msg_port;
  }

  /**
   * Sets m_ms_msg_port.
   * @param port Sets the m_ms_msg_port to be used to connect to the
   * msgserver msg service.
   */
  public void setMsgPort(String port)
  {
    m_ms_msg_port = port;
  }

  /**
   * Accessor method to get m_ms_msg_server.
   * @return m_ms_msg_server Address to access the msgserver msg service.
   */
  public String getMsgServer()
  {
    return m_ms_msg_server;
  }

  /**
   * Sets m_ms_msg_server.
   * @param server Sets the m_ms_msg_server address used to access the
   * msgserver msg service.
   */
  public void setMsgServer(String server)
  {
    m_ms_msg_server = server;
  }

  /**
   * Accessor method to get m_ms_jndi_server.
   * @return m_ms_jndi_server Address of the msgserver jndi service.
   */
  public String getJndiServer()
  {
    return m_ms_jndi_server;
  }

  /**
   * Sets m_ms_jndi_server.
   * @param server Set the m_ms_jndi_server address to use to access the
   * msgserver jndi service.
   */
  public void setJndiServer(String server)
  {
    m_ms_jndi_server = server;
  }

  /**
   * Accessor method to get m_ms_ssl.
   * @return String indicating whether to use a secure connection to the
   * msgserver or not.
   */
  public String getMsg_SSL()
  {
    return m_ms_ssl;
  }

  /**
   * Sets m_ms_ssl.
   * @param ms_ssl Value indicating whether to use a secure connection
   * to the msgserver.
   */
  public void setMsg_SSL(String ms_ssl)
  {
    m_ms_ssl = ms_ssl;
  }

  /**
    * Accessor method to get database host name.
    * @return String representing the host to be used during database connect.
    */
  public String getDBHost()
  {
    return m_host;
  }

  /**
   * Sets host.
   * @param host The host address name or IP address for the database.
   */
  public void setDBHost(String host)
  {
    m_host = host;
  }

  /**
   * Accessor method to get database password.
   * @return String representing the password passed.
   * @throws Exception Thrown if there was a problem reading or converting
   * the password.
   */
  public String getDBPassword()
      throws Exception
  {
    return m_crypt.decrypt(m_password);
  }

  /**
   * Sets the database password. The password is provided in plain text and
   * is converted into the stored representation.
   * @param password Sets the password for accessing the database.
   * @throws Exception Thrown if there is an Error converting the string into
   * it's file storable form or there was a problem requesting provider
   * components.
   */
  public void setDBPassword(String password)
          throws Exception
  {
    m_password = m_crypt.crypt(password == null ? "" : password);
  }

  /**
   * Accessor method to get database user name.
   * @return String representing the user name passed.
   * @throws Exception Thrown if there was a problem reading or converting the
   * user name.
   */
  public String getDBUser()
      throws Exception
  {
    return m_crypt.decrypt(m_user);
  }

  /**
   * Sets the database user name. The user name is provided in plain text and is
   * converted into the stored representation.
   * @param user Sets the user name for accessing the database.
   * @throws Exception Thrown if there is an Error converting the string into
   * it's file storable form or there was a problem requesting provider
   * components.
   */
  public void setDBUser(String user)
          throws Exception
  {
    m_user = m_crypt.crypt(user);
  }

  public void setSyncAdminPort(String sync_admin_port)
  {
    m_sync_admin_port = sync_admin_port;
  }

  public String getSyncAdminPort()
  {
    return m_sync_admin_port;
  }

  public boolean containsKey(String key)
  {
    return m_properties.containsKey(key + "_" + m_database_name);
  }
}
