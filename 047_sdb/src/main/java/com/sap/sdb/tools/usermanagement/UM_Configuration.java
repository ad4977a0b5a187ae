package com.sap.sdb.tools.usermanagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * SAP DB Usermanagement configuration properties
 */
public class UM_Configuration
{
  // Properties constants
  public static final int  UM_TYPE_MAXDB  = 1;
  public static final int  UM_TYPE_MINDB  = 2;
  public static final int  UM_TYPE_LDAP   = 3;

  public static final boolean UM_DEBUG_TRUE  = true;
  public static final boolean UM_DEBUG_FALSE = false;

  // Default properties file
  private static final String UM_ENV_DEF_FILE = "SDB_PROPERTIES";

  // Usermanagement properties
  private static final String KEY_UM_DEBUG = "UM_Debug";
  private static final String VAL_UM_DEBUG = "false";
  private static final String VAL_UM_DEBUG_TRUE = "true";

  private static final String KEY_UM_NODE = "UM_Node";
  private static final String VAL_UM_NODE = "localhost";

  private static final String KEY_UM_DB = "UM_DB";
  private static final String VAL_UM_DB = "SDBUM";

  private static final String KEY_UM_USER = "UM_User";
  private static final String VAL_UM_USER = "UMSERVICE";

  private static final String KEY_UM_PASSWORD = "UM_Password";
  private static final String VAL_UM_PASSWORD = "SECRET";

  private static final String KEY_UM_TYPE = "UM_Type";
  private static final String VAL_UM_TYPE_MAXDB = "1";
  private static final String VAL_UM_TYPE_MINDB = "2";
  private static final String VAL_UM_TYPE_LDAP = "3";

  private static final String KEY_UM_LOGIN_CONF = "UM_LoginConf";
  private static final String VAL_UM_LOGIN_CONF = "login.conf";

  private static final String KEY_UM_LOCAL_USER = "UM_LocalUser";
  private static final String VAL_UM_LOCAL_USER = "";

  private static final String KEY_UM_SQL_TRACE_FILE = "UM_SQLTraceFile";
  private static final String VAL_UM_SQL_TRACE_FILE = "";

  // Properties
  private String     m_PropertiesFile;
  private Properties m_Properties;

  /**
   * These initial values only hold until construction finishes, when initializeProperties replaces
   * them with file values or the same defaults.
   */
  private String m_UMDebug     = VAL_UM_DEBUG;
  private String m_UMNode      = VAL_UM_NODE;
  private String m_UMDB        = VAL_UM_DB;
  private String m_UMUser      = VAL_UM_USER;
  private String m_UMPassword  = VAL_UM_PASSWORD;
  private String m_UMType      = VAL_UM_TYPE_MAXDB;
  private String m_UMLoginConf = VAL_UM_LOGIN_CONF;
  private String m_UMLocalUser = VAL_UM_LOCAL_USER;
  private String m_UMSQLTraceFile = VAL_UM_SQL_TRACE_FILE;

  /**
   * Creates an instance of the class UM_Configuration
   *
   */
  public UM_Configuration() throws UM_Exception
  {
    UM_Log.getLogger().trace();
    getProperties(null);
  }

