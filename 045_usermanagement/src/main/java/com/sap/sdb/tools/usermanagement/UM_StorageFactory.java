/*
 * Chooses the storage implementation for a storage type and passes the connection settings on
 * unchanged.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class UM_StorageFactory {

    static enum UM_StorageType  {MAXDB, MAXDB_SECURE, MINDB, LDAP};
    
    static final IUM_Storage createStorage(SdbLogger logger, 
                          UM_StorageType storageType, 
                          String umNicsnUser, 
                          String umNicsnPassword,
                          String umNode,
                          String umDatabase,
                          String umUser,
                          String umPassword,
                          int umMaxSessions,
                          String umSQLTraceFile )
                          throws UM_Exception 
    {
        // Only MAXDB_SECURE selects UM_StorageSecure; MAXDB, MINDB and LDAP all fall through to
        // UM_Storage.
        if (storageType == UM_StorageType.MAXDB_SECURE) {
            return new UM_StorageSecure(logger, 
                    umNicsnUser, umNicsnPassword, umNode, umDatabase, umUser, umPassword, umMaxSessions, umSQLTraceFile); 
        }
            
        return new UM_Storage(logger, 
                umNicsnUser, umNicsnPassword, umNode, umDatabase, umUser, umPassword, umMaxSessions, umSQLTraceFile);
    }
}
