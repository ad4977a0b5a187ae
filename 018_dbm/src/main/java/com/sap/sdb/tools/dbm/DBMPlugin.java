package com.sap.sdb.tools.dbm;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.DM_Factory;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.debug.Debug;
import com.sap.sdb.tools.dbm.preferences.AutoConnectPreferences;
import com.sap.sdb.tools.dbm.preferences.CommonPreferences;
import com.sap.sdb.tools.dbm.preferences.ConsolePreferences;
import com.sap.sdb.tools.dbm.preferences.DatabaseStateDecoratorPreferences;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Server;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class and the main API to the DM (DatabaseManagement) plug-in.
 */
public class DBMPlugin extends Plugin {
	/**
	 * The Plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.sap.sdb.tools.dbm";
	
	//
	// static members
	//
	private static DBMPlugin plugin;
	/**
	 * Preference objects are static and created on first request. stop() never clears them, so the
	 * same instances outlive a plug-in restart.
	 */
	private static CommonPreferences commonPreferences;
	private static AutoConnectPreferences autoConnectPreferences;
	private static ConsolePreferences consolePreferences;
	private static DatabaseStateDecoratorPreferences databaseStateDecoratorPreferences;

	/**
	 * Returns the shared instance.
	 * @return The DBMPlugin instance.
	 */
	public static DBMPlugin getDefault() {
		// Null before the framework constructs the plug-in and again after stop().
		return plugin;
	}
	
	//
	// private members
	//
	private static IDM_DatabaseManagement dmManagement =  null;
	
	/**
	 * Constructor.
	 */
	public DBMPlugin() {
		// The framework creates the plug-in once, so getDefault() returns this instance until
		// stop().
		plugin = this;
	}
	
