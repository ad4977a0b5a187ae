/*
 * A repository of the "My Repository" type, whose location settings are all read and written
 * through the storage it belongs to. The full constructor fixes the value to the default name and
 * the type to the one looked up under "UM_REPOSITORY_MY". The two shorter constructors hand their
 * arguments straight to UM_Repository. Each setter wraps the table prefix String in a UM_Value
 * before passing this repository, the location and the prefix to storage. The getters ask storage
 * for the location it holds for this repository.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryMy
        extends UM_Repository
{
    /**
     * Same text as the default name that UM_RepositoryType returns, but the constructors below do
     * not read it.
     */
    final static String DEF_NAME = "My Repository";

    UM_RepositoryMy(UM_Storage storage,
                  UM_GUID ownerId,
                  UM_GUID parentId,
                  UM_GUID objectId)
            throws UM_Exception
    {
        // Name and type come from UM_RepositoryType, so callers cannot choose them.
        super(storage, ownerId, parentId, objectId,
              new UM_Value(UM_RepositoryType.MY_REPOSITORY_NAME()),
              UM_RepositoryType.MY_REPOSITORY());

        UM_Log.getLogger().trace();
    }

    UM_RepositoryMy(UM_Storage storage,
                    UM_GUID parentId)
            throws UM_Exception
    {
        super(storage, parentId);

        UM_Log.getLogger().trace();
    }

    UM_RepositoryMy(UM_Storage storage)
            throws UM_Exception
    {
        super(storage);

        UM_Log.getLogger().trace();
    }

    public void setRepositoryLocationOwn(UM_RepositoryLocationDB repositoryLocation,
                                         String               tablePrefix)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // The own location has to be a UM_RepositoryLocationDB, while the shared one below accepts
        // any UM_RepositoryLocation.
        super.getStorage().setRepositoryLocationOwn(this, repositoryLocation, new UM_Value(tablePrefix));
    }

    public UM_RepositoryLocationDB getRepositoryLocationOwn()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().getRepositoryLocationOwn(this);
    }

    public void setRepositoryLocationShared(UM_RepositoryLocation repositoryLocation,
                                            String                 tablePrefix)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        super.getStorage().setRepositoryLocationShared(this, repositoryLocation, new UM_Value(tablePrefix));
    }

    public UM_RepositoryLocation getRepositoryLocationShared()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return super.getStorage().getRepositoryLocationShared(this);
    }
}
