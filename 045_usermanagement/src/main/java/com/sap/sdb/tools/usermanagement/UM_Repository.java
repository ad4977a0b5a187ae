/*
 * Represents a repository node that creates, links, lists and deletes repository locations through
 * the IUM_Storage returned by getStorage(). Every public method logs a trace and then hands the
 * work to storage, passing this repository as the parent. The class has no fields of its own, so
 * it keeps no location state. Strings are wrapped in UM_Value before they reach storage. Own and
 * shared links are marked with their own type ids, while the plain link, list and delete methods
 * work on DB and HTTP locations.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Repository extends UM_Object {

    /**
     * constructor
     * 
     * @param storage
     * @param ownerId
     * @param parentId
     * @param repositoryId
     * @param repositoryName
     * @param repositoryType
     * @param isLink
     * @throws UM_Exception
     */
    public UM_Repository(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId,
            UM_GUID repositoryId, UM_Value repositoryName, UM_GUID repositoryType,
            boolean isLink) throws UM_Exception {
        // UM_Object takes the type id before the name, the reverse of this constructor's parameter
        // order, so the two must not be swapped here.
        super(storage, ownerId, parentId, repositoryId, repositoryType, repositoryName, isLink);
        m_Logger.trace();
    }

    /**
     * Builds a repository from storage and a parent id only, leaving the remaining state to the
     * UM_Object constructor.
     */
    UM_Repository(IUM_Storage storage, UM_GUID parentId) throws UM_Exception {
        super(storage, parentId);
        m_Logger.trace();
    }

    UM_Repository(IUM_Storage storage) throws UM_Exception {
        super(storage);
        m_Logger.trace();
    }

    /**
     * Links an existing location under linkName without a type id, unlike the Own and Shared link
     * methods, which pass one to addObjectLink.
     */
    public void addLinkRepositoryLocation(UM_RepositoryLocation repositoryLocation, String linkName)
            throws UM_Exception {
        m_Logger.trace();
        super.getStorage().addObjectLink(this, repositoryLocation, new UM_Value(linkName));
    }

    /**
     * Storage creates the DB location under this repository and returns it; name and schema are
     * wrapped as UM_Value, and the other arguments go through as given.
     */
    public UM_RepositoryLocationDB addRepositoryLocationDB(String name, UM_Server server,
            UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, String schema)
            throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addRepositoryLocationDB(this, new UM_Value(name), server,
                database, connectionKey, new UM_Value(schema));
    }

    public void addLinkRepositoryLocationDB(UM_RepositoryLocationDB repositoryLocation,
            String linkName) throws UM_Exception {
        m_Logger.trace();
        super.getStorage().addObjectLink(this, repositoryLocation, new UM_Value(linkName));
    }

    public UM_RepositoryLocationHTTP addRepositoryLocationHTTP(String name, String url)
            throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addRepositoryLocationHTTP(this, new UM_Value(name),
                new UM_Value(url));
    }

    public void addLinkRepositoryLocationHTTP(UM_RepositoryLocationHTTP repositoryLocation,
            String linkName) throws UM_Exception {
        m_Logger.trace();
        super.getStorage().addObjectLink(this, repositoryLocation, new UM_Value(linkName));
    }

    /**
     * Takes the same arguments as addRepositoryLocationDB, but storage is asked for an own
     * location of this repository.
     */
    public UM_RepositoryLocationDB addRepositoryLocationOwn(String name, UM_Server server,
            UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, String schema)
            throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addRepositoryLocationOwn(this, new UM_Value(name), server,
                database, connectionKey, new UM_Value(schema));
    }

    public void addLinkRepositoryLocationOwn(UM_RepositoryLocationDB repositoryLocation,
            String linkName) throws UM_Exception {
        m_Logger.trace();
        // The OWN type id marks the link as an own location rather than a plain link.
        super.getStorage().addObjectLink(this, repositoryLocation,
                UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, new UM_Value(linkName));
    }

    public UM_RepositoryLocationDB addRepositoryLocationShared(String name, UM_Server server,
            UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, String schema)
            throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addRepositoryLocationShared(this, new UM_Value(name), server,
                database, connectionKey, new UM_Value(schema));
    }

    /**
     * This overload is chosen by the argument list: a URL in place of server, database, key and
     * schema creates a shared HTTP location.
     */
    public UM_RepositoryLocationHTTP addRepositoryLocationShared(String name, String url)
            throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addRepositoryLocationShared(this, new UM_Value(name),
                new UM_Value(url));
    }

    public void addLinkRepositoryLocationShared(UM_RepositoryLocation repositoryLocation,
            String linkName) throws UM_Exception {
        m_Logger.trace();
        // Any location that is not a UM_RepositoryLocationDB, including a null argument, is linked
        // with the SHARED_HTTP type id; for example, an HTTP location gets SHARED_HTTP and a DB
        // one gets SHARED_DB.
        if (repositoryLocation instanceof UM_RepositoryLocationDB) {
            super.getStorage().addObjectLink(this, repositoryLocation,
                    UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, new UM_Value(linkName));
        } else {
            super.getStorage().addObjectLink(this, repositoryLocation,
                    UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP,
                    new UM_Value(linkName));

        }
    }

    public UM_RepositoryLocations getRepositoryLocations() throws UM_Exception {
        m_Logger.trace();
        // A null filter is passed here; the String overload below wraps its argument in a
        // UM_ValueFilter instead.
        return super.getStorage().getRepositoryLocations(this, null);
    }

    public UM_RepositoryLocations getRepositoryLocations(String filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocations(this, new UM_ValueFilter(filter));
    }

    public UM_RepositoryLocations getRepositoryLocationsDB() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationsDB(this, null);
    }

    public UM_RepositoryLocations getRepositoryLocationsHTTP() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationsHTTP(this, null);
    }

    public UM_RepositoryLocations getRepositoryLocationsOwn() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationsOwn(this, null);
    }

    public UM_RepositoryLocations getRepositoryLocationsShared() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationsShared(this, null);
    }

    public UM_RepositoryLocations getRepositoryLocationsSharedDB() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationsSharedDB(this, null);
    }

    public UM_RepositoryLocations getRepositoryLocationsSharedHTTP() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationsSharedHTTP(this, null);
    }

    /**
     * Returns the count that storage reports for the own locations it removed.
     */
    public int deleteRepositoryLocationsOwn() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteRepositoryLocationsOwn(this);
    }

    public int deleteRepositoryLocationsShared() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteRepositoryLocationsShared(this);
    }

    /**
     * Deletes by the DB type id and by the HTTP type id in two storage calls and adds their
     * counts, so 2 DB and 1 HTTP location give 3; own and shared locations have their own delete
     * methods.
     */
    public int deleteRepositoryLocations() throws UM_Exception {
        m_Logger.trace();
        int delCount = 0;

        delCount += super.getStorage().deleteRepositoryLocations(this,
                UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, null);
        delCount += super.getStorage().deleteRepositoryLocations(this,
                UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, null);

        return delCount;
    }

    /**
     * Makes the same two deletions as above, with the caller's filter applied to both; a null
     * filter passes the same null as the no-argument version.
     */
    public int deleteRepositoryLocations(UM_ValueFilter filter) throws UM_Exception {
        m_Logger.trace();
        int delCount = 0;

        delCount += super.getStorage().deleteRepositoryLocations(this,
                UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, filter);
        delCount += super.getStorage().deleteRepositoryLocations(this,
                UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, filter);

        return delCount;
    }

}