    // 
	// overwritten Plugin methods
	//

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
		// The management instance is closed and cleared so that a later getDMManagement() builds a
		// new one rather than returning a closed one.
		if (dmManagement != null) {
            dmManagement.close();
            dmManagement = null;
        }
        super.stop(context);
		// Cleared only after super.stop(), so getDefault() still works while the base class shuts
		// down.
		plugin = null;
    }
    
	//
	// public API
	//

    /**
     * Returns the DatabaseManagement instance.
     * @return The DatabaseManagement instance.
     */
    public static IDM_DatabaseManagement getDMManagement() {
        // Created on first use from the core user's user management and the core logging. Every
        // static helper below goes through here, so the first of them triggers the creation.
        if (dmManagement == null) {
            dmManagement = DM_Factory.getDatabaseManagement(
            		CorePlugin.getCoreUser().getUserManagement(),
                    CorePlugin.getDefault().getSdbLogging());
        }
        return dmManagement;
    }

    /**
     * Check if a server instance exists.
     * @param umServer The UM_Server instance.
     * @return <code>true</code> server instance exists, <code>false</code> otherwise.
     */
    public static boolean existsDMServer(UM_Server umServer) {
    	return getDMManagement().existsServer(umServer);
    }
    
    /**
     * Returns the server instance.
     * @param umServer UM_Server instance
     * @return IDM_Server instance or <code>null</code>.
     */
    public static IDM_Server getDMServer(UM_Server umServer) {
        // Both exception types are swallowed, so null means either "no server" or "lookup failed".
        // Use getDMServerWithException to tell the two apart.
        IDM_Server dmServer = null;
        try {
            dmServer = getDMServerWithException(umServer);
        } catch (DM_Exception ex) {
        } catch (UM_Exception ex) {
        }
        return dmServer;
    }
    
    /**
     * Returns the server instance.
     * @param umServer UM_Server instance
     * @return IDM_Server instance 
     * @throws UM_Exception 
     * @throws DM_Exception 
     */
    public static IDM_Server getDMServerWithException(UM_Server umServer) throws UM_Exception, DM_Exception {
        return getDMManagement().getServer(umServer);
    }

    /**
     * Check if a database instance exists for the UM_DatabaseMaxDB.
     * @param umDatabase UM_Database instance.
     * @return <code>true</code> database instance exists, <code>false</code> otherwise.
     */
    public static boolean existsDMDatabase(UM_DatabaseMaxDB umDatabase) {
    	return getDMManagement().existsDatabase(umDatabase);
    }

    /**
     * Check if a database instance exists for the UM_Database.
     * @param umDatabase UM_Database instance.
     * @return <code>true</code> database instance exists, <code>false</code> otherwise.
     */
    public static boolean existsDMDatabase(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectioneKey) {
    	return getDMManagement().existsDatabase(umDatabase, umConnectioneKey);
    }
    
    /**
     * Returns the database instance or <code>null</code> for the UM_Database.
     * @param umDatabase UM_Database instance
     * @return IDM_Database instance or <code>null</code>.
     */
    public static IDM_Database getDMDatabase(UM_DatabaseMaxDB umDatabase) {
        // Null covers both "not found" and any DM or UM failure. The cause is not logged.
        IDM_Database dmDatabase = null;
        try {
            dmDatabase = getDMDatabaseWithException(umDatabase);
        } catch (DM_Exception ex) {
        } catch (UM_Exception ex) {
        }
        return dmDatabase;
    }
    
    /**
     * Returns the database instance for the UM_Database.
     * @param umDatabase UM_Database instance
     * @return IDM_Database instance 
     * @throws UM_Exception 
     * @throws DM_Exception 
     */
    public static IDM_Database getDMDatabaseWithException(UM_DatabaseMaxDB umDatabase) throws UM_Exception, DM_Exception {
        return getDMManagement().getDatabase(umDatabase);
    }
    
    /**
     * Returns the database instance or <code>null</code> for the UM_Database and the UM_ConnectionKey.
     * @param umDatabase UM_Database instance
     * @return IDM_Database instance or <code>null</code>.
     */
    public static IDM_Database getDMDatabase(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectioneKey) {
    	// Same null-on-failure contract as the single-argument variant, but the lookup is scoped
    	// to the given connection key.
    	IDM_Database dmDatabase = null;
    	try {
    		dmDatabase = getDMDatabaseWithException(umDatabase, umConnectioneKey);
    	} catch (DM_Exception ex) {
    	} catch (UM_Exception ex) {
    	}
    	return dmDatabase;
    }
    
    /**
     * Returns the database instance for the UM_Database and the UM_ConnectionKey.
     * @param umDatabase UM_Database instance
     * @return IDM_Database instance 
     * @throws UM_Exception 
     * @throws DM_Exception 
     */
    public static IDM_Database getDMDatabaseWithException(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectioneKey) throws UM_Exception, DM_Exception {
    	return getDMManagement().getDatabase(umDatabase, umConnectioneKey);
    }
    
    /**
     * Release the database instance (internal).
     * @param dmDatabase IDM_Database instance
     */
    public static void releaseDMDatabase(IDM_Database dmDatabase) {
    	// Delegates to the management instance. Calling this may create that instance if it does
    	// not exist yet.
    	getDMManagement().releaseDatabase(dmDatabase);
    }
    
    /**
     * Release the database instance (internal).
     * @param umDatabaseMaxDB UM_DatabaseMaxDB instance 
     */
    public static void releaseDMDatabase(UM_DatabaseMaxDB umDatabaseMaxDB) {
    	getDMManagement().releaseDatabase(umDatabaseMaxDB);
    }

    /**
     * Release the database instance (internal).
     * @param umDatabaseMaxDB UM_DatabaseMaxDB instance 
     * @param umConnectionKey UM_ConnectionKey instance
     */
    public static void releaseDMDatabase(UM_DatabaseMaxDB umDatabaseMaxDB, UM_ConnectionKey umConnectionKey) {
    	getDMManagement().releaseDatabase(umDatabaseMaxDB, umConnectionKey);
    }

    /**
     * Returns a DBM UM_ConnectionKey for a database.
     * First the assigned database keys are returned, then the not assigned keys are checked.
     * @param umDatabase UM_DatabaseMaxDB instance.
     * @return The UM_ConnectionKey for the database session or <code>null</code> if no connection key exists.
     */
	public static UM_ConnectionKey getUMConnectionKey(UM_DatabaseMaxDB umDatabase) {
		// Assigned keys are searched first, then not-assigned ones. A UM_Exception gives null, the
		// same result as finding no key.
		try {
			return getUMConnectionKeyWithException(umDatabase, false);
		} catch (UM_Exception ex) {
			return null;
		}
	}
	
	/**
     * Returns a DBM UM_ConnectionKey for a database.
	 * @param umDatabase UM_DatabaseMaxDB instance
     * @param onlyAssigned If <code>true</code> only UM_ConnectionKeys that are assigned
     * to the database are returned, otherwise not assigned UM_ConnectionKeys that are 
     * allowed to connect are also returned.
	 * @return The UM_ConnectionKey for the UM_Database.
	 */
	public static UM_ConnectionKey getUMConnectionKey(UM_DatabaseMaxDB umDatabase, boolean onlyAssigned) {
		// Null means either that no DBM key was found or that the user management threw.
		try {
			return getUMConnectionKeyWithException(umDatabase, onlyAssigned);
		} catch (UM_Exception ex) {
			return null;
		}
	}
	
	/**
	 * Returns a DBM UM_ConnectionKey for a database.
	 * @param umDatabase UM_DatabaseMaxDB instance
	 * @return The UM_ConnectionKey for the UM_Database.
     * @throws UM_Exception 
	 */
	public static UM_ConnectionKey getUMConnectionKeyWithException(UM_DatabaseMaxDB umDatabase) throws UM_Exception {
		return getUMConnectionKeyWithException(umDatabase, false);
	}
	
    /**
     * Returns a DBM UM_ConnectionKey for a database.
	 * @param umDatabase UM_DatabaseMaxDB instance
     * @param onlyAssigned If <code>true</code> only UM_ConnectionKeys that are assigned
     * to the database are returned, otherwise not assigned UM_ConnectionKeys that are 
     * allowed to connect are also returned.
	 * @return The UM_ConnectionKey for the UM_Database.
     * @throws UM_Exception 
	 */
	public static UM_ConnectionKey getUMConnectionKeyWithException(UM_DatabaseMaxDB umDatabase, boolean onlyAssigned) throws UM_Exception {
		// first get the assigned UM_ConnectionKeys
    	UM_ConnectionKeys umConnectionKeys  = umDatabase.getConnectionKeysAssigned();
    	// Assigned keys take priority. Only keys with a DBM session type are accepted here; a
    	// SYSDBA-only key is not selected, even though checkUMConnectionKey accepts it.
    	UM_ConnectionKey umConnectionKey = selectUMConnectionKey(umConnectionKeys, umDatabase);
    	if (umConnectionKey != null) {
			return umConnectionKey;
		}
    	
    	// try not assigned connection keys
		if (!onlyAssigned) {
			// Fallback to keys not assigned to the database. This step is skipped when
			// onlyAssigned is true.
			umConnectionKeys = umDatabase.getConnectionKeysNotAssigned();
			umConnectionKey = selectUMConnectionKey(umConnectionKeys, umDatabase);
			if (umConnectionKey != null) {
				return umConnectionKey;
			}
		}
		
		if (Debug.DEBUG) Debug.debug("DBMPlugin.getUMConnectionKey(): no connection key found for database "+umDatabase.getName());

		// Finding no key is not an error. The result is null, not an exception.
		return null;
	}
	
	/**
	 * Check if the UM_ConnectionKey is a SYSDBA or a DBM connection for the database.
	 * @param umDatabase UM_DatabaseMaxDB instance
	 * @param umConnectionKey UM_ConnectionKey instance
	 * @return <code>true</code> if SYSDBA or DBM connection, <code>false</code> otherwise.
	 */
	public static boolean checkUMConnectionKey(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectionKey) {
		try {
			return checkUMConnectionKeyWithException(umDatabase, umConnectionKey);
		} catch (UM_Exception ex) {
			return false;
		}
	}
	
	/**
	 * Check if the UM_ConnectionKey is a SYSDBA or a DBM connection for the database.
	 * @param umDatabase UM_DatabaseMaxDB instance
	 * @param umConnectionKey UM_ConnectionKey instance
	 * @return <code>true</code> if SYSDBA or DBM connection, <code>false</code> otherwise.
	 * @throws UM_Exception 
	 */
	public static boolean checkUMConnectionKeyWithException(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectionKey) throws UM_Exception {
		if (Debug.DEBUG) Debug.debug("DBMPlugin.checkUMConnectionKey() "+umConnectionKey.getName()+" for database "+umDatabase.getName());
		// SYSDBA is tested before DBM. Either one gives true, so the order only changes which
		// debug line is printed.
		if (umDatabase.isSessionTypeSYSDBA(umConnectionKey)) {
			if (Debug.DEBUG) Debug.debug("DBMPlugin.checkUMConnectionKey() found SYSDBA for database "+umDatabase.getName());
			return true;
		} else if (umDatabase.isSessionTypeDBM(umConnectionKey)) {
			if (Debug.DEBUG) Debug.debug("DBMPlugin.checkUMConnectionKey() found DBM for database "+umDatabase.getName());
			return true;
		}
		return false;
	}

	/**
	 * Returns the common preferences.
	 * @return CommonPreferences instance 
	 */
    public static CommonPreferences getCommonPreferences() {
    	// Created on first request and then reused for every later call.
    	if (commonPreferences == null) {
    		commonPreferences = new CommonPreferences();
    	}
    	return commonPreferences;
    }
    
    /**
     * Returns the auto connect preferences.
     * @return AutoConnectPreferences instance
     */
    public static AutoConnectPreferences getAutoConnectPreferences() {
    	if (autoConnectPreferences == null) {
    		autoConnectPreferences = new AutoConnectPreferences();
    	}
    	return autoConnectPreferences;
    }
    
	/**
	 * Get console Preferences
	 * @return Console preferences
	 */
    public static ConsolePreferences getConsolePreferences() {
    	if (consolePreferences == null) {
    		consolePreferences = new ConsolePreferences();
    	}
    	return consolePreferences;
    }
    
	/**
	 * Get database state decorator preferences
	 * @return database state decorator preferences
	 */
	public static DatabaseStateDecoratorPreferences getDatabaseStateDecoratorPreferences() {
		if (databaseStateDecoratorPreferences == null) {
			databaseStateDecoratorPreferences = new DatabaseStateDecoratorPreferences();
    	}
		return databaseStateDecoratorPreferences;		
	}

	/**
	 * Select the first UM_ConnectionKey with a DBM session type for the database.
	 * @param umConnectionKeys UM_ConnectionKeys instance
	 * @param umDatabase UM_DatabaseMaxDB instance
	 * @return UM_ConnectionKey instance or <code>null</code>
	 * @throws UM_Exception 
	 */
	private static UM_ConnectionKey selectUMConnectionKey(UM_ConnectionKeys umConnectionKeys, UM_DatabaseMaxDB umDatabase) throws UM_Exception {
		// Check for DBM connection key
    	UM_Iterator umIterator = umConnectionKeys.iterator();
    	// The first key in iterator order with a DBM session type wins. An empty collection gives
    	// null.
    	while (umIterator.hasNext()) {
    		// The iterator yields untyped elements, so each element is cast.
    		UM_ConnectionKey umConnectionKey = (UM_ConnectionKey)umIterator.next();
    		if (umDatabase.isSessionTypeDBM(umConnectionKey)) {
    			if (Debug.DEBUG) Debug.debug("DBMPlugin.selectUMConnectionKey(): found DBM for database "+umDatabase.getName());
    			return umConnectionKey;
    		}
    	}
    	return null;
	}
}
