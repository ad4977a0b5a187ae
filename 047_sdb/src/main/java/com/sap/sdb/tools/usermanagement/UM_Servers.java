package com.sap.sdb.tools.usermanagement;

//@Description: Servers class manages a list of servers


public class UM_Servers
        extends UM_Objects
{
    /**
     * A typed view over UM_Objects for servers. Each getter casts the base list entry, so the list
     * must hold only UM_Server objects or the cast throws.
     */
    public UM_Servers(UM_Storage       storage,
                      UM_Object        parent,
                      UM_ValueFilter   filter)
            throws UM_Exception
    {
        super(storage, parent, filter);
        UM_Log.getLogger().trace();
    }

    /**
     * @return the first UM_Server Object in the server list. Returns null, if server list is empty.
     * @throws UM_Exception thrown when errors occurred
     */
    public UM_Server getFirstServer()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return (UM_Server)super.getFirstObject();
    }

    /**
     * @return the last UM_Server Object in the server list. Returns null, if server list is empty.
     * @throws UM_Exception thrown when errors occurred
     */
    public UM_Server getLastServer()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return (UM_Server)super.getLastObject();
    }

    /**
     * For using this function it is necessary that the method refresh has been called immediately before.
     *
     * @param index index for accessing the server list (start count with 0)
     * @return the UM_Server Object with the given number. Returns null, if server list is empty.
     * @throws UM_Exception thrown when errors occurred
     */
    public UM_Server getServer(int index)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return (UM_Server)super.getObject(index);
    }

    /**
     * Refreshes the list of servers.
     *
     * @throws UM_Exception thrown when errors occurred
     */
    public void refresh()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // Storage repopulates this list. Index lookups reflect only the state after the latest
        // call here.
        super.getStorage().refreshServers(this);
    }
}
