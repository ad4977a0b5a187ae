/*
 * Declares the storage contract behind the user-management model: logging, creating, finding,
 * linking and deleting landscapes, servers, databases, connection keys and generic objects, plus
 * object types, repository locations, ACEs, users, usergroups, roles and permissions, and opening
 * SQL, DBM, replication and repository sessions. Model classes hold a reference to it and delegate
 * to it; UM_ACE and UM_ACEs call getLogger in their constructors, and UM_ACEs.refresh passes
 * itself to refreshACEs. Most methods declare UM_Exception; getLogger, putConnection,
 * disconnectConnection, isUserConnected and setSapNiCSNConnectParameter do not.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * With no access modifier the interface is package-private, so only types in this package can
 * implement or name it. Its methods are public whether or not they say so.
 */
interface IUM_Storage
{
  // ************************************************************
  // ************* General *************************************
  // ************************************************************

  SdbLogger getLogger();

  // ************************************************************
  // ************* content *************************************
  // ************************************************************

  public UM_ConnectionKey addConnectionKey(UM_Object p, UM_Value name, UM_Value description)
  throws UM_Exception; 

  /**
   * Returns the concrete UM_DatabaseMaxDB type, which the repository-location, connection-key and
   * most session methods below require as their database argument.
   */
  public UM_DatabaseMaxDB addDatabase(UM_Server p, UM_Value name, UM_Value description)
  throws UM_Exception;

  /**
   * A separate entry point from addDatabase: it also takes an engine value and a boolean maxdb
   * flag, and returns UM_DatabaseMinDB, which only the second getSessionSQL overload accepts.
   */
  public UM_DatabaseMinDB addDatabaseMinDB(UM_Server p, UM_Value name, UM_Value description, UM_Value engine, boolean maxdb)
  throws UM_Exception;

  /**
   * The parent types chain the topology together: addLandscape takes any UM_Object, addServer
   * takes a UM_Landscape, and addDatabase takes a UM_Server. getServers(UM_Landscape) and
   * getDatabases(UM_Server) read along the same chain.
   */
  public UM_Server addServer(UM_Landscape p, UM_Value name)
  throws UM_Exception;

  public UM_Landscape addLandscape(UM_Object p, UM_Value name)
  throws UM_Exception; 

  /**
   * The four addObject overloads identify the new child either by a String name or by a UM_GUID,
   * each with or without an int flags value. The type is always passed as a UM_Value.
   */
  public UM_Object addObject(UM_Object p, String name, UM_Value type)
  throws UM_Exception; 

  public UM_Object addObject(UM_Object p, String name, UM_Value type, int flags) 
  throws UM_Exception; 

  public UM_Object addObject(UM_Object p, UM_GUID objectid, UM_Value type)
  throws UM_Exception; 

  public UM_Object addObject(UM_Object p, UM_GUID objectid, UM_Value type, int flags)
  throws UM_Exception; 

  /**
   * Each refreshX method takes an existing collection rather than returning a new one. UM_ACEs
   * shows the shape: it exposes clearList, addToList, getStorage and getFilter to package code,
   * and its refresh method calls refreshACEs(this).
   */
  public void refreshObjects(UM_Objects t) 
  throws UM_Exception;

  /**
   * Three lookups. getObjects is scoped by parent, GUID and filter. getObjectsByName takes a
   * String pattern instead of a GUID. getObjectById needs only the GUID and no parent.
   */
  public UM_Objects getObjects(UM_Object p, UM_GUID guid, UM_ValueFilter filter) 
  throws UM_Exception;

  public UM_Objects getObjectsByName(UM_Object p, String namePattern, UM_ValueFilter filter) 
  throws UM_Exception;

  public UM_Object getObjectById(UM_GUID guid) 
  throws UM_Exception;

  /**
   * delete removes one given object. The deleteObjects overloads select children of a parent by
   * name pattern, by type GUID, by type plus filter, or by parent alone, and each returns an int.
   */
  public void delete(UM_Object o) 
  throws UM_Exception; 

  public int deleteObjects(UM_Object p, String namePattern) 
  throws UM_Exception;

  public int deleteObjects(UM_Object p, UM_GUID type) 
  throws UM_Exception;

  public int deleteObjects(UM_Object p, UM_GUID type, UM_ValueFilter filter) 
  throws UM_Exception;

  public int deleteObjects(UM_Object p) 
  throws UM_Exception;

