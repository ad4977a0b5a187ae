package com.sap.sdb.tools.usermanagement;

/**
 * Static accessors for the repository type ids and the default "My Repository" name.
 */
public class UM_RepositoryType {

    private static final String DEFAULT_NAME_MY_REPOSITORY = "My Repository";

    /**
     * Reference to Root Repository
     * 
     * @return The type id of repositories
     * @throws UM_Exception
     */
    public static UM_GUID REPOSITORY() throws UM_Exception {
        return UM_ObjectType.TYPE_ID_UM_REPOSITORY;
    }

    /**
     * Reference to MyRepository Repository
     * 
     * @return The type id of the "My Repository" repository
     * @throws UM_Exception
     */
    public static UM_GUID MY_REPOSITORY() throws UM_Exception {
        return UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY;
    }

    public static String MY_REPOSITORY_NAME() throws UM_Exception {
        return DEFAULT_NAME_MY_REPOSITORY;
    }

}
