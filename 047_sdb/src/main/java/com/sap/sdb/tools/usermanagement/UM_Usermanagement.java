package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Random;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * main class
 * 
 * this class allows to manage UM
 */
public class UM_Usermanagement
{
  /*
   * Static definitions for logging
   */
  private static String     m_LoggerComponent = "Usermanagement";
  private static String     m_LoggerPlugin    = "com.sap.sdb.tools.usermanagement";

  /*
   * static generator for getting GUIDs
   */
  private static GUIDGenerator m_GUIDGenerator;

  /*
   * static storage access
   */
  private static UM_Storage m_Storage; 
    
  /*
   * user management parameters
   *  - login of the connected user
   *  - password of the connected user
   *  - connected user
   *  - configuration of the storage
   */  
  private String                 m_UserLogin;
  private String                 m_Password;
  private UM_User                m_User;
  private UM_Configuration       m_Properties;
  private static boolean         m_Debug;

  /*
   * cache of object type ids by object type name
   */
  private static HashMap         m_ObjectTypeIds;
  
  /*
   * default repository
   */
  private UM_Repository          m_DefaultRepository = null;
  
  /*
   * logger
   */
  private static SdbLogger m_Logger = null;
        
  /*
   * Accessibility
   */
  
  /**
   * trace and debug the flow?
   */
  public static boolean debug() throws UM_Exception
  {
    // Returns the static flag set by the last InitUsermanagement call, so the most recently
    // initialized instance decides debug output for every instance.
    UM_Log.getLogger().trace();
        
    return m_Debug;
  }
    