  /**
   * Properties are handled as UM_Object instances, keyed either by a type GUID or by a String
   * name. setProperty takes the value as a plain String and returns the property object.
   */
  public UM_Object getProperty(UM_Object o, UM_GUID type) 
  throws UM_Exception; 

  public UM_Object getProperty(UM_Object o, String name)
  throws UM_Exception; 

  public UM_Object setProperty(UM_Object o, String name, String value) 
  throws UM_Exception; 

  public UM_Object setProperty(UM_Object o, UM_GUID type, String value) 
  throws UM_Exception; 

  /**
   * Links join two existing objects. The overloads add an optional name, int flags or type GUID,
   * but deleteObjectLink identifies a link only by its two endpoints.
   */
  public void addObjectLink(UM_Object obj1, UM_Object obj2)
  throws UM_Exception;

  public void addObjectLink(UM_Object obj1, UM_Object obj2, UM_Value name)
  throws UM_Exception;

  public void addObjectLink(UM_Object obj1, UM_Object obj2, UM_Value name, int flags)
  throws UM_Exception;

  public void addObjectLink(UM_Object obj1, UM_Object obj2, UM_GUID type, UM_Value name)
  throws UM_Exception;

  public void deleteObjectLink(UM_Object obj1, UM_Object obj2)
  throws UM_Exception;
  
  /**
   * Works on UM_DatabaseCommon, so it applies to both database classes.
   */
  public int deleteConnectionKeys(UM_DatabaseCommon db, UM_ValueFilter filter)
  throws UM_Exception;

  // ************************************************************
  // ************* Object Types ********************************
  // ************************************************************

  public UM_ObjectType addObjectType(UM_Value id, UM_Value name)
  throws UM_Exception;

  /**
   * Object types are addressed by a UM_Value id or by a UM_GUID. getObjectTypeId below maps a
   * String name to that GUID.
   */
  public UM_ObjectType getObjectType(UM_Value id)
  throws UM_Exception;

  public UM_ObjectType getObjectType(UM_GUID guid)
  throws UM_Exception;

  public int deleteObjectType(UM_Value id)
  throws UM_Exception;

  public int deleteObjectTypes(UM_ValueFilter filter)
  throws UM_Exception;

  /**
   * Unlike the two isObjectTypeUsed overloads, which return boolean, this filter-based check
   * returns an int.
   */
  public int isInUseObjectType(UM_ValueFilter filter)
  throws UM_Exception;

  public UM_ObjectTypes getObjectTypes()
  throws UM_Exception;

  public UM_ObjectTypes getObjectTypes(UM_ValueFilter filter)
  throws UM_Exception;

  public void refreshObjectTypes(UM_ObjectTypes t) 
  throws UM_Exception;

  /**
   * Takes a raw String rather than a UM_Value, which makes it the bridge from plain text to the
   * GUID form used by getObjectType and isObjectTypeUsed.
   */
  public UM_GUID getObjectTypeId(String name) 
  throws UM_Exception;

  public boolean isObjectTypeUsed(UM_GUID guid) 
  throws UM_Exception;

  public boolean isObjectTypeUsed(UM_Value name) 
  throws UM_Exception;

  // ************************************************************
  // ************* Repository Location *************************
  // ************************************************************

  public UM_Object setRepositoryLocationURL(UM_RepositoryLocationHTTP p, UM_Value url) 
  throws UM_Exception;  

  /**
   * A DB repository location has four settable parts (schema, database, connection key, server),
   * each with a matching getter below. An HTTP location has only a URL. The setters return the
   * stored part.
   */
  public UM_Object setRepositoryLocationSchema(UM_RepositoryLocationDB p, UM_Value schema) 
  throws UM_Exception;  

  public UM_DatabaseMaxDB setRepositoryLocationDatabase(UM_RepositoryLocationDB p, UM_DatabaseMaxDB dbid) 
  throws UM_Exception;  

  public UM_ConnectionKey setRepositoryLocationConnectionKey(UM_RepositoryLocationDB p, UM_ConnectionKey ck) 
  throws UM_Exception;  

  public UM_Server setRepositoryLocationServer(UM_RepositoryLocationDB p, UM_Server n) 
  throws UM_Exception;  

  public UM_Server getRepositoryLocationServer(UM_RepositoryLocationDB p) 
  throws UM_Exception;

  public UM_DatabaseMaxDB getRepositoryLocationDatabase(UM_RepositoryLocationDB p) 
  throws UM_Exception;  

