package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Storage access where each public method without a Connection parameter takes its own connection
 * from getConnectionUM and commits only after all its steps succeed. Any exception is rethrown
 * through ExceptionHandler, and the connection is handed back in finally. Methods that take a
 * Connection neither commit nor release it; the caller owns both.
 */
public class UM_StorageSecure implements IUM_Storage
{
    /**
     * The id of this user becomes the owner id of every object created here.
     */
    private UM_UserConnected     m_User;
    private SdbLogger            m_Logger;

    /**
     * The two deletes run as separate transactions. If the HTTP delete fails, the DB deletions
     * already committed stay, and no count is returned.
     */
    public int deleteRepositoryLocationsShared(UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        int delCount = deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
        delCount += deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null);
        return delCount;
    }

    /**
     * Same two-step pattern as the shared variant. A count of 3 + 2 returns 5, and a failure in
     * the second step keeps the first step's deletes.
     */
    public int deleteRepositoryLocationsDBAndHTTP(UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        int delCount = deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, null);
        delCount += deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, null);
        return delCount;
    }

    public int deleteRepositoryLocations(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int deleteCount = deleteChilds(con, parent.m_Id, typeId, filter);
            // Commits only when deleteChilds returns without error. On an exception nothing is
            // committed here.
            con.commit();
            return deleteCount;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            // Also reached when getConnectionUM throws, with con still null.
            putConnectionUM(con);
        }
    }

    public void refreshRepositoryLocations(UM_RepositoryLocations repositoryLocations) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // remove every entry from the list
            repositoryLocations.clearList();

            // query the children of the parent
            ResultSet   rs = getFirstChild(con, repositoryLocations.getParent().m_Id, null, repositoryLocations.getFilter());

            // add every DB or HTTP repository location to repositoryLocations
            UM_Object newObject = getNextChild(con, rs);
            while (newObject != null)
            {
                if ((newObject instanceof UM_RepositoryLocationDB) || (newObject instanceof UM_RepositoryLocationHTTP))
                {
                    repositoryLocations.addToList(newObject);
                }
                newObject = getNextChild(con, rs);
            }
            // The commit also runs for read-only work, ending the transaction before the
            // connection is handed back.
            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public boolean objectExists(UM_Object parent, UM_ValueFilter filter, String typeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID typeId = null;
            // A null typeName passes a null typeId on to the check rather than failing the lookup.
            if (typeName != null)
            {
                typeId = getObjectTypeId(con, typeName, false);
            }

            boolean exists = objectExists(con, parent.m_Id, filter, typeId);
            con.commit();
            return exists;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        // Defaults the referential integrity to REFERENTIAL_INTEGRATIY_TYPE_NONE.
        return addObject(parent, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value, int referentialIntegrity) throws UM_Exception
    {
        m_Logger.trace();
        Connection connection = null;
        try
        {
            connection = getConnectionUM();

            UM_GUID objectId = addChild(connection, parent.m_Id, typeId, value, referentialIntegrity);
            // A plain UM_Object is built, whatever the type id, and no type-specific subclass is
            // used.
            UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, typeId, value, false);

            // The object is built before the commit. If the commit throws, the caller gets the
            // exception and never sees the object.
            connection.commit();
            return newObject;
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(connection);
        }
    }

    public UM_Object addObject(UM_Object parent, String typeName, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        return addObject(parent, typeName, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    /**
     * Unlike the UM_GUID overload, createObject gives an instance of the class for this type. Its
     * fields are filled by hand afterwards.
     */
    public UM_Object addObject(UM_Object parent, String typeName, UM_Value value, int referentialIntegrity) throws UM_Exception
    {
        m_Logger.trace();
        Connection connection = null;
        try
        {
            connection = getConnectionUM();

            UM_GUID    typeId   = getObjectTypeId(connection, typeName, false);
            UM_GUID    objectId = addChild(connection, parent.m_Id, typeId, value, referentialIntegrity);
            UM_Object newObject = createObject(connection, typeId);

            newObject.m_OwnerId  = m_User.m_Id;
            // Here the parent id is set through cloneId(), while the UM_GUID overload passes
            // parent.m_Id directly.
            newObject.m_ParentId = parent.m_Id.cloneId();
            newObject.m_Id       = objectId;
            newObject.m_Value    = value;
            newObject.m_IsLink   = false;

            connection.commit();
            return newObject;
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(connection);
        }
    }

    public void refreshObjects(UM_Objects objects) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // remove every entry from the list
            objects.clearList();

            // The type is fixed to TYPE_ID_UM_LANDSCAPE, whatever the list holds, so only
            // landscape children are loaded.
            ResultSet rs = getFirstChild(con, objects.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, objects.getFilter());

            // add every single object to objects
            for (UM_Object newObject = getNextChild(con, rs); newObject != null; newObject = getNextChild(con, rs))
            {
                objects.addToList(newObject);
            }

            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Objects getObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Objects getObjectsByName(UM_Object parent, String typeName, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID typeId = getObjectTypeId(con, typeName, false);
            UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Object getObjectById(UM_GUID id) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Object object = getObjectById(con, id);
            con.commit();
            return object;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public void delete(UM_Object objectToDelete) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            deleteChild(con, objectToDelete.m_Id);
            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent, String typeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID typeId   = getObjectTypeId(con, typeName, false);
            // The name is resolved on the same connection, so a failed lookup deletes nothing.
            int rc = deleteChilds(con, parent.m_Id, typeId, null);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = deleteChilds(con, parent.m_Id, typeId, null);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = deleteChilds(con, parent.m_Id, typeId, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // A null type and a null filter are handed to deleteChilds, so the children are not
            // narrowed by type or value.
            int rc = deleteChilds(con, parent.m_Id, null, null);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Only the first child of the given type is returned. Further matches are ignored, and null
     * comes back when none exists, as getNextChild signals the end with null.
     */
    public UM_Object getProperty(UM_Object parent, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            ResultSet rs = getFirstChild(con, parent.m_Id, typeId, null);
            UM_Object newObject = getNextChild(con, rs);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    private UM_Object getProperty(Connection con, UM_GUID parentId, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parentId, typeId, null);
            UM_Object newObject = getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    private UM_Object getProperty(Connection con, UM_Object parent, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parent.m_Id, typeId, null);
            UM_Object newObject = getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    /**
     * The cast assumes the first child of this type is a UM_DatabaseMaxDB. A ClassCastException is
     * caught below and rethrown through ExceptionHandler. A missing child gives null.
     */
    private UM_DatabaseMaxDB getPropertyDatabase(Connection con, UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
            UM_DatabaseMaxDB newObject = (UM_DatabaseMaxDB)getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    /**
     * Same as getPropertyDatabase, but for the UM_Server child.
     */
    private UM_Server getPropertyServer(Connection con, UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
            UM_Server newObject = (UM_Server)getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    /**
     * The type id lookup and the property read use two separate connections and transactions.
     */
    public UM_Object getProperty(UM_Object parent, String typeName) throws UM_Exception
    {
        m_Logger.trace();
        UM_GUID typeId = getObjectTypeId(typeName);
        return getProperty(parent, typeId);
    }

    public UM_Object setProperty(UM_Object parent, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Object newObject = setProperty(con, parent, typeId, value);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Works on the caller's connection and does not commit, so several writes can share one
     * transaction. The returned object is built from the arguments and the id from storage, not
     * read back, and its owner is the current user.
     */
    public UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        UM_GUID objectId = setProperty(con, parent.m_Id, typeId, value);
        UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, typeId, value, false);
        return newObject;
    }

    /**
     * The type name is resolved on the same connection as the write, so both commit together.
     */
    public UM_Object setProperty(UM_Object parent, String typeName, String value) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Value objectValue = new UM_Value(value);
            UM_GUID objectTypeId = getObjectTypeId(con, typeName, false);
            UM_GUID objectId = setProperty(con, parent.m_Id, objectTypeId, objectValue);
            UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, objectTypeId, objectValue, false);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Object setProperty(UM_Object parent, UM_GUID typeId, String value) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Value objectValue = new UM_Value(value);
            UM_GUID objectId = setProperty(con, parent.m_Id, typeId, objectValue);
            UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, typeId, objectValue, false);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Leaves commit and release to the caller, like the other Connection overloads.
     */
    private UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId, String value) throws UM_Exception
    {
        m_Logger.trace();
        return setProperty(con, parent.m_Id, typeId, value);
    }

    private UM_Object setProperty(Connection con, UM_GUID parentId, UM_GUID typeId, String value) throws UM_Exception
    {
        m_Logger.trace();
        UM_Value objectValue = new UM_Value(value);
        UM_GUID objectId = setProperty(con, parentId, typeId, objectValue);
        UM_Object newObject = new UM_Object(this, m_User.m_Id, parentId, objectId, typeId, objectValue, false);
        return newObject;
    }

    /**
     * Uses the child's own value as the link value.
     */
    public void addObjectLink(UM_Object parentObject, UM_Object childObject) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, childObject.m_Value);
    }

    public void addObjectLink(UM_Object parentObject, UM_Object childObject, int integrityType) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, childObject.m_Value, integrityType);
    }

    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    /**
     * Passes a null typeId. The five-argument overload does the storage work.
     */
    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_Value value, int integrityType) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, null, value, integrityType);
    }

    /**
     * All addObjectLink overloads end here. This is the only one that opens a connection and
     * commits.
     */
    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_GUID typeId, UM_Value value, int integrityType) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            addChildLink(con, parentObject.m_Id, childObject.m_Id, typeId, value, integrityType);
            con.commit();
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public void deleteObjectLink(UM_Object parentObject, UM_Object childObject) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            deleteChildLink(con, parentObject.m_Id, childObject.m_Id);
            con.commit();
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Every matching key's connections are closed before any key is deleted. The closing and the
     * delete use separate calls with the same filter. If closeConnections throws for one key, the
     * method stops there and no key is deleted, though connections of earlier keys stay closed.
     */
    public int deleteConnectionKeys(UM_DatabaseCommon database, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();

        // close the connections of every matching connection key,
        // so the keys can be deleted afterwards
        UM_ConnectionKeys connectionKeys = getConnectionKeys(database, filter);
        // The key list is read and committed in its own transaction before the loop.
        UM_Iterator       iter           = connectionKeys.iterator();
        while (iter.hasNext())
        {
            UM_ConnectionKey conKey = (UM_ConnectionKey)iter.next();
            closeConnections(database, conKey);
        }

        return deleteObjects(database, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, filter);
    }

    public UM_ObjectType addObjectType(UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID objectTypeId = addObjectTypeToStorage(con, objectTypeName, objectTypeDescription);
            UM_ObjectType newObjectType = new UM_ObjectType(this, objectTypeId, objectTypeName, objectTypeDescription, false);
            con.commit();
            return newObjectType;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // search for the first entry in the storage with corresponding filter
            ResultSet rs = getFirstObjectType(con, new UM_ValueFilter(objectTypeName.toString()));
            UM_ObjectType newObjectType = new UM_ObjectType(this);
            // Returns null instead of throwing when no type matches.
            if (getNextObjectType(rs, newObjectType) == false)
            {
                newObjectType = null;
            }
            con.commit();
            return newObjectType;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            UM_ObjectType newObjectType = new UM_ObjectType(this);
            // Returns null when no type has this id.
            if (getObjectTypeById(con, objectTypeId, newObjectType) == false)
            {
                newObjectType = null;
            }
            con.commit();
            return newObjectType;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjectType(UM_Value objectTypeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // The name is turned into a filter, so the returned count is the number of types the
            // filter matched.
            int rc = deleteObjectTypesFromStorage(con, new UM_ValueFilter(objectTypeName.toString()));
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjectTypes(UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = deleteObjectTypesFromStorage(con, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Returns the int result of isObjectTypesInUse, not a boolean. isObjectTypeUsed gives the
     * boolean check.
     */
    public int isInUseObjectType(UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = isObjectTypesInUse(con, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_ObjectTypes getObjectTypes() throws UM_Exception
    {
        m_Logger.trace();
        // Passes a null filter, which is also stored in the returned UM_ObjectTypes.
        return getObjectTypes(null);
    }

    public UM_ObjectTypes getObjectTypes(UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // The filter is kept in the list, so refreshObjectTypes can run the same query again.
            UM_ObjectTypes objectTypes = new UM_ObjectTypes(this, filter);

            ResultSet rs = getFirstObjectType(con, filter);
            // Each pass creates a fresh UM_ObjectType because getNextObjectType fills the instance
            // it is handed. Reusing one instance would put the same object in the list once per
            // row, all showing the last row. The instance made for the final, failing call is
            // dropped.
            for (UM_ObjectType newObjectType = new UM_ObjectType(this); getNextObjectType(rs, newObjectType); newObjectType = new UM_ObjectType(this))
            {
                objectTypes.addToList(newObjectType);
            }

            con.commit();
            return objectTypes;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public void refreshObjectTypes(UM_ObjectTypes objectTypes) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // remove every entry from the list
            objectTypes.clearList();
            // The query reuses the filter stored when the list was created.
            ResultSet rs = getFirstObjectType(con, objectTypes.getFilter());

            // add every single object type to objectTypes
            for (UM_ObjectType newObjectType = new UM_ObjectType(this); getNextObjectType(rs, newObjectType); newObjectType = new UM_ObjectType(this))
            {
                objectTypes.addToList(newObjectType);
            }

            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_GUID getObjectTypeId(String objectTypeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID rc = getObjectTypeId(con, objectTypeName, false);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public boolean isObjectTypeUsed(UM_GUID objectTypeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            boolean rc = isObjectTypeUsedByUser(con, objectTypeId);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }
}
