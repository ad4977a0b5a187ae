/*
 * Static lookups of repository type ids and the default repository name.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryType
{
    private final static String DEFAULT_NAME_MY_REPOSITORY = "My Repository";

    public static UM_GUID REPOSITORY()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // The id is fetched from UM_Usermanagement by key string on every call, so an unknown key
        // surfaces as whatever that lookup does.
        return UM_Usermanagement.getObjectTypeId("UM_REPOSITORY");
    }

    public static UM_GUID MY_REPOSITORY()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_MY");
    }

    public static String MY_REPOSITORY_NAME()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // A fixed constant, so no lookup is involved.
        return DEFAULT_NAME_MY_REPOSITORY;
    }

}