  /**
   * Creates an instance of the class UM_Configuration
   *
   * @param propertiesFile    String with the name of the properties file
   */
  public UM_Configuration(String propertiesFile) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    getProperties(propertiesFile);
  }

  /**
   * Changes the usermanagement properties
   *
   * @param umNode            String
   * @param umDB              String
   * @param umUser            String
   * @param umPassword        String
   * @param umLocalUser       String
   * @param umSQLTraceFile    String
   */
  public void changeUsermanagement(
           String umNode,
           String umDB,
           String umUser,
           String umPassword,
           String umLocalUser,
          String  umSQLTraceFile) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    // Properties rejects null values with NullPointerException, which is not turned into an
    // UM_Exception, so every argument must be non-null; an empty string is stored as given.
    m_UMNode        = umNode;
    m_UMDB          = umDB;
    m_UMUser        = umUser;
    m_UMPassword    = umPassword;
    m_UMLocalUser   = umLocalUser;
    m_UMSQLTraceFile = umSQLTraceFile;

    m_Properties.setProperty(KEY_UM_NODE, m_UMNode);
    m_Properties.setProperty(KEY_UM_DB, m_UMDB);
    m_Properties.setProperty(KEY_UM_USER, m_UMUser);
    m_Properties.setProperty(KEY_UM_PASSWORD, m_UMPassword);
    m_Properties.setProperty(KEY_UM_LOCAL_USER, m_UMLocalUser);
    m_Properties.setProperty(KEY_UM_SQL_TRACE_FILE, m_UMSQLTraceFile);

    // Type and login conf are not parameters here but are written along with the rest, because the
    // save below replaces the whole file from m_Properties.
    m_Properties.setProperty(KEY_UM_TYPE, m_UMType);
    m_Properties.setProperty(KEY_UM_LOGIN_CONF, m_UMLoginConf);

    saveProperties();
  }

  /**
   * Returns the debug mode for usermanagement operations
   *
   * @return  True if debug mode for usermanagement is on.
   *          False if debug mode for usermanagement is off.
   */
  public boolean umDebug ()
  {
    UM_Log.getLogger().trace();
    // "TRUE" or "True" also turn debug on; any other text, including an empty value, means off.
    if (m_UMDebug.equalsIgnoreCase(VAL_UM_DEBUG_TRUE))
      return (UM_DEBUG_TRUE);
    else
      return (UM_DEBUG_FALSE);
  }

  /**
   * Returns the name of the usermanagement SQLTraceFile property
   *
   * @return  String with the name of the SQLTraceFile property to use
   *          when connection to the database.
   */
  public String umSQLTraceFile ()
  {
    UM_Log.getLogger().trace();
    return (m_UMSQLTraceFile);
  }
  /**
   * Returns the name of the usermanagement node property
   *
   * @return  String with the name of the node property to use when
   *          connection to the database.
   */
  public String umNode ()
  {
    UM_Log.getLogger().trace();
    return (m_UMNode);
  }

  /**
   * Returns the name of the usermanagement database property
   *
   * @return  String with the name of the database property to use when
   *          connection to the database.
   */
  public String umDatabase()
  {
    UM_Log.getLogger().trace();
    return (m_UMDB);
  }

  /**
   * Returns the name of the local user property
   *
   * @return  String with the name of the local user property to use when
   *          connection to the database.
   */
  public String umLocalUser ()
  {
    UM_Log.getLogger().trace();
    return (m_UMLocalUser);
  }

  /**
   * Returns the name of the usermanagement user property
   *
   * @return  String with the name of the user property to use when
   *          connection to the database.
   */
  public String umUser()
  {
    UM_Log.getLogger().trace();
    return (m_UMUser);
  }

  /**
   * Returns the name of the usermanagement user password property
   *
   * @return  String with the name of the user password property to use when
   *          connection to the database.
   */
  public String umPassword()
  {
    UM_Log.getLogger().trace();
    return (m_UMPassword);
  }

  /**
   * Returns the name of the usermanagement login property file
   *
   * @return  String with the name of the login property file to use when
   *          connection to the database.
   */
  public String umLoginConf()
  {
    UM_Log.getLogger().trace();
    return (m_UMLoginConf);
  }

  /**
   * Returns the type of the usermanagement type property
   *
   * @return  int with the type of the usermanagement type property
   *          The following type are supported:
   *            UM_Configuration.UM_TYPE_MAXDB
   *            UM_Configuration.UM_TYPE_MINDB
   *            UM_Configuration.UM_TYPE_LDAP
   */
  public int umType()
  {
    UM_Log.getLogger().trace();

    // Values are compared exactly, so an unrecognised UM_Type such as "4" is reported as
    // UM_TYPE_MAXDB while the raw text stays in the field and the file.
    if (VAL_UM_TYPE_MAXDB.equals(m_UMType))
      return (UM_TYPE_MAXDB);

    if (VAL_UM_TYPE_MINDB.equals(m_UMType))
      return (UM_TYPE_MINDB);

    if (VAL_UM_TYPE_LDAP.equals(m_UMType))
      return (UM_TYPE_LDAP);

    return (UM_TYPE_MAXDB);
  }

  /**
   * Save  usermanagement properties on disk.
   *
   */
  private void saveProperties() throws UM_Exception
  {
    UM_Log.getLogger().trace();
    try
    {
      // Open properties file
      FileOutputStream propertiesOutput =
               new FileOutputStream(m_PropertiesFile);
  
      // Save properties file
      try
      {
        m_Properties.store(propertiesOutput, null);
      }
      finally
      {
        propertiesOutput.close();
      }
    }
    catch (Exception e)
    {
      UM_Log.getLogger().error ("Save properties failed", e);
      // Only an exception whose class is exactly UM_Exception is rethrown as it is; every other
      // failure is reported as error code 4.
      if (e.getClass() == com.sap.sdb.tools.usermanagement.UM_Exception.class)
      {
        throw (UM_Exception)e;
      }
      if (UM_Usermanagement.debug())
         e.printStackTrace();
      UM_Exception umException = new UM_Exception(4);
      throw (umException);
    }
  }

  /**
   * Initialize properties.
   *
   */
  private void initializeProperties()
  {
    // Each key missing from the file gets its default both in the field and in m_Properties; a key
    // present with an empty value keeps the empty value.
    UM_Log.getLogger().trace();
    // Set usermanagement debug property
    m_UMDebug = m_Properties.getProperty(KEY_UM_DEBUG);
    if (m_UMDebug == null)
    {
      m_Properties.setProperty(KEY_UM_DEBUG, VAL_UM_DEBUG);
      m_UMDebug = VAL_UM_DEBUG;
    }

    // Set usermanagement SQLTraceFile property
    m_UMSQLTraceFile = m_Properties.getProperty(KEY_UM_SQL_TRACE_FILE);
    if (m_UMSQLTraceFile == null)
    {
      m_Properties.setProperty(KEY_UM_SQL_TRACE_FILE,
                               VAL_UM_SQL_TRACE_FILE);
      m_UMSQLTraceFile = VAL_UM_SQL_TRACE_FILE;
    }

    // Set usermanagement node property
    m_UMNode = m_Properties.getProperty(KEY_UM_NODE);
    if (m_UMNode == null)
    {
      m_Properties.setProperty(KEY_UM_NODE, VAL_UM_NODE);
      m_UMNode = VAL_UM_NODE;
    }

    // Set usermanagement database property
    m_UMDB = m_Properties.getProperty(KEY_UM_DB);
    if (m_UMDB == null)
    {
      m_Properties.setProperty(KEY_UM_DB, VAL_UM_DB);
      m_UMDB = VAL_UM_DB;
    }

    // Set usermanagement local user property
    m_UMLocalUser = m_Properties.getProperty(KEY_UM_LOCAL_USER);
    if (m_UMLocalUser == null)
    {
      m_Properties.setProperty(KEY_UM_LOCAL_USER, VAL_UM_LOCAL_USER);
      m_UMLocalUser = VAL_UM_LOCAL_USER;
    }

    // Set usermanagement user property
    m_UMUser = m_Properties.getProperty(KEY_UM_USER);
    if (m_UMUser == null)
    {
      m_Properties.setProperty(KEY_UM_USER, VAL_UM_USER);
      m_UMUser = VAL_UM_USER;
    }

    // Set usermanagement user password proeprty
    m_UMPassword = m_Properties.getProperty(KEY_UM_PASSWORD);
    if (m_UMPassword == null)
    {
      m_Properties.setProperty(KEY_UM_PASSWORD, VAL_UM_PASSWORD);
      m_UMPassword = VAL_UM_PASSWORD;
    }

    // Set usermanagement type property
    m_UMType = m_Properties.getProperty(KEY_UM_TYPE);
    if (m_UMType == null)
    {
      m_Properties.setProperty(KEY_UM_TYPE, VAL_UM_TYPE_MAXDB);
      m_UMType = VAL_UM_TYPE_MAXDB;
    }

    // Set usermanagement login.conf proeprty
    m_UMLoginConf = m_Properties.getProperty(KEY_UM_LOGIN_CONF);
    // Only when UM_LoginConf is absent is a default built next to the properties file, e.g.
    // "/opt/sdb/um.properties" gives "/opt/sdb/login.conf" and a bare "um.properties" gives plain
    // "login.conf".
    if (m_UMLoginConf == null)
    {
      // Get current path
      int propPathEndPos = m_PropertiesFile.lastIndexOf(File.separatorChar);
      if (propPathEndPos < 0)
      {
        // Properties file name without a directory part
        m_UMLoginConf = VAL_UM_LOGIN_CONF;
      }
      else
      {
        String propPath = m_PropertiesFile.substring(0, propPathEndPos);

        m_UMLoginConf = propPath +
                        File.separatorChar +
                        VAL_UM_LOGIN_CONF;
      }
      // The derived path is stored in m_Properties so the following save writes it to the file and
      // later loads read it back instead of deriving it again.
      m_Properties.setProperty(KEY_UM_LOGIN_CONF, m_UMLoginConf);
    }

  }

  /**
   * Load  usermanagement properties from disk.
   *
   */
  private void getProperties(String propertiesFile) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    try {
      FileInputStream propertiesInput = null;

      // Creates new properties
      m_Properties = new Properties();

      // Get properties file name
      if (propertiesFile != null)
      {
        m_PropertiesFile = propertiesFile;
      }
      else
      {
        // Get properties file name from system property SDB_PROPERTIES
        m_PropertiesFile =
                 System.getProperty(UM_ENV_DEF_FILE);
      }

      // Open properties file
      try
      {
        // With no argument and SDB_PROPERTIES unset the name is null, and FileInputStream throws
        // NullPointerException; this and a missing file both end as UM_Exception(4), so no
        // configuration is built from defaults alone.
        propertiesInput = new FileInputStream(m_PropertiesFile);
      }
      catch (FileNotFoundException e)
      {
        // Retry opening the properties file
        propertiesInput = new FileInputStream(m_PropertiesFile);
      }

      // Load properties file
      if (propertiesInput != null)
      {
        // Loading must come before initializeProperties, which treats every key not yet in
        // m_Properties as missing and replaces it with its default.
        try
        {
          m_Properties.load(propertiesInput);
        }
        finally
        {
          propertiesInput.close();
        }

        // Initialize properties
        initializeProperties();
        // Writing back right after loading means the file on disk then holds every key, including
        // the defaults just filled in.
        saveProperties();
      }
    }
    catch (Exception e)
    {
      UM_Log.getLogger().error ("Get properties failed", e);
      // An UM_Exception raised by saveProperties passes through unchanged, while any other failure
      // becomes UM_Exception(4); the exact class test means subclasses are wrapped too.
      if (e.getClass() == com.sap.sdb.tools.usermanagement.UM_Exception.class)
      {
        throw (UM_Exception)e;
      }
      if (UM_Usermanagement.debug())
         e.printStackTrace();
      UM_Exception umException = new UM_Exception(4);
      throw (umException);
    }
  }
}