  /**
   * trace the SQL statements
   */
  public static boolean debugSQL() throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    // Always false; no configuration setting is consulted.
    return false;
  }
    
  /**
   * generate and get a new GUID
   */
  public static UM_GUID getNextGUID() throws UM_Exception 
  {
    // The generator is static and is replaced on every InitUsermanagement, so calling this before
    // any constructor has run finds no generator.
    return m_GUIDGenerator.nextGUID();
  }
    
  /*
   * Constructor
   */

  /**
   * entry point; <BR>Constructor
   * @param logging the logger
   * @throws UM_Exception
   * @throws SdbLoggingException
   */
  public UM_Usermanagement(SdbLogging logging) throws UM_Exception, SdbLoggingException
  {
    // The logger field is static: each new instance replaces the logger that getLogger() returns
    // for all instances.
    m_Logger = logging.getSdbLogger(m_LoggerComponent, m_LoggerPlugin);
        
    UM_Log.getLogger().trace();
        
    m_Properties = new UM_Configuration();
        
    // No login given, so InitUsermanagement uses the directory path unless the configuration names
    // a local user.
    InitUsermanagement(null, null);
  }

  /**
   * entry point, will authenticate the connected user; <BR>Constructor
   * @param logging the logger
   * @param umPropertiesFile the file that has the settings for the storage
   * @throws UM_Exception
   * @throws SdbLoggingException
   */
  public UM_Usermanagement(SdbLogging logging, String umPropertiesFile) throws UM_Exception, SdbLoggingException
  {
    m_Logger = logging.getSdbLogger(m_LoggerComponent, m_LoggerPlugin);
        
    UM_Log.getLogger().trace();
        
    m_Properties = new UM_Configuration(umPropertiesFile);
        
    // Same as the default constructor, but the storage settings come from the given file.
    InitUsermanagement(null, null);
  }

  /**
   * entry point, will authenticate the given user; <BR>Constructor
   * @param logging the logger
   * @param userLogin the user to connect with
   * @param password the password
   * @param umPropertiesFile the file that has the settings for the storage
   * @throws UM_Exception
   * @throws SdbLoggingException
   */
  public UM_Usermanagement(SdbLogging logging, String userLogin, String password, String umPropertiesFile) throws UM_Exception, SdbLoggingException
  {
    m_Logger = logging.getSdbLogger(m_LoggerComponent, m_LoggerPlugin);
        
    UM_Log.getLogger().trace();
        
    m_Properties = new UM_Configuration(umPropertiesFile);
        
    // With a non-null login, InitUsermanagement uses authenticateAs unless the configuration names
    // a local user, which takes precedence.
    InitUsermanagement(userLogin,
                       password);
  }
    
  /*
   * property information
   */

  /**
   * get the properties settings
   */
  public UM_Configuration getProperties() {

    return m_Properties;
  }
    
  /*
   * connection
   */

  /**
   * get the user that was connected initially
   */
  public UM_User connectedUser() throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    return m_User;
  }
    
  /*
   * usermanagement definition
   */
    
  /**
   * check if usermanagement is avaiable
   */
  public boolean isAvailable() throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    return m_Storage.isUserConnected();
  }
    
  /**
   * change the usermanagement to connect to
   * @param umNode computer name
   * @param umDB database id
   * @param umUser user name
   * @param umPassword password
   * @param umLocalUser "" if no local user, else local user authentication is turned off
   * @param umSQLTraceFile "" if no SQL trace file, else SQL trace to this file
   */
  public void changeUsermanagement(String umNode, 
                                   String umDB, 
                                   String umUser, 
                                   String umPassword,
                                   String umLocalUser,
                                   String umSQLTraceFile) throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    // InitUsermanagement clears m_Properties when it fails, so a default configuration is created
    // here before the new settings are applied.
    if(m_Properties == null) {
     m_Properties = new UM_Configuration(); 
    }

    // Reinitializing reuses the stored login and password. Without a stored password, the login is
    // resolved again through the directory path.
    m_Properties.changeUsermanagement(umNode, umDB, umUser, umPassword, umLocalUser, umSQLTraceFile);

    // re-initialize UM
    InitUsermanagement(m_Password == null ? null : m_UserLogin, m_Password);
  }
    
  /*
   * repository
   */
    
  /**
   * get the default repository
   */
  public UM_Repository getDefaultRepository() throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    // Fetched once per instance and then reused until InitUsermanagement clears this cache.
    if(m_DefaultRepository == null) {
      m_DefaultRepository = m_Storage.getDefaultRepository();
    }
    
    return m_DefaultRepository;
  }  
    
  /*
   * roles
   */
    
  /**
   * add a new role
   * @param name the role name
   * @param description the role description
   * @return the new role object created
   */
  public UM_Role addRole(String name, String description) throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    return m_Storage.addRole(new UM_Value(name),
                             new UM_Value(description));
  }

  /**
   * add a new role
   * @param name the role name
   * @return the new role object created, no description
   */
  public UM_Role addRole(String name) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    // A role added without a description gets an empty-string description.
    return m_Storage.addRole(new UM_Value(name),
                             new UM_Value(""));
  }

  /**
   * get all roles as roles stream
   * @return all roles stream
   */
  public UM_Roles getRoles() throws UM_Exception 
  {
    UM_Log.getLogger().trace();
        
    return m_Storage.getRoles();
  }
    
  /**
   * get the specified roles as roles stream
   * @param filter the filter for selection
   * @return the filtered roles stream
   */
  public UM_Roles getRoles(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getRoles(new UM_ValueFilter(filter));
  }
    
  /**
   * delete the specified roles
   * @param roleName the name of the role to be deleted
   * @return number of roles deleted
   */
  public int deleteRole(String roleName) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    // The name goes through UM_ValueFilter, the same path as deleteRoles, whereas deleteUser wraps
    // its name in UM_Value.
    return m_Storage.deleteRoles(new UM_ValueFilter(roleName));
  }

  /**
   * delete the specified roles
   * @param filter the filter for selection
   * @return number of roles deleted
   */
  public int deleteRoles(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.deleteRoles(new UM_ValueFilter(filter));
  }
    
  /*
   * Users
   */
    
  /**
   * add a new user
   * @param name the user name
   * @return the new user object created
   */
  public UM_User addUser(String name) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    UM_User newUser = m_Storage.addUser(new UM_Value(name));
    
    return newUser;
  }

  /**
   * get the specified user
   * @param userName the name of the user
   * @return the user object
   */
  public UM_User getUser(UM_Value userName) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getUser(userName);
  }

  /**
   * get the users stream
   * @return users stream
   */
  public UM_Users getUsers() throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getUsers();
  }
    
  /**
   * get the specified users as users stream
   * @param filter the filter expression to select the users
   * @return the filtered users stream
   */
  public UM_Users getUsers(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getUsers(new UM_ValueFilter(filter));
  }
    
  /**
   * delete the specified user
   * @param userName the name of the user to be deleted
   */
  public int deleteUser(String userName) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.deleteUser(new UM_Value(userName));
  }

  /**
   * delete the specified users
   * @param filter the filter for selection
   * @return number of users deleted
   */
  public int deleteUsers(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.deleteUsers(new UM_ValueFilter(filter));
  }

  /*
   * ACEs
   */

  /**
   * delete the ACEs and relations for the filtered ACEs
   * @param filter the filter for selection
   * @return number of ACEs deleted
   */
  public int deleteACEs(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.deleteACEs(new UM_ValueFilter(filter));
  }
    
  /**
   * get the ACEs stream for the current user
   * @return ACEs stream
   */
  public UM_ACEs getACEs() throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getACEs();
  }

  /**
   * get the specified ACEs stream for the current user
   * @param filter the filter expression to select the ACEs
   * @return ACEs stream
   */
  public UM_ACEs getACEs(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getACEs(new UM_ValueFilter(filter));
  }

  /**
   * add a new ACE
   * @param name the ACE name
   * @param description the ACE description
   * @return the new ACE object created
   */
  public UM_ACE addACE(String name, String description) throws UM_Exception
  {
    UM_Log.getLogger().trace();

    return m_Storage.addACE(new UM_Value(name), new UM_Value(description));
  }
    
  /*
   * objecttypes
   */
    
  /**
   * add a new object type
   * @param objectTypeName the objecttype name
   * @param objectTypeDescription the objecttype description
   * @return the new objecttype object created
   */
  public UM_ObjectType addObjectType(UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
  {
    UM_Log.getLogger().trace();    

    return m_Storage.addObjectType(objectTypeName, objectTypeDescription);
  }
  /**
   * get the objecttype with the specified name
   * @param objectTypeName the objecttype name
   * @return objecttype object
   */
  public UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getObjectType(objectTypeName);
  }

  /**
   * Lookup by id instead of by name.
   */
  public UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getObjectType(objectTypeId);
  }

  /**
   * get the objecttypes as objecttypes stream
   * @return all objecttypes stream
   */
  public UM_ObjectTypes getObjectTypes() throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getObjectTypes();
  }

  /**
   * get the specified objecttypes as objecttypes stream
   * @param objectTypeFilter the objectype filter for selection
   * @return filtered objecttypes stream
   */
  public UM_ObjectTypes getObjectTypes(UM_ValueFilter objectTypeFilter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.getObjectTypes(objectTypeFilter);
  }
    
  /**
   * delete the specified object type
   * @param objectTypeName the name of the object type
   * @return number of object types deleted
   */
  public int deleteObjectType(UM_Value objectTypeName) throws UM_Exception {
    UM_Log.getLogger().trace();
    
    return m_Storage.deleteObjectType(objectTypeName);
  }

  /**
   * delete the specified object types
   * @param objectTypeFilter the filter for selection
   * @return number of object types deleted
   */
  public int deleteObjectTypes(UM_ValueFilter objectTypeFilter) throws UM_Exception {
    UM_Log.getLogger().trace();
    
    return m_Storage.deleteObjectTypes(objectTypeFilter);
  }
  
  /**
   * get the objectId for an object type
   * @param objectTypeName the name of the object type
   * @return objecttype id, or exception if no objecttype value
   * @throws UM_Exception
   */
  public static UM_GUID getObjectTypeId(String objectTypeName) throws UM_Exception 
  {
    // The static cache maps a name to its id and is emptied on every InitUsermanagement. Only ids
    // that are found get cached, so an unknown name reaches storage on every call.
    UM_Log.getLogger().trace();
    
    // A null name throws code 24 with the detail "null" before the cache is touched.
    if(objectTypeName == null) {
      UM_Exception umException = new UM_Exception(24, "null");
      UM_Log.getLogger().error("Object type id requested on null object type name", umException);
      throw umException;
    }

    // Keys are compared by String.equals, so names that differ only in case are cached separately.
    UM_GUID objectTypeId = (UM_GUID) m_ObjectTypeIds.get(objectTypeName);
    if(objectTypeId != null) {
      UM_Log.getLogger().debug("Requested object type id found in cache");
      return objectTypeId;
    }
    else {
      UM_Log.getLogger().debug("Requested object type id has not been found in cache");
    }
      
    objectTypeId = m_Storage.getObjectTypeId(objectTypeName);
    UM_Log.getLogger().debug("Requested object type id has been retrieved from databases");

    if(objectTypeId != null) {
      m_ObjectTypeIds.put(objectTypeName, objectTypeId);
      UM_Log.getLogger().debug("Retrieved object type id has been inserted into cache");
      return objectTypeId;
    }
    else {
      // A name unknown to storage also throws code 24, carrying the name. It is logged at debug
      // level, unlike the null case.
      UM_Exception umException = new UM_Exception(24, objectTypeName);
      UM_Log.getLogger().debug("Requested object type id has not been found", umException);
      throw umException;
    }
  }
  
  /**
   * get the usage of object types
   * @param objectTypeFilter the object types filter
   * @return the usage of the filtered object types
   * @throws UM_Exception
   */
  public int isInUseObjectType(UM_ValueFilter objectTypeFilter) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.isInUseObjectType(objectTypeFilter);
  }

  /**
   * get the existence of zombies
   * @return the existence of zombies
   * @throws UM_Exception
   */
  public boolean existsZombies() throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.existsZombies();
  }

  /*
   * permissions
   */
    
  /**
   * add a new permission
   * @param name the permission name
   * @param description the permission description
   * @return the new permission object created
   */
  public UM_Permission addPermission(String name, String description) throws UM_Exception
  {
    UM_Log.getLogger().trace();
        
    return m_Storage.addPermission(new UM_Value(name), new UM_Value(description));
  }

  /**
   * get the permission stream
   * @return permissions stream
   */
  public UM_Permissions getPermissions() throws UM_Exception 
  {
    UM_Log.getLogger().trace();
        
    return m_Storage.getPermissions();
  }

  /**
   * get the specified permission as permissions stream
   * @param filter the filter for selection
   * @return the permission with the specified name
   */
  public UM_Permissions getPermissions(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
        
    return m_Storage.getPermissions(new UM_ValueFilter(filter));
  }
    
  /**
   * delete the specified permissions
   * @param filter the filter for selection
   * @return number of permissions deleted
   */
  public int deletePermissions(String filter) throws UM_Exception 
  {
    UM_Log.getLogger().trace();
    
    return m_Storage.deletePermissions(new UM_ValueFilter(filter));
  }
    
  /*
   * private definitions
   */
    
  /*
   * initialize the user management
   */
  private void InitUsermanagement(String userLogin,
                                  String password) throws UM_Exception
  {
    // Static state (cache, GUID generator, debug flag) is reset first and m_User is cleared. A
    // failure later on therefore leaves no connected user.
    UM_Log.getLogger().trace();
    
    try
      {
        // initialize the empty access
        m_ObjectTypeIds = new HashMap();
        
        m_GUIDGenerator = new GUIDGenerator();
        m_UserLogin = userLogin;
        m_Password = password;
        m_User = null;
        m_DefaultRepository = null;
            
        // set debug
        m_Debug = true;
        // Debug stays on when there is no configuration.
        if(m_Properties != null) {
          m_Debug = m_Properties.umDebug();
        }
    
        // check that all parameters are there, else it is not possible to have access
        if(m_Properties != null &&
           m_Properties.umNode().length() >= 1 &&
           m_Properties.umDatabase().length() >= 1 &&
           m_Properties.umUser().length() >= 1 &&
           m_Properties.umPassword().length() >= 1) {
                    
          // authenticate the user
          if(m_Properties.umLocalUser().length() < 1){
            // Without a local user, the connected user must authenticate: the directory path when
            // no login is given, otherwise login and password through JAAS.
            UM_Log.getLogger().debug("No local user is given");
                
            if(userLogin == null) {
              UM_Log.getLogger().debug("Try to authenticate CORP.EXAMPLE user");
              // The user name comes from the established credential, not from the caller.
              m_UserLogin = authenticate(m_Properties.umLoginConf(), m_Properties.umNode());
            }
            
            else {
              UM_Log.getLogger().debug("Try to authenticate with connect as...");
              // authenticateAs returns nothing; on success m_UserLogin keeps the login the caller
              // passed in.
              authenticateAs(userLogin, password, m_Properties.umLoginConf());
            }
          }
          
          else {
            if(UM_Log.getLogger().isInfo())
              UM_Log.getLogger().info(new StringBuffer().append("Local user is given and will be used:").append(m_Properties.umLocalUser()).toString());
            // A configured local user skips authentication entirely and becomes the connected
            // login.
            m_UserLogin = m_Properties.umLocalUser();
          }
          
          // Reached only when authentication did not throw, so storage is opened only after that
          // point.
          UM_Log.getLogger().debug("Authentication successfull");
                    
          // initialize the database access
          m_Storage = new UM_Storage(m_Properties.umNode(), m_Properties.umDatabase(), m_Properties.umUser(), m_Properties.umPassword(), m_Properties.umSQLTraceFile());
          UM_Log.getLogger().debug("Storage access has been established");
          
          UM_Log.getLogger().debug("Root access has been established");
    
          // connect with the given user
          m_User = m_Storage.connectUser(new UM_Value(m_UserLogin));
          // An unknown user is added and then connected again. If the second attempt also yields
          // null, m_User stays null and no exception follows.
          if(m_User == null) {
            UM_Log.getLogger().debug("User access could not be established, trying to add user...");
            m_Storage.addUserAndConnect(new UM_Value(m_UserLogin));
            m_User = m_Storage.connectUser(new UM_Value(m_UserLogin));
          }
          if(m_User != null) {
            UM_Log.getLogger().debug("User access has been established");
          }
          else{
            UM_Log.getLogger().debug("User access could not be established");
          }
                    
        }
        else {
          // Only logged: the constructor returns normally, m_User stays null and the static
          // storage is not replaced.
          UM_Log.getLogger().error("Missing parameters for UM database");
        }
        
      }
    catch (Exception e)
      {
        // Any failure clears the configuration and the user. Exceptions whose class is not exactly
        // UM_Exception, subclasses included, are rethrown as code 19.
        UM_Log.getLogger().error("Init of usermanagement failed", e);
        
        m_Properties = null;
        m_User = null;
                
        if(e.getClass() != UM_Exception.class)
          {
            UM_Exception umException = new UM_Exception(19);
                
            throw umException;
          }
        throw (UM_Exception) e;
      }
  }

  private class MyCallbackHandler implements CallbackHandler {
    public void handle(Callback[] callbacks)
      throws IOException, UnsupportedCallbackException {

      // Supplies the stored login and password to the JAAS login module.
      UM_Log.getLogger().trace();

      for (int i = 0; i < callbacks.length; i++) {
        if (callbacks[i] instanceof TextOutputCallback) {
          try {
            // Messages are printed only in debug mode. An unknown message type throws only in
            // debug mode, and a UM_Exception from debug() is ignored.
            if(debug()) {
            TextOutputCallback toc = (TextOutputCallback)callbacks[i];
            switch (toc.getMessageType()) {
            case TextOutputCallback.INFORMATION:
              System.out.println(toc.getMessage());
              break;
            case TextOutputCallback.ERROR:
              System.out.println("ERROR: " + toc.getMessage());
              break;
            case TextOutputCallback.WARNING:
              System.out.println("WARNING: " + toc.getMessage());
              break;
            default:
              throw new IOException("Unsupported message type: " +
                                    toc.getMessageType());
            }
            }
          }
          catch(UM_Exception e)
            {
          }
        } else if (callbacks[i] instanceof NameCallback) {
          NameCallback nc = (NameCallback)callbacks[i];
          nc.setName(m_UserLogin);
        } else if (callbacks[i] instanceof PasswordCallback) {
          PasswordCallback pc = (PasswordCallback)callbacks[i];
          // The stored password must be non-null whenever the login module asks for one.
          pc.setPassword(m_Password.toCharArray());
        } else {
          // Any other callback type aborts the login.
          throw new UnsupportedCallbackException
            (callbacks[i], "Unrecognized Callback");
        }
      }
    }
  }

    
  /*
   * authenticate the user against the CORP directory
   */
  private String authenticate(String loginConf, String umHost) throws UM_Exception
  {
    // The system properties set here are process-wide and affect every later JAAS or GSS use in
    // the JVM.
    UM_Log.getLogger().trace();
    
    String userLogin = "";
    Socket socket = null;
    GSSContext context = null;
        
    try
      {
        // With "false", JGSS may obtain credentials itself instead of requiring them in the
        // current Subject.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
        System.setProperty("java.security.auth.login.config", loginConf);
            
                
                
        // Service principal of the form "host/<umHost>@" plus the fixed realm suffix.
        String server = new StringBuffer().append("host/").append(umHost).append("@CORP.EXAMPLE").toString();
        String hostName = umHost;
        int port = 7654;
                
        byte[] token;
                        
        // Connect to the server
        socket = new Socket(hostName, port);
                
        // Create the input and ouput stream associated with the socket
        DataInputStream inStream = new DataInputStream(socket.getInputStream());
        // Tokens travel as a 4-byte big-endian length followed by the bytes; readToken reads the
        // same framing.
        DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
                
        // Create credentials and context objects for the client.
        Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
        GSSManager manager = GSSManager.getInstance();
        GSSName serverName = manager.createName(server, null);
        GSSCredential clientCredential = manager.createCredential(GSSCredential.INITIATE_ONLY );
        context = manager.createContext(serverName, krb5Oid, null, GSSContext.DEFAULT_LIFETIME);
        // Set context flags before context establishment
        context.requestMutualAuth(true);
        context.requestConf(true);
        context.requestInteg(true);
               
        // Authenticate with server
        token = new byte[0];
        // The first initSecContext call gets an empty token. A null result means nothing to send,
        // and a reply is read only while the context is still not established.
        while (!context.isEstablished()) {
          // Generate (init|accept) sec context token
          token = context.initSecContext(token, 0, token.length);
    
          // Send (init|accept) sec context token
          if(token != null){
            outStream.writeInt(token.length);
            outStream.write(token);
            outStream.flush();
          }
                                
          // Receive (init|accept) sec context token
          if(!context.isEstablished()) {
            token = readToken(inStream);
          }
        }
                
        // The realm is stripped, so "user@REALM" gives "user". A name without '@', or with '@'
        // first, is kept whole.
        userLogin = clientCredential.getName().toString();
        int userLoginAtIndex = userLogin.indexOf('@');
        if(userLoginAtIndex > 0) {
          userLogin = userLogin.substring(0, userLoginAtIndex);
        }
      }
    catch (Exception e)
      {
        // Every failure, including a refused connection, becomes code 33; the stack trace is
        // printed only in debug mode.
        if(e.getClass() != UM_Exception.class)
          {
            if(debug()) {
              e.printStackTrace();
            }
            UM_Exception umException = new UM_Exception(33);
            throw umException;
          }
        throw (UM_Exception) e;
      }
        
    finally
      {
        if(context != null) {
          try {
            context.dispose();
          }
          catch (GSSException e) {
          }
        }
        if(socket != null) {
          try {
            socket.close();
          }
          catch (IOException e) {
          }
        }
      }

    return userLogin;
  }

  /*
   * read a length prefixed context token, growing the buffer as data arrives
   */
  private static byte[] readToken(DataInputStream inStream) throws IOException
  {
    // A negative length is rejected. A zero length returns an empty array without reading.
    int length = inStream.readInt();
    if(length < 0) {
      throw new IOException("Invalid token length: " + length);
    }
    // The initial capacity is capped at 8192 so that a large announced length does not allocate in
    // advance. For example, 20000 bytes arrive in reads of at most 8192, 8192 and 3616.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while(remaining > 0) {
      int read = inStream.read(chunk, 0, Math.min(remaining, chunk.length));
      // A stream that ends before the announced length throws instead of returning a short token.
      if(read < 0) {
        throw new EOFException();
      }
      buffer.write(chunk, 0, read);
      remaining -= read;
    }
    return buffer.toByteArray();
  }

  /*
   * authenticate the user with given user and passwd against the CORP directory
   */
  private void authenticateAs(String userLogin, String password,
                              String loginConf) throws UM_Exception {

    // Logs in through the "com.sap.sdb.tools.login" entry of the given configuration file. Success
    // returns nothing and the resulting subject is not kept; every failure becomes code 33.
    UM_Log.getLogger().trace();

    LoginContext lc = null;

    try {
      System.setProperty("java.security.auth.login.config", loginConf);
      CallbackHandler cb = new MyCallbackHandler();
      lc = new LoginContext("com.sap.sdb.tools.login", cb);
    } catch (LoginException e) {
      if (debug()) {
        System.err.println("Cannot create LoginContext. "
                           + e.getMessage());
        e.printStackTrace();
      }
      UM_Exception umException =
        new UM_Exception(33);
      throw umException;
    } catch (SecurityException e) {
      if (debug()) {
        System.err.println("Cannot create LoginContext. "
                           + e.getMessage());
        e.printStackTrace();
      }
      UM_Exception umException =
          new UM_Exception(33);
      throw umException;
    }

    try {
      // lc is set here because both creation failures above throw.
      lc.login();
    } catch (LoginException e) {
      // the authentication failed
      if (debug()) {
        System.err.println("Authentication failed:");
        System.err.println("  " + e.getMessage());
        e.printStackTrace();
      }
      UM_Exception umException =
        new UM_Exception(33);
      throw umException;
    }
  }

  /*
   * generate GUIDs
   */
  private class GUIDGenerator {
    private Random                 myRandom;

    /*
     * constructor
     */
    public GUIDGenerator()
    {
      // Seeded with the clock; each InitUsermanagement creates a new generator with a new seed.
      myRandom = new Random(System.currentTimeMillis());
    }
        
    /*
     * get next GUID
     */
    public UM_GUID nextGUID() throws UM_Exception
    {
      byte[] iNetAddress;
      UM_GUID guid;
            
      // 4 address bytes + 8 time bytes + 12 random bytes = 24 bytes per GUID.
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream(24);
      DataOutputStream out = new DataOutputStream(byteStream);
            
      try
        {
          // Only the first 4 bytes are written, so a longer address is truncated.
          iNetAddress = InetAddress.getLocalHost().getAddress();
        }
      catch (UnknownHostException e)
        {
          // Without a resolvable local host, the loopback bytes fill the address part.
          iNetAddress = new byte[] {127, 0, 0, 1};
        }  
            
      try
        {
          // add the inet address
          out.write(iNetAddress,0,4);
                    
          // add current millisecs since 1.1.1970
          out.writeLong(System.currentTimeMillis());

          // generate 12 bytes of random
          byte[] rand = new byte[12];
          myRandom.nextBytes(rand);
          out.write(rand, 0, 12);
        }
      catch (Exception e)
        {
          // Write failures are rethrown as code 4; debug mode also prints the stack trace.
          if(e.getClass() != UM_Exception.class)
            {
              if(UM_Usermanagement.debug()) {
                e.printStackTrace();
              }
              UM_Exception umException = new UM_Exception(4);
              throw umException;
            }
          throw (UM_Exception) e;
        }
        
      guid = new UM_GUID();
      guid.setBytes(byteStream.toByteArray());
        
      return guid;
    }
  }

  /*
   * Internal Utilities
   */
    
  /**
   * get the logger
   */
  static SdbLogger getLogger() {
    return m_Logger;
  }
    
}
