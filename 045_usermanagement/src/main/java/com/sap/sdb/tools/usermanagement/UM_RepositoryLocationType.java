package com.sap.sdb.tools.usermanagement;

/**
 * Static accessors for the two location type ids. The DB and HTTP location constructors pass these
 * to the base class.
 */
public class UM_RepositoryLocationType {

    /**
     * Reference to DB RepositoryLocation
     * 
     * @return The type id of DB repository locations
     * @throws UM_Exception
     */
    public static UM_GUID DB() throws UM_Exception {
        return UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB;
    }

    /**
     * Reference to HTTP RepositoryLocation
     * 
     * @return The type id of HTTP repository locations
     * @throws UM_Exception
     */
    public static UM_GUID HTTP() throws UM_Exception {
        return UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP;
    }
}
