package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.databasemanagement.internal.DM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseManagement;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Properties;

/**
 * Factory for Database Management objects.<br><br>
 * 
 * All object creation methods are static methods, i.e. there is no need to instantiate this 
 * factory class.
 */
public class DM_Factory 
{
    /**
     * Only static factory methods are used, so instantiation is blocked.
     */
    private DM_Factory() 
    {
    }

    /**
     * Create a database management object.
     * 
     * @param umUserManagement The user management.
     * @return An {@link IDM_DatabaseManagement DM database management} object.
     */
	public static IDM_DatabaseManagement getDatabaseManagement(UM_Usermanagement umUserManagement) 
    {
        // Each call builds a new object; nothing is cached or shared between calls.
        return new DM_DatabaseManagement(umUserManagement);
    }

    /**
     * Create a database management object.<br></br>
     * The passed logger tracks the method calls on Database Management.<br></br> 
     * 
     * @param umUserManagement The user management.
     * @param sdbLogging The logger.
     * @return An {@link IDM_DatabaseManagement DM database management} object.
     */
    public static IDM_DatabaseManagement getDatabaseManagement(UM_Usermanagement umUserManagement, 
    														   SdbLogging sdbLogging) 
    {
        // Same as the one-argument form, but method calls are tracked through the given logger.
        return new DM_DatabaseManagement(umUserManagement, sdbLogging);
    }
    
    /**
     * Create database properties to create a new database.
     * 
     * @return An {@link IDM_CreateDatabaseProperties DM create database properties} object.
     */
    public static IDM_CreateDatabaseProperties getCreateDatabaseProperties()
    {
    	return new DM_CreateDatabaseProperties();
    }

    /**
     * Create database properties from a java properties object to create a new database.
     * 
     * Factory method.
     * 
     * @param properties The java properties.
     * @return An {@link IDM_CreateDatabaseProperties DM create database properties} object.
     */
    public static IDM_CreateDatabaseProperties getCreateDatabaseProperties(Properties properties)
    {
    	// The property values are read from the given object, instead of the defaults used by the
    	// no-argument form.
    	return new DM_CreateDatabaseProperties(properties);
    }
}