  public UM_ConnectionKey getRepositoryLocationConnectionKey(UM_RepositoryLocationDB p) 
  throws UM_Exception;  

  public UM_Object getRepositoryLocationSchema(UM_RepositoryLocationDB p) 
  throws UM_Exception;

  public UM_Object getRepositoryLocationURL(UM_RepositoryLocationHTTP p) 
  throws UM_Exception; 

  /**
   * These update methods return nothing, so callers keep using the object they passed in.
   */
  void updateValue(UM_Object p, UM_Value value)
  throws UM_Exception;

  void updateRoleName(UM_Role ue, UM_Value name, UM_Value description)
  throws UM_Exception;

  void updatePermissionNameAndDescription(UM_Permission ue, UM_Value name, UM_Value description)
  throws UM_Exception;

  void updateObjectTypeNameAndDescription(UM_ObjectType ele, UM_Value name, UM_Value description)
  throws UM_Exception;

  /**
   * Connection parameters are addressed by a section and a parameter name, all as plain Strings.
   */
  void setConnectionParameter(UM_ConnectionKey ckp, String section, String parameter, String value)
  throws UM_Exception;

  void refreshConnectionKeys(UM_ConnectionKeys t) 
  throws UM_Exception;

  UM_ConnectionKey getConnectionKeyDBM(UM_DatabaseMaxDB dbid) 
  throws UM_Exception;

  /**
   * Unlike getSessionSQL, it takes no session-attributes argument. It pairs with
   * getConnectionKeySYSDBA, which supplies a key for a database.
   */
  UM_SessionSQL getSessionSYSDBA(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey)
  throws UM_Exception;

  /**
   * The collection getters come in pairs, with and without a UM_ValueFilter. getDatabasesAllTypes
   * and getDatabasesMinDB take a generic UM_Object parent, while getDatabases(UM_Server) takes a
   * server.
   */
  public UM_Landscapes getLandscapes(UM_Object p)
  throws UM_Exception; 

  public UM_Databases getDatabases(UM_Server p)
  throws UM_Exception;

  public UM_Servers getServers(UM_Landscape objparent)
  throws UM_Exception;

  public UM_ConnectionKeys getConnectionKeys(UM_Object objparent)
  throws UM_Exception;

