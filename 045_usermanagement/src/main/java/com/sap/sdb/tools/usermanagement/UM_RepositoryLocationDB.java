/*
 * A DB repository location that keeps its server, database, connection key and schema as lazily
 * loaded fields and opens database sessions from them. Each field starts either from the
 * constructor or as null. A getter returns the field when it is set; otherwise it loads the value
 * from storage and keeps it. Setters store what storage returns, and refresh clears all four
 * fields so the next getter reads storage again. getSessionRepository needs the database and the
 * connection key, and loads them first.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryLocationDB extends UM_RepositoryLocation {

    /**
     * Null means not yet loaded; a null reply from storage is not kept, so the next getter call
     * asks storage again.
     */
    UM_Server m_Server = null;

    UM_DatabaseMaxDB m_Database = null;

    UM_ConnectionKey m_ConnectionKey = null;

    UM_Object m_Schema = null;

    UM_RepositoryLocationDB(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId,
            UM_GUID repositoryLocationId, UM_Value repositoryLocationName, UM_Server server,
            UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Object schema)
            throws UM_Exception {
        // The type is always the DB type id and the object is never a link.
        super(storage, ownerId, parentId, repositoryLocationId, repositoryLocationName,
                UM_RepositoryLocationType.DB(), false);
        m_Logger.trace();

        m_Server = server;
        m_Database = database;
        m_ConnectionKey = connectionKey;
        m_Schema = schema;
    }

    UM_RepositoryLocationDB(IUM_Storage storage, UM_GUID parentId) throws UM_Exception {
        super(storage, parentId);
        m_Logger.trace();
    }

    UM_RepositoryLocationDB(IUM_Storage storage) throws UM_Exception {
        super(storage);
        m_Logger.trace();
    }

    public void setSchema(String newSchema) throws UM_Exception {
        m_Logger.trace();
        // The field keeps what storage returns rather than the argument; the other setters follow
        // the same rule.
        m_Schema = super.getStorage().setRepositoryLocationSchema(this, new UM_Value(newSchema));
    }

    public void setDatabase(UM_DatabaseMaxDB newDatabase) throws UM_Exception {
        m_Logger.trace();
        m_Database = super.getStorage().setRepositoryLocationDatabase(this, newDatabase);
    }

    public void setConnectionKey(UM_ConnectionKey newConnectionKey) throws UM_Exception {
        m_Logger.trace();
        m_ConnectionKey = super.getStorage().setRepositoryLocationConnectionKey(this,
                newConnectionKey);
    }

    public void setServer(UM_Server newServer) throws UM_Exception {
        m_Logger.trace();
        m_Server = super.getStorage().setRepositoryLocationServer(this, newServer);
    }

    public UM_Server getServer() throws UM_Exception {
        m_Logger.trace();
        if (m_Server != null) {
            return m_Server;
        }
        m_Server = super.getStorage().getRepositoryLocationServer(this);
        return m_Server;
    }

    public UM_DatabaseMaxDB getDatabase() throws UM_Exception {
        m_Logger.trace();
        if (m_Database != null) {
            return m_Database;
        }
        m_Database = super.getStorage().getRepositoryLocationDatabase(this);
        return m_Database;
    }

    public UM_ConnectionKey getConnectionKey() throws UM_Exception {
        m_Logger.trace();
        if (m_ConnectionKey != null) {
            return m_ConnectionKey;
        }
        m_ConnectionKey = super.getStorage().getRepositoryLocationConnectionKey(this);
        return m_ConnectionKey;
    }

    public String getSchema() throws UM_Exception {
        m_Logger.trace();
        // The schema is held as a UM_Object and handed out as its string; a null from storage
        // gives null here.
        if (m_Schema != null) {
            return m_Schema.toString();
        }
        m_Schema = super.getStorage().getRepositoryLocationSchema(this);
        return m_Schema == null ? null : m_Schema.toString();
    }

    public UM_SessionRepository getSessionRepository() throws UM_Exception {
        m_Logger.trace();

        UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
        // Default sessions run with autocommit OFF; pass attributes to the other overload for
        // different settings.
        sessionAttributes.setAutocommit("OFF");

        return getSessionRepository(sessionAttributes);
    }

    public UM_SessionRepository getSessionRepository(UM_SessionAttributesSQL sessionAttributes)
            throws UM_Exception {
        m_Logger.trace();
        try {
            // make sure we have database and key to make connection
            getDatabase();
            getConnectionKey();
            if (m_Database == null || m_ConnectionKey == null) {
                m_Logger.debug(
                        "Can not establish db session for repository:" + m_Value.toString());
                throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);

            }
            return super.getStorage().getSessionRepository(m_Database, m_ConnectionKey,
                    sessionAttributes);
        } catch (Exception e) {
            m_Logger.debug("Can not establish db session for repository:" + m_Value.toString(), e);
            throw new UM_Exception(UM_Exception.ERR_UM_CONNECT, e);
        }
    }

    public void putSession(UM_SessionRepository session) throws UM_Exception {
        m_Logger.trace();
        // Hands the session back through its putConnection; the location itself keeps no session.
        session.putConnection();
    }

    @Override
    public void refresh() {
        m_Logger.trace();

        m_Server = null;

        m_Database = null;

        m_ConnectionKey = null;

        m_Schema = null;

    }
}
