package com.sap.sdb.tools.usermanagement;

/**
 * SAP DB connection Key
 */
public class UM_ConnectionKey extends UM_Object
{

  // Public connection key names
  public static final String NAME_UNDEFINED       = "Undefined";
  public static final String NAME_DBM             = "DBM";
  public static final String NAME_SYSDBA          = "SYSDBA";
  public static final String NAME_REPLICATION     = "Replication";
  public static final String NAME_DEFAULT_SQL     = "Default SQL";
  public static final String NAME_SQL             = "SQL";
  public static final String NAME_REPOSITORY      = "Repository";

  // Connection key types
  static final int TYPE_UNDEFINED       = 0;
  static final int TYPE_DBM             = 1;
  static final int TYPE_SYSDBA          = 2;
  static final int TYPE_REPLICATION     = 3;
  static final int TYPE_DEFAULT_SQL     = 4;
  static final int TYPE_SQL             = 5;
  static final int TYPE_REPOSITORY      = 6;

  // Connection Key descriptions
  UM_Object       m_Description          = null;

  // Connection Key type
  UM_Object       m_ConnectionKeyType    = null;

  // Connection Key parameters

  // Connection Parameter description
  UM_Object       m_ConnectionDescription = null;

  // Connection Key parameter user name
  UM_Object       m_UserName             = null;

  // Connection Key parameter user password
  UM_Object       m_UserPassword          = null;

  // Connection Key properties
  UM_SessionType  m_SessionType           = null;

  /**
   * Creates an instance of the class UM_ConnectionKey
   *
   * @param storage               UM_Storage
   * @param ownerId               UM_GUID
   * @param parentId              UM_GUID
   * @param connectionKeyId       UM_GUID
   * @param connectionKeyName     UM_Value
   *
   */
  public UM_ConnectionKey (UM_Storage storage,
                           UM_GUID    ownerId,
                           UM_GUID    parentId,
                           UM_GUID    connectionKeyId,
                           UM_Value   connectionKeyName) throws UM_Exception
  {
    super(storage,
          ownerId,
          parentId,
          connectionKeyId,
          UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"),
          connectionKeyName);
    UM_Log.getLogger().trace();
  }

  /**
   * Creates an instance of the class UM_ConnectionKey
   *
   * @param storage                   UM_Storage
   * @param ownerId                   UM_GUID
   * @param parentId                  UM_GUID
   * @param connectionKeyId           UM_GUID
   * @param connectionKeyName         UM_Value
   * @param connectionKeyType         UM_Object
   * @param connectionKeyDescription  UM_Object
   *
   */
  public UM_ConnectionKey (UM_Storage storage,
                           UM_GUID    ownerId,
                           UM_GUID    parentId,
                           UM_GUID    connectionKeyId,
                           UM_Value   connectionKeyName,
                           UM_Object  connectionKeyType,
                           UM_Object  connectionKeyDescription)
                          throws UM_Exception
  {
    super(storage,
          ownerId,
          parentId,
          connectionKeyId,
          UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"),
          connectionKeyName);
    UM_Log.getLogger().trace();

    // Set the connection type
    m_ConnectionKeyType = connectionKeyType;

    // Set the connection descritpion
    m_Description = connectionKeyDescription;
  }

  /**
   * Creates an instance of the class UM_ConnectionKey
   *
   * @param storage     UM_Storage
   * @param parentId    UM_GUID
   *
   */
  UM_ConnectionKey(UM_Storage storage,
                   UM_GUID    parentId) throws UM_Exception
  {
    // These package constructors leave all connection fields null, so every value is loaded from
    // storage by the getters when first needed.
    super(storage, parentId);
    UM_Log.getLogger().trace();
  }

  /**
   * Creates an instance of the class UM_ConnectionKey
   *
   * @param storage   UM_Storage
   *
   */
  UM_ConnectionKey(UM_Storage storage) throws UM_Exception
  {
    super(storage);
    UM_Log.getLogger().trace();
  }

