package com.sap.sdb.tools.usermanagement;

/**
 * A typed view over UM_Objects for repository locations. Each getter casts the base list entry, so
 * the list must hold only UM_RepositoryLocation objects or the cast throws.
 */
public class UM_RepositoryLocations
        extends UM_Objects
{
    public UM_RepositoryLocations(UM_Storage storage,
                                  UM_Object parent,
                                  UM_ValueFilter filter)
            throws UM_Exception
    {
        super(storage, parent, filter);
        UM_Log.getLogger().trace();
    }

    /**
     * @return the first UM_RepositoryLocation Object in the list. Returns null, if the list is empty.
     * @throws UM_Exception thrown when errors occurred
     */
    public UM_RepositoryLocation getFirstRepositoryLocation()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return (UM_RepositoryLocation)super.getFirstObject();
    }

    /**
     * @return the last UM_RepositoryLocation Object in the list. Returns null, if the list is empty.
     * @throws UM_Exception thrown when errors occurred
     */
    public UM_RepositoryLocation getLastRepositoryLocation()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return (UM_RepositoryLocation)super.getLastObject();
    }

    /**
     * For using this function it is necessary that the method refresh has been called immediately before.
     *
     * @param index index for accessing the list (start count with 0)
     * @return the UM_RepositoryLocation Object with the given number. Returns null, if the list is empty.
     * @throws UM_Exception thrown when errors occurred
     */
    public UM_RepositoryLocation getRepositoryLocation(int index)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return (UM_RepositoryLocation)super.getObject(index);
    }

    /**
     * Refreshes the list of repository locations.
     *
     * @throws UM_Exception thrown when errors occurred
     */
    public void refresh()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // Storage refills this list itself. The index getter reflects storage state only as of the
        // most recent call here.
        super.getStorage().refreshRepositoryLocations(this);
    }

}
