/*
 * Holds the lookup key of one pooled session (server, database and login GUIDs plus SQL or DBM
 * session attributes) together with its open connection, stored as a plain Object. One of two
 * constructors fixes the kind as SQL or DBM, and that kind decides which attribute field is used
 * and which isEqual overload may be called. UM_SessionPool matches items through isEqual. toString
 * and the static getKey methods build the same dash-joined text layout, from the item's GUIDs or
 * from domain objects respectively.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;

/**
 * A session pool item holds the server, database and login GUIDs,
 * the session attributes and the connection to the database, so that
 * the session can be reused.
 */
public class UM_SessionPoolItem {
 
    private SdbLogger           m_Logger;
    
    UM_GUID                     m_Server;
    UM_GUID                     m_Database;
    UM_GUID                     m_Login;
    UM_SessionAttributesSQL     m_SessionAttributesSQL;
    UM_SessionAttributesDBM     m_SessionAttributesDBM;
    /**
     * Holds a java.sql.Connection for SQL items or a DBM for DBM items; the pool casts it
     * according to m_Type.
     */
    Object                      m_Connection;
    /**
     * Stays TYPE_UNDEFINED only if no constructor completes, since both constructors assign it
     * last.
     */
    int                         m_Type = UM_SessionPool.TYPE_UNDEFINED;

    /**
     * An SQL item needs a connection, SQL attributes, a database and a login, and throws
     * ERR_UM_CHECK_NULL otherwise; only the server may be null. The GUIDs stored are the results
     * of cloneId, not the caller's objects.
     */
    UM_SessionPoolItem(SdbLogger logger, UM_GUID server, UM_GUID database, UM_GUID login, 
                        UM_SessionAttributesSQL sessionAttributesSQL, Connection connection) throws UM_Exception {

        m_Logger = logger;
        m_Logger.trace();
        
        if (!(connection != null && sessionAttributesSQL != null)) {
            throw new UM_Exception(UM_Exception.ERR_UM_CHECK_NULL);
        }
        if (!(database != null && login != null)) {
            throw new UM_Exception(UM_Exception.ERR_UM_CHECK_NULL);
        }

        m_Server = (server != null ? server.cloneId() : null);
        m_Database = database.cloneId();
        m_Login = login.cloneId();
        m_SessionAttributesSQL = sessionAttributesSQL;
        m_Connection = connection;
        m_Type  = UM_SessionPool.TYPE_SQL;
    }    

    /**
     * A DBM item needs only a connection; server, database, login and attributes may all be null.
     */
    UM_SessionPoolItem(SdbLogger logger, UM_GUID server, UM_GUID database, UM_GUID login, 
                        UM_SessionAttributesDBM sessionAttributesDBM, DBM connection) throws UM_Exception {

        m_Logger = logger;
        m_Logger.trace();
        
        if (connection == null) {
            throw new UM_Exception(UM_Exception.ERR_UM_CHECK_NULL);
        }
        
        m_Server = (server != null ? server.cloneId() : null);
        m_Database =  (database != null ? database.cloneId() : null);
        m_Login = (login != null ? login.cloneId() : null);
        m_SessionAttributesDBM = sessionAttributesDBM;
        m_Connection = connection;
        m_Type  = UM_SessionPool.TYPE_DBM;
    }    
    
    /**
     * Server GUIDs match when both are null or when they are equal. Database and login must be
     * non-null in the item, so a DBM item without them can never be matched. Attributes match when
     * both are null or when their toString texts are equal. Calling this on a DBM item throws.
     */
    boolean isEqual(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception {
        if (m_Type != UM_SessionPool.TYPE_SQL) {
            throw new UM_Exception(UM_Exception.ERR_UM_SESSION_POOL_TYPE_MISMATCH);
        }
        return ((m_Server == null && server == null) || (m_Server != null && m_Server.equals(server))) &&
                m_Database != null && m_Database.equals(database) && 
                m_Login != null && m_Login.equals(login) && 
                ((m_SessionAttributesSQL == null && sessionAttributesSQL == null) || (m_SessionAttributesSQL != null && sessionAttributesSQL != null && m_SessionAttributesSQL.toString().equals(sessionAttributesSQL.toString())));
    }    

    boolean isEqual(UM_GUID server, UM_GUID database, UM_GUID login, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        if (m_Type != UM_SessionPool.TYPE_DBM) {
            throw new UM_Exception(UM_Exception.ERR_UM_SESSION_POOL_TYPE_MISMATCH);
        }
        return ((m_Server == null && server == null) || (m_Server != null && m_Server.equals(server))) &&
                m_Database != null && m_Database.equals(database) && 
                m_Login != null && m_Login.equals(login) && 
                ((m_SessionAttributesDBM == null && sessionAttributesDBM == null) || (m_SessionAttributesDBM != null && sessionAttributesDBM != null && m_SessionAttributesDBM.toString().equals(sessionAttributesDBM.toString())));
    }    
    
    /**
     * Both items must have the same kind, otherwise this throws; it then compares using the
     * argument's attribute field for that kind.
     */
    boolean isEqual(UM_SessionPoolItem item) throws UM_Exception {
        if (m_Type != item.m_Type) {
            throw new UM_Exception(UM_Exception.ERR_UM_SESSION_POOL_TYPE_MISMATCH);
        }
        if (m_Type == UM_SessionPool.TYPE_SQL) {
            return isEqual(item.m_Server,  item.m_Database, item.m_Login, item.m_SessionAttributesSQL);
        }
        return isEqual(item.m_Server,  item.m_Database, item.m_Login, item.m_SessionAttributesDBM);
    }

   /**
    * Joins the non-null parts with "-" and drops missing parts together with their dash; for
    * example, no server, database D and login L give "-D-L".
    */
   @Override
   public String toString() {

        if (m_Type == UM_SessionPool.TYPE_SQL) {
            return (m_Server != null ? m_Server.toString() : "") 
                + (m_Database != null ? "-" + m_Database.toString() : "") 
                + (m_Login != null ? "-" + m_Login.toString() : "") 
                + (m_SessionAttributesSQL != null ? "-" + m_SessionAttributesSQL.toString() : "");

        }
        return (m_Server != null ? m_Server.toString() : "") 
                + (m_Database != null ? "-" + m_Database.toString() : "") 
                + (m_Login != null ? "-" + m_Login.toString() : "") 
                 + (m_SessionAttributesDBM != null ? "-" + m_SessionAttributesDBM.toString() : "");
      
    }

    /**
     * Same layout as toString, built from the m_Id of each domain object, so the text for a given
     * set of GUIDs matches toString of an item holding them.
     */
    public static String getKey(UM_Server server, UM_DatabaseCommon database, UM_ConnectionKey login, UM_SessionAttributesSQL sessionAttributes) {
       return    
               (server != null ? server.m_Id.toString() : "") 
                + (database != null ? "-" + database.m_Id.toString() : "") 
                + (login != null ? "-" + login.m_Id.toString() : "")
                + (sessionAttributes != null ? "-" + sessionAttributes.toString() : "");
    }

    public static String getKey(UM_Server server, UM_DatabaseCommon database, UM_ConnectionKey login, UM_SessionAttributesDBM sessionAttributes) {
       return    
               (server != null ? server.m_Id.toString() : "") 
                + (database != null ? "-" + database.m_Id.toString() : "") 
                + (login != null ? "-" + login.m_Id.toString() : "")
                + (sessionAttributes != null ? "-" + sessionAttributes.toString() : "");
    }
    
    Object getConnection() {
      return m_Connection;
    }
    
    int getType() {
        return m_Type;
    }
}
