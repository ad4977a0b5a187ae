/*
 * A server object under a parent. Database creation, lookup and deletion, as well as DBM session
 * access, are all passed to the storage inherited from UM_Object, with this server as the context.
 * The public constructor fixes the type to the id looked up under "UM_SERVER". cloneServer builds
 * a separate UM_Server from this one's ids and value. The String overloads only wrap their
 * argument in UM_Value or UM_ValueFilter and then take the same storage path as the typed ones.
 */
package com.sap.sdb.tools.usermanagement;

//@Description: The Server class represents a single server object


public class UM_Server
        extends UM_Object
{
    public UM_Server(UM_Storage storage,
                     UM_GUID    ownerId,
                     UM_GUID    parentId,
                     UM_GUID    serverId,
                     UM_Value   serverName)
            throws UM_Exception
    {
        // The type id is fetched from UM_Usermanagement on each construction.
        super(storage, ownerId, parentId, serverId, UM_Usermanagement.getObjectTypeId("UM_SERVER"), serverName);
        UM_Log.getLogger().trace();
    }

    UM_Server(UM_Storage storage,
              UM_GUID    parentId)
            throws UM_Exception
    {
        super(storage, parentId);
        UM_Log.getLogger().trace();
    }

    UM_Server(UM_Storage storage)
            throws UM_Exception
    {
        super(storage);
        UM_Log.getLogger().trace();
    }

    /**
     * Synchronized on this server, so the ids and value are read while no other synchronized
     * method of this object runs.
     */
    public synchronized UM_Server cloneServer() throws UM_Exception
    {
        UM_Log.getLogger().trace();
        UM_Server newObject;

        // Each GUID is rebuilt from getBytes and the value from its string, giving new UM_GUID and
        // UM_Value instances for the clone. Owner is read from the inherited field, while parent
        // and id come through getters.
        newObject = new UM_Server(
                super.getStorage(),
                new UM_GUID(this.m_OwnerId.getBytes()),
                new UM_GUID(super.getParentId().getBytes()),
                new UM_GUID(super.getId().getBytes()),
                new UM_Value(super.getValue().toString()));

        return newObject;
    }

    /***** ***** ***** ***** ***** ***** ***** ***** ***** ***** *****
     * U M _ D a t a b a s e   f u n c t i o n s
     ***** ***** ***** ***** ***** ***** ***** ***** ***** ***** *****/
    public UM_Database addDatabase(UM_Value database)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // Storage receives the server's name as a separate UM_Value alongside the server itself
        // and the database value.
        return super.getStorage().addDatabase(this, new UM_Value(this.getName()), database);
    }

    public UM_Database addDatabase(String database)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().addDatabase(this, new UM_Value(this.getName()), new UM_Value(database));
    }

    public UM_Databases getDatabases()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().getDatabases(this);
    }

    public UM_Databases getDatabases(UM_ValueFilter filter)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().getDatabases(this, filter);
    }

    public UM_Databases getDatabases(String filter)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().getDatabases(this, new UM_ValueFilter(filter));
    }

    public int deleteDatabases()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // Deletes child objects of the database type under this server, with no filter, and
        // returns the int that storage reports.
        return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId("UM_DATABASE"));

    }

    public int deleteDatabases(UM_ValueFilter filter)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // Same as above but limited to the entries the value filter selects.
        return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId("UM_DATABASE"),  filter);
    }

    public int deleteDatabases(String filter)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().deleteObjects(this,
                                                UM_Usermanagement.getObjectTypeId("UM_DATABASE"),
                                                new UM_ValueFilter(filter));
    }
    /***** ***** ***** ***** ***** ***** ***** ***** ***** ***** *****
     * E N D   U M _ D a t a b a s e   f u n c t i o n s
     ***** ***** ***** ***** ***** ***** ***** ***** ***** ***** *****/

    public UM_SessionDBM getSessionDBM()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // The second argument is always null in this method.
        return super.getStorage().getSessionDBM(this, null);
    }

}
