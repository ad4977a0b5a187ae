package com.sap.sdb.tools.usermanagement;

/**
 * A container for servers.
 * @see UM_Server
 */
public class UM_Servers extends UM_Objects {
    /**
     * The filter is handed to UM_Objects together with the parent and storage.
     */
    public UM_Servers(IUM_Storage storage, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
        super(storage, parent, filter);
        m_Logger.trace();
    }

    /**
     * Gets the first server of the container.
     * @return the first server of the container
     * @throws UM_Exception
     */
    public UM_Server getFirstServer() throws UM_Exception {
        m_Logger.trace();
        // The cast requires that the container holds only UM_Server objects; any other type raises
        // a ClassCastException.
        return (UM_Server) super.getFirstObject();
    }

    /**
     * Gets the last server of the container.
     * @return the last server of the container
     * @throws UM_Exception
     */
    public UM_Server getLastServer() throws UM_Exception {
        m_Logger.trace();
        return (UM_Server) super.getLastObject();
    }

    /**
     * Gets a server of the container at the specified position.
     * @param index the index position of the server
     * @return the server at the specified position
     * @throws UM_Exception
     */
    public UM_Server getServer(int index) throws UM_Exception {
        m_Logger.trace();
        return (UM_Server) super.getObject(index);
    }

    @Override
    public void refresh() throws UM_Exception {
        m_Logger.trace();
        // Reloading goes through the storage's server-specific refresh instead of the inherited
        // one.
        super.getStorage().refreshServers(this);
    }
 }