  public UM_Landscapes getLandscapes(UM_Object objparent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_ConnectionKeys getConnectionKeysNotAssigned(UM_Object objparent)
  throws UM_Exception; 

  public UM_ConnectionKeys getConnectionKeysAssigned(UM_Object objparent)
  throws UM_Exception; 

  public UM_ConnectionKeys getConnectionKeysAssigned(UM_Object objparent, UM_ValueFilter filter)
  throws UM_Exception; 

  public UM_ConnectionKeys getConnectionKeys(UM_Object objparent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Databases getDatabases(UM_Object p, UM_ValueFilter filter) 
  throws UM_Exception;

  public UM_Databases getDatabasesAllTypes(UM_Object p, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Databases getDatabasesMinDB(UM_Object p, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Servers getServers(UM_Object p, UM_ValueFilter filter)
  throws UM_Exception;

  public void refreshDatabases(UM_Databases t) 
  throws UM_Exception;

  // ****************************************************
  // ************ repositories
  // ****************************************************
  
  public UM_Repository setRepository(UM_Object o)
  throws UM_Exception;

  /**
   * UM_Repository and UM_RepositoryMy each have their own set and get pair on any UM_Object.
   */
  public UM_RepositoryMy setRepositoryMy(UM_Object o)
  throws UM_Exception;

  public UM_Repository getRepository(UM_Object o)
  throws UM_Exception;

  public UM_RepositoryMy getRepositoryMy(UM_Object o)
  throws UM_Exception;

  /**
   * The inheritance argument is a plain int. UM_ACE declares int constants under that name,
   * WITH_INHERITANCE = 1 and NO_INHERITANCE = 2.
   */
  public void grantPermission(UM_Object o, UM_User ug, UM_ACE ace, int inheritance)
  throws UM_Exception;

  public boolean hasACE(UM_Object o, UM_ACE ace)
  throws UM_Exception;

  public int deleteACEs(UM_ValueFilter filter) 
  throws UM_Exception;

  public UM_ACEs getACEs() 
  throws UM_Exception;

  public UM_ACEs getACEs(UM_ValueFilter filter) 
  throws UM_Exception;

  /**
   * UM_ACE's constructor is protected, so code in this package can build the returned entry from
   * the storage, an id, the name and the description.
   */
  public UM_ACE addACE(UM_Value name, UM_Value description)
  throws UM_Exception;

  public void refreshACEs(UM_ACEs t)
  throws UM_Exception;

  /**
   * Ties ACEs to object types. getObjectTypes and getACEs retrieve each side.
   */
  public void addObjectTypeACE(UM_ObjectType ot, UM_ACE ace)
  throws UM_Exception;

  public void deleteObjectTypeACE(UM_ObjectType ot, UM_ACE ace)
  throws UM_Exception;

  public void refreshACLs(UM_ACLs t) 
  throws UM_Exception;

  /**
   * The own location must be a DB location, while the shared location may be any
   * UM_RepositoryLocation, including HTTP. The getters for UM_RepositoryMy return those same
   * types.
   */
  public void setRepositoryLocationOwn(UM_Object o, UM_RepositoryLocationDB locationDB, UM_Value name)
  throws UM_Exception;

  public void setRepositoryLocationShared(UM_Object o, UM_RepositoryLocation location, UM_Value name)
  throws UM_Exception;

  public UM_RepositoryLocationDB getRepositoryLocationOwn(UM_RepositoryMy p)
  throws UM_Exception;

  public UM_RepositoryLocation getRepositoryLocationShared(UM_RepositoryMy p)
  throws UM_Exception;

  /**
   * DB locations take the same server, database, connection key and schema parts in the generic,
   * own and shared variants. Shared locations also have an HTTP variant that takes a URL.
   */
  public UM_RepositoryLocationDB addRepositoryLocationDB(UM_Object p, UM_Value name, UM_Server serverid, UM_DatabaseMaxDB dbid, UM_ConnectionKey connectionKey, UM_Value schema)
  throws UM_Exception;

  public UM_RepositoryLocationHTTP addRepositoryLocationHTTP(UM_Object p, UM_Value name, UM_Value url)
  throws UM_Exception;

  public UM_RepositoryLocationDB addRepositoryLocationOwn(UM_Object p, UM_Value name, UM_Server serverid, UM_DatabaseMaxDB dbid, UM_ConnectionKey connectionKey, UM_Value schema)
  throws UM_Exception;

  public UM_RepositoryLocationDB addRepositoryLocationShared(UM_Object p, UM_Value name, UM_Server serverid, UM_DatabaseMaxDB dbid, UM_ConnectionKey connectionKey, UM_Value schema)
  throws UM_Exception;

  public UM_RepositoryLocationHTTP addRepositoryLocationShared(UM_Object p, UM_Value name, UM_Value url)
  throws UM_Exception;

  public void updateConnectionKey(UM_ConnectionKey ck, UM_Value name, UM_Value description)
  throws UM_Exception;

  /**
   * SQL sessions open from either database class. Apart from getSessionSYSDBA and the server-only
   * getSessionDBM, each session method takes a database, a connection key and an attributes
   * object.
   */
  public UM_SessionSQL getSessionSQL(UM_DatabaseMaxDB dbid, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes) 
  throws UM_Exception;

  public UM_SessionSQL getSessionSQL(UM_DatabaseMinDB db, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes) 
  throws UM_Exception;

  /**
   * Each isSessionType predicate takes the same arguments as the matching session getter, so a
   * caller can test a key and its attributes before opening that kind of session.
   */
  public boolean isSessionTypeReplication(UM_DatabaseMaxDB dbobj, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes) 
  throws UM_Exception;

  public boolean isSessionTypeSQL(UM_DatabaseMaxDB dbobj, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes) 
  throws UM_Exception;

  public boolean isSessionTypeSYSDBA(UM_DatabaseMaxDB dbobj, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes) 
  throws UM_Exception;

  public UM_SessionReplication getSessionReplication(UM_DatabaseMaxDB dbid, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes) 
  throws UM_Exception;

  public boolean isSessionTypeDBM(UM_DatabaseMaxDB dbobj, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM attributes) 
  throws UM_Exception;

  public UM_SessionDBM getSessionDBM(UM_DatabaseMaxDB dbobj, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM attributes)
  throws UM_Exception;

  /**
   * A DBM session can also be opened from a server alone, with no database or connection key.
   */
  public UM_SessionDBM getSessionDBM(UM_Server serverobj, UM_SessionAttributesDBM attributes) 
  throws UM_Exception;

  public UM_SessionRepository getSessionRepository(UM_DatabaseMaxDB dbid, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL attributes)
  throws UM_Exception;

  public UM_ConnectionKey getConnectionKeySYSDBA(UM_DatabaseMaxDB dbid) 
  throws UM_Exception;

  public UM_ConnectionKey getConnectionKeyReplication(UM_DatabaseMaxDB dbid) 
  throws UM_Exception;

  /**
   * Takes UM_DatabaseCommon, so a key can be assigned to either database class.
   */
  public void assignConnectionKey(UM_DatabaseCommon dbid, UM_ConnectionKey connectionKey)
  throws UM_Exception;

  public UM_ConnectionKey addTestConnectionKey(UM_Object parent, UM_Value id, UM_Value dbmstype)
  throws UM_Exception; 

  public void refreshLandscapes(UM_Landscapes t)
  throws UM_Exception;

  public void refreshServers(UM_Servers t)
  throws UM_Exception;

  public boolean objectExists(UM_Object p, UM_ValueFilter filter, String name)
  throws UM_Exception;

  public void shareWithUser(UM_Object o, UM_User ug)
  throws UM_Exception;

  public void mountObjects(UM_Object parent, UM_Objects obs, UM_GUID type, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Users getUsersUsingPermission(UM_Permission p)
  throws UM_Exception;

  /**
   * connectUser looks up an existing name, and addUserAndConnect creates the user first. Both
   * return UM_UserConnected, and isUserConnected reports the state without declaring an exception.
   */
  public UM_UserConnected connectUser(UM_Value name)
  throws UM_Exception;

  UM_User getUser(UM_Value name)
  throws UM_Exception;

  UM_Usergroup getUsergroup(UM_Value name)
  throws UM_Exception;

  public UM_Users getUsers()
  throws UM_Exception;

  public UM_Usergroups getUsergroups()
  throws UM_Exception;

  public UM_Users getUsers(UM_Usergroup ug)
  throws UM_Exception;

  public UM_Users getUsers(UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Usergroups getUsergroups(UM_ValueFilter filter)
  throws UM_Exception;

  /**
   * Takes arrays of users or roles and sets them against one role or permission in a single call.
   */
  public void setUsersUsingRole(UM_User[] users, UM_Role role)
  throws UM_Exception;

  public void setUsersUsingPermission(UM_User[] users, UM_Permission permission) 
  throws UM_Exception;

  public void setRolesUsingPermission(UM_Role[] roles, UM_Permission permission) 
  throws UM_Exception;

  public int deleteUser(UM_Value name) 
  throws UM_Exception;

  public int deleteUsergroup(UM_Value name) 
  throws UM_Exception;

  public int deleteUsers()
  throws UM_Exception;

  public int deleteUsers(UM_ValueFilter filter) 
  throws UM_Exception;

  public int deleteUsergroups(UM_ValueFilter filter) 
  throws UM_Exception;

  public void refreshUsers(UM_Users t)
  throws UM_Exception;

  public void refreshUsergroups(UM_Usergroups t)
  throws UM_Exception;

  public boolean hasUserRole(UM_User user, UM_Role role) 
  throws UM_Exception;

  public UM_Role addRole(UM_Value name, UM_Value description)
  throws UM_Exception;

  public int deleteRole(UM_Value name) 
  throws UM_Exception;

  public int deleteRoles(UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Roles getRoles()
  throws UM_Exception;

  public UM_Roles getRoles(UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Roles getUserRoles(UM_User u)
  throws UM_Exception;

  public UM_Roles getUsergroupRoles(UM_Usergroup ug)
  throws UM_Exception;

  public void refreshRoles(UM_Roles t)
  throws UM_Exception;

  public boolean connectedUserHasPermission(UM_Permission permission)
  throws UM_Exception;

  public boolean hasUserPermission(UM_User u, UM_Permission permission)
  throws UM_Exception;

  public UM_Permission addPermission(UM_Value name, UM_Value description)
  throws UM_Exception;              

  public void addPermissionToUser(UM_User obj1, UM_Permission obj2)
  throws UM_Exception;

  public void addPermissionToUsergroup(UM_Usergroup obj1, UM_Permission obj2)
  throws UM_Exception;

  public void addRoleToUser(UM_User obj1, UM_Role obj2)
  throws UM_Exception;

  public void addRoleToUsergroup(UM_Usergroup obj1, UM_Role obj2)
  throws UM_Exception;

  public void addPermissionToRole(UM_Role obj1, UM_Permission obj2)
  throws UM_Exception;

  public int deletePermission(UM_Value name)
  throws UM_Exception;

  public void deletePermissionFromUser(UM_User obj1, UM_Permission obj2)
  throws UM_Exception;

  public void deletePermissionFromUsergroup(UM_Usergroup obj1, UM_Permission obj2)
  throws UM_Exception;

  public void deleteRoleFromUser(UM_User obj1, UM_Role obj2)
  throws UM_Exception;

  public void deleteRoleFromUsergroup(UM_Usergroup obj1, UM_Role obj2)
  throws UM_Exception;

  public void deletePermissionFromRole(UM_Role obj1, UM_Permission obj2)
  throws UM_Exception;

  public int deletePermissions(UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Permissions getPermissions()
  throws UM_Exception;

  public UM_Permissions getPermissions(UM_ValueFilter filter)
  throws UM_Exception;

  public UM_Permissions getRolePermissions(UM_Role ro)
  throws UM_Exception;

  UM_Users getUsersUsingRole(UM_Role ro)
  throws UM_Exception;

  UM_Usergroups getUsergroupsUsingRole(UM_Role ro)
  throws UM_Exception;

  UM_Usergroups getUsergroupsUsingPermission(UM_Permission p)
  throws UM_Exception;

  UM_Roles getRolesUsingPermission(UM_Permission p)
  throws UM_Exception;

  public void refreshPermissions(UM_Permissions t)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocations(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocationsDB(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocationsHTTP(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocationsOwn(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocationsShared(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocationsSharedDB(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public UM_RepositoryLocations getRepositoryLocationsSharedHTTP(UM_Object parent, UM_ValueFilter filter)
  throws UM_Exception;

  public int deleteRepositoryLocationsOwn(UM_Object obj)
  throws UM_Exception;

  public int deleteRepositoryLocationsShared(UM_Object obj)
  throws UM_Exception;

  public int deleteRepositoryLocationsDBAndHTTP(UM_Object obj)
  throws UM_Exception;

  public int deleteRepositoryLocations(UM_Object obj, UM_GUID objectid, UM_ValueFilter filter)
  throws UM_Exception;

  public void refreshRepositoryLocations(UM_RepositoryLocations t)
  throws UM_Exception;

  /**
   * putConnection and disconnectConnection both take a UM_Session and declare no exception, so
   * callers can use them without handling UM_Exception.
   */
  void putConnection(UM_Session p);

  void disconnectConnection(UM_Session p);

  UM_Permissions getUserPermissions(UM_User obj)
  throws UM_Exception;

  UM_Permissions getUsergroupPermissions(UM_Usergroup ugrp)
  throws UM_Exception;

  UM_Permissions getUserAllPermissions(UM_User obj)
  throws UM_Exception;

  UM_Permissions getUsergroupAllPermissions(UM_Usergroup ugrp)
  throws UM_Exception;

  UM_User addUser(UM_Value name) 
  throws UM_Exception;

  UM_Usergroup addUsergroup(UM_Value name)
  throws UM_Exception;

  void addUser(UM_Usergroup ug, UM_User user)
  throws UM_Exception;

  UM_UserConnected addUserAndConnect(UM_Value name)
  throws UM_Exception;

  boolean isUserConnected();

  boolean existsZombies()
  throws UM_Exception;

  UM_Repository getDefaultRepository()
  throws UM_Exception;

  public String getConnectionKeyName(UM_ConnectionKey p)
  throws UM_Exception;

  public String getConnectionKeyUserName(UM_ConnectionKey p)
  throws UM_Exception;

  /**
   * The second overload narrows the close to one connection key on the database.
   */
  public void closeConnections(UM_DatabaseCommon p)
  throws UM_Exception;

  public void closeConnections(UM_DatabaseCommon p, UM_ConnectionKey ck)
  throws UM_Exception;

  /**
   * setNiParameter is per server. setSapNiCSNConnectParameter takes two Strings, no server, and
   * declares no exception. getNewSapNiRouterString returns a String per server.
   */
  public void setNiParameter(UM_Server p, String name, String value)
  throws UM_Exception;

  public void setSapNiCSNConnectParameter(String sapnicsnConnect, String routerString);

  public String getNewSapNiRouterString(UM_Server server)
  throws UM_Exception;

}
