/*
 * Keeps a thread-safe list of open database sessions of a single kind, either SQL (JDBC) or DBM,
 * so that a session can be found again by its server, database, login and session attributes and
 * reused. The pool kind is fixed when the pool is built, and every item added must be of that
 * kind. Lookups and removals scan the list with findSession, which delegates the key comparison to
 * UM_SessionPoolItem.isEqual. The bulk removal and closeConnections methods close each matching
 * connection through closeConnection before dropping it from the list. The single-item
 * removeSession and clearSessions only drop entries and leave connections open.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;

public class UM_SessionPool {

    /**
     * TYPE_UNDEFINED: Type of the session (SQL/DBM)
     * is not defined
     */
    static final int TYPE_UNDEFINED = 0;
    
    /**
     * TYPE_SQL: Session is of type SQL (JDBC)
     */
    static final int TYPE_SQL = 1;
    
    /**
     * TYPE_DBM: Session is of type DBM
     */
    static final int TYPE_DBM = 2;

    /**
     * Pool kind (TYPE_SQL or TYPE_DBM), set once in the constructor; every lookup and removal
     * first compares against it.
     */
    private final int m_Type;
    
    /**
     * m_List: The session pool is a list of session pool items.
     */
    private LinkedList<UM_SessionPoolItem>      m_List = new LinkedList<UM_SessionPoolItem>();
    private SdbLogger                           m_Logger;

    /**
     * The type value is not checked here, so a pool built with TYPE_UNDEFINED rejects every item
     * in addSession.
     */
    UM_SessionPool(SdbLogger logger, int sessionPoolType) {
        m_Logger = logger;
        m_Type = sessionPoolType;
    }

    synchronized int getCount() {
        return m_List.size();
    }

    /**
     * Throws on a kind mismatch instead of ignoring it. It does not look for duplicates, so two
     * items with an equal key can both be stored; lookups then always return the one added first.
     */
    synchronized void addSession(UM_SessionPoolItem sessionPoolItem) throws UM_Exception {
        m_Logger.trace();
        if (sessionPoolItem.getType() != m_Type) {
            throw new UM_Exception(UM_Exception.ERR_UM_SESSION_POOL_TYPE_MISMATCH);
        }

        m_List.add(sessionPoolItem);
        m_Logger.debug("Session pool item has been added");
    }    
    
    /**
     * Unlike addSession, a kind mismatch yields null rather than an exception. The pool kind
     * decides whether the SQL or the DBM attributes of the argument form the key. The result is
     * the pooled item, not the argument.
     */
    synchronized UM_SessionPoolItem getSession(UM_SessionPoolItem sessionPoolItem) throws UM_Exception {
        
        m_Logger.trace();
        
        if (sessionPoolItem.getType() != m_Type) {
            return null;
        }

        int found = -1;
        if (m_Type == TYPE_SQL) {
            found = findSession(sessionPoolItem.m_Server, sessionPoolItem.m_Database, sessionPoolItem.m_Login, sessionPoolItem.m_SessionAttributesSQL);
        }
        else {
            found = findSession(sessionPoolItem.m_Server, sessionPoolItem.m_Database, sessionPoolItem.m_Login, sessionPoolItem.m_SessionAttributesDBM);
        }
        if (found > -1) {
            return m_List.get(found);
        }

        return null;
    }            
    
    /**
     * Returns null in a DBM pool without searching, because findSession on DBM items with SQL
     * attributes would throw a type-mismatch exception from isEqual.
     */
    synchronized UM_SessionPoolItem getSession(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        
        m_Logger.trace();
        
        if (m_Type != TYPE_SQL) {
            return null;
        }
            
        int found = findSession(server, database, login, sessionAttributes);
        if (found > -1) {
            return m_List.get(found);
        }

        return null;
    }        
    
    synchronized UM_SessionPoolItem getSession(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesDBM sessionAttributes) throws UM_Exception {
        
        m_Logger.trace();
        
        if (m_Type != TYPE_DBM) {
            return null;
        }
            
        int found = findSession(server, database, login, sessionAttributes);
        if (found > -1) {
            return m_List.get(found);
        }

        return null;
    }            
    
    /**
     * removeSession: removes a session from the session pool.
     * If a session pool item exists with the same server, database, login
     * and session attributes, it will be removed.
     * @param sessionPoolItem
     * @return true, if the session has been removed, false if the session could not be found.
     */
    synchronized boolean removeSession(UM_SessionPoolItem sessionPoolItem) throws UM_Exception {
        
        // Only the first matching entry is removed, and its connection is not closed, so the
        // caller keeps responsibility for it.
        m_Logger.trace();
        
        if (sessionPoolItem.getType() != m_Type) {
            return false;
        }
        
        int found = -1;
        if (m_Type == TYPE_SQL) {
            found = findSession(sessionPoolItem.m_Server, sessionPoolItem.m_Database, sessionPoolItem.m_Login, sessionPoolItem.m_SessionAttributesSQL);
        }
        else {
            found = findSession(sessionPoolItem.m_Server, sessionPoolItem.m_Database, sessionPoolItem.m_Login, sessionPoolItem.m_SessionAttributesDBM);
        }
        if (found > -1) {
            m_List.remove(found);
            return true;
        }
        return false;
    }        

    /**
     * Like the item-based removeSession, this drops only the first match and leaves the connection
     * open.
     */
    synchronized boolean removeSession(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        
        m_Logger.trace();
        
        if (m_Type != TYPE_SQL) {
            return false;
        }
            
        int found = findSession(server, database, login, sessionAttributes);
        if (found > -1) {
            m_List.remove(found);
            return true;
        }

        return false;
    }    
    
    synchronized boolean removeSession(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesDBM sessionAttributes) throws UM_Exception {
        
        m_Logger.trace();
        
        if (m_Type != TYPE_DBM) {
            return false;
        }
            
        int found = findSession(server, database, login, sessionAttributes);
        if (found > -1) {
            m_List.remove(found);
            return true;
        }

        return false;
    }    
    
    /**
     * Not synchronized; it only reads the final pool kind.
     */
    int getType() {
        m_Logger.trace();
        return m_Type;
    }
    
    /**
     * Closes and removes every SQL session of one login whatever its server, database or
     * attributes, and returns how many were removed. If a close fails, the exception stops the
     * loop with that item still listed, while the items already handled stay removed.
     */
    synchronized int removeSessions(UM_GUID loginId) throws UM_Exception {
        
        m_Logger.trace();
        
        int             counter = 0;
        UM_SessionPoolItem item = null;
        
        if (m_Type != TYPE_SQL) {
            return 0;
        }
        
        // Walking from the end keeps the indexes of unvisited items stable after remove(i); with
        // three items where indexes 2 and 0 match, index 2 is removed first and index 0 is still
        // valid afterwards.
        for (int i = m_List.size() -1; i >= 0 ; i--) {
            
            item = m_List.get(i);
            
            // Login is never null for SQL items, because the SQL item constructor rejects a null
            // login.
            if (item.m_Login.equals(loginId)) {
                closeConnection(item);
                m_List.remove(i);
                counter++;
            }
        }
        return counter;
    }

    /**
     * DBM counterpart of removeSessions, but it matches the full key through isEqual rather than
     * the login alone, and it closes every match, not only the first.
     */
    synchronized int removeSessions(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesDBM sessionAttributes) throws UM_Exception {
        
        m_Logger.trace();
        
        int             counter = 0;
        UM_SessionPoolItem item = null;
        
        if (m_Type != TYPE_DBM) {
            return 0;
        }
        
        for (int i = m_List.size() -1; i >= 0 ; i--) {
            
            item = m_List.get(i);
            
            if (item.isEqual(server, database, login, sessionAttributes)) {
                closeConnection(item);
                m_List.remove(i);
                counter++;
            }
        }
        return counter;
    }
    
    /**
     * Empties the list without closing any connection.
     */
    synchronized void clearSessions() {
        m_Logger.trace();
        m_List.clear();
    }
    
    /**
     * Linear scan returning the index of the first item whose key matches, or -1. The pool-kind
     * checks in the callers ensure that each item has the kind that this isEqual overload accepts.
     */
    private int findSession(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {

        m_Logger.trace();

        for (int i = 0 ; i < m_List.size() ; i++) {
            if (m_List.get(i).isEqual(server, database, login, sessionAttributes)) {
                return i;
            }
        }
        return -1;
    }                
    
    private int findSession(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesDBM sessionAttributes) throws UM_Exception {

        m_Logger.trace();

        for (int i = 0 ; i < m_List.size() ; i++) {
            if (m_List.get(i).isEqual(server, database, login, sessionAttributes)) {
                return i;
            }
        }
        return -1;
    }    
    
    /**
     * Works in both pool kinds. The null check is needed because DBM items may have no database
     * GUID.
     */
    synchronized void closeConnections(UM_DatabaseCommon database) throws UM_Exception {

        m_Logger.trace();
        
        UM_SessionPoolItem item = null;
        
        for (int i = m_List.size()-1; i >= 0; i--) {
            item = m_List.get(i);
            if (item.m_Database != null && item.m_Database.equals(database.m_Id)) {
                closeConnection(item);
                m_List.remove(i);
            }
        }

    }
    
    /**
     * Same reverse close-and-remove pass as above, but keyed on the login of the connection key.
     */
    synchronized void closeConnections(UM_ConnectionKey login) throws UM_Exception {

        m_Logger.trace();
        
        UM_SessionPoolItem item = null;
        
        for (int i = m_List.size()-1; i >= 0; i--) {
            item = m_List.get(i);
            if (item.m_Login != null && item.m_Login.equals(login.m_Id)) {
                closeConnection(item);
                m_List.remove(i);
            }
        }

    }    
   
    /**
     * Removes only items that match both the database and the login.
     */
    synchronized void closeConnections(UM_DatabaseCommon database, UM_ConnectionKey login) throws UM_Exception {

        m_Logger.trace();
        
        UM_SessionPoolItem item = null;
        
        for (int i = m_List.size()-1; i >= 0; i--) {
            item = m_List.get(i);
            if (item.m_Database != null && item.m_Database.equals(database.m_Id) && item.m_Login != null && item.m_Login.equals(login.m_Id)) {
                closeConnection(item);
                m_List.remove(i);
            }
        }

    }   
    
    /**
     * Casts the stored connection according to the item's kind, so an item whose object does not
     * fit its kind would fail with ClassCastException. Driver failures are logged and rethrown as
     * UM_Exception with an SQL- or DBM-specific code.
     */
    private void closeConnection(UM_SessionPoolItem item) throws UM_Exception {

        if (item.m_Type == UM_SessionPool.TYPE_SQL) {
            Connection con = (Connection)item.getConnection();
            try {
                if (con != null && con.isClosed() == false) {
                    // Outside auto-commit mode, uncommitted work is rolled back explicitly before
                    // close, so pending changes are discarded rather than left to the driver's
                    // close behaviour.
                    if (!con.getAutoCommit()) {
                        con.rollback();
                    }
                    con.close();
                }
            }
            catch (SQLException e) {
                m_Logger.debug("Disconnect failed",e);
                throw new UM_Exception(UM_Exception.ERR_UM_SQL_DISCONNECT_FAILED, e);
            }
        }
        else {
            DBM con = (DBM)item.getConnection();
            try {
                if (con != null) {
                    con.release();
                }
            }
            catch (RTEException e) {
                m_Logger.debug("Disconnect failed",e);
                throw new UM_Exception(UM_Exception.ERR_UM_DBM_DISCONNECT_FAILED, e);
            }
        }
        
    }
}