  /**
   * Clones a connection key.
   *
   * @return UM_ConnectionKey connection key clone
   */
  public synchronized UM_ConnectionKey cloneConnectionKey()
                                         throws UM_Exception
  {
    // Only cloning takes this key's lock; the getters and setConnectionParameter do not, so a
    // concurrent setter can run while a clone is being made.
    UM_Log.getLogger().trace();
    // Clone connection key properties
    UM_Object newObject = null;
    UM_Object newConnectionKeyType = null;

    // Fields not yet loaded stay null on the clone, so its getters fetch those values from storage
    // on first use just as this key's getters would.
    if (m_Description != null)
      newObject = m_Description.cloneObject();

    if (m_ConnectionKeyType != null)
      newConnectionKeyType = m_ConnectionKeyType.cloneObject();

    // Clone connection key parameters
    UM_ConnectionKey newConnectionKey;

    // The clone gets the same owner, parent and id values and the same name as this key, not new
    // identifiers.
    newConnectionKey = new UM_ConnectionKey(super.getStorage(),
                                            new UM_GUID(m_OwnerId.getBytes()),
                                            new UM_GUID(super.getParentId().getBytes()),
                                            new UM_GUID(super.getId().getBytes()),
                                            new UM_Value(super.getValue().toString()),
                                            newConnectionKeyType,
                                            newObject);

    // Clone parameter username
    if (m_UserName != null)
      newConnectionKey.m_UserName = m_UserName.cloneObject();

    // Clone parameter password
    if (m_UserPassword != null)
      newConnectionKey.m_UserPassword = m_UserPassword.cloneObject();

    // Clone parameter description
    if (m_ConnectionDescription != null)
      newConnectionKey.m_ConnectionDescription = m_ConnectionDescription.cloneObject();

    return(newConnectionKey);
  }

  /**
   * Return the connection key description
   *
   * @return connection key description
   */
  public String getDescription()
                throws UM_Exception
  {
    // Get the connection key description
    UM_Log.getLogger().trace();
    // The description is fetched from storage on first call and then cached, so later changes made
    // through storage are not seen by this instance.
    if (m_Description == null)
      m_Description = super.getStorage().getProperty(this, "UM_CONNECTION_KEY_DESCRIPTION");
    return(UM_Utils.toString(m_Description));
  }

  /**
   * Set a connection key parameter consisting of a user name and a password.
   * The user name should be a user in the database server.
   * The password should be the database user password.
   *
   * @param userName  user name in the database
   * @param userPassword user password for database
   */
  public void setConnectionParameter(String userName,
                                     String userPassword)
                    throws UM_Exception
  {
    // Set the connection parameter
    UM_Log.getLogger().trace();
    // The two-argument form stores an empty description, replacing any earlier one instead of
    // leaving it unchanged.
    setConnectionParameter(userName, userPassword, "");
  }

  /**
   * Set a connection key parameter consisting of a user name, a password,
   * and description.
   * The user name should be a user in the database server.
   * The password should be the database user password.
   *
   * @param userName  user name
   * @param userPassword user password
   * @param description  parameter description
   */
  public void setConnectionParameter(String userName,
                                     String userPassword,
                                     String description)
                    throws UM_Exception
  {
    // Set the connection parameter
    UM_Log.getLogger().trace();
    // Storage writes run in the order name, password, description; if a later one throws, the
    // earlier ones are already stored and their fields already updated.
    m_UserName = super.getStorage().setProperty(this, "UM_CONNECTION_PARAMETER_NAME", userName);
    m_UserPassword = super.getStorage().setProperty(this, "UM_CONNECTION_PARAMETER_PASSWORD", userPassword);
    m_ConnectionDescription = super.getStorage().setProperty(this, "UM_CONNECTION_PARAMETER_DESCRIPTION", description);
  }

  /**
   * Get the user name from the connection parameter.
   *
   * @return  a database user name
   */
  public String getUserName()
                throws UM_Exception
  {
    // Get the user name
    UM_Log.getLogger().trace();
    // The user name is loaded lazily and cached; setConnectionParameter replaces the cached value
    // directly.
    if (m_UserName == null)
      m_UserName = super.getStorage().getProperty(this, "UM_CONNECTION_PARAMETER_NAME");
    return(UM_Utils.toString(m_UserName));
  }

  /**
   * Get the user password from the connection parameter.
   *
   * @return  a database user password
   */
  public String getUserPassword()
                throws UM_Exception
  {
    // Get the user password
    UM_Log.getLogger().trace();
    if (m_UserPassword == null)
      m_UserPassword = super.getStorage().getProperty(this, "UM_CONNECTION_PARAMETER_PASSWORD");
    return(UM_Utils.toString(m_UserPassword));
  }

  /**
   * Get the parameter description  from the connection parameter.
   *
   * @return  a database user parameter description
   */
  public String getConnectionDescription()
                throws UM_Exception
  {
    // Get the connection description
    UM_Log.getLogger().trace();
    if (m_ConnectionDescription == null)
      m_ConnectionDescription = super.getStorage().getProperty(this, "UM_CONNECTION_PARAMETER_DESCRIPTION");
    return(UM_Utils.toString(m_ConnectionDescription));
  }

  /**
   * Update the connection key.
   *
   * @param alias  connection key name as string
   */
  public void update(String alias)
              throws UM_Exception
  {
    m_Storage.updateConnectionKey(this,
                                  new UM_Value(alias),
                                  new UM_Value(null));
  }

}
