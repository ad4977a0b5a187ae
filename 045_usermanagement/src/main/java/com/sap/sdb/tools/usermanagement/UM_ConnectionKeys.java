package com.sap.sdb.tools.usermanagement;

/**
 * Collection of connection keys.
 * 
 */
public class UM_ConnectionKeys extends UM_Objects
{
    /**
     * Creates the collection of connection keys below the given parent.
     * 
     * @param storage
     *            helper object.
     * @param parent
     *            object for the collection to be returned.
     * @param filter
     *            filter expression.
     * @throws UM_Exception
     */
    UM_ConnectionKeys(IUM_Storage storage, UM_Object parent, UM_ValueFilter filter) throws UM_Exception
    {
        // The filter is handed to the base collection unchanged and limits which connection keys
        // below the parent are included.
        super(storage, parent, filter);
        m_Logger.trace();
    }

    /**
     * Retrieves the first connection key of the collection.
     * 
     * @return first UM_ConnectionKey object.
     * @throws UM_Exception
     */
    public UM_ConnectionKey getFirstConnectionKey() throws UM_Exception
    {
        m_Logger.trace();
        return (UM_ConnectionKey) super.getFirstObject();
    }

    /**
     * Retrieves the last connection key of the collection.
     * 
     * @return last UM_ConnectionKey object.
     * @throws UM_Exception
     */
    public UM_ConnectionKey getLastConnectionKey() throws UM_Exception
    {
        m_Logger.trace();
        return (UM_ConnectionKey) super.getLastObject();
    }

    /**
     * Retrieves a connection key from the collection at the given index.
     * 
     * @param index
     *            index where the connection key is located.
     * @return UM_ConnectionKey object.
     * @throws UM_Exception
     */
    public UM_ConnectionKey getConnectionKey(int index) throws UM_Exception
    {
        m_Logger.trace();
        return (UM_ConnectionKey) super.getObject(index);
    }

    /**
     * Retrieves a connection key from the collection with the given alias i.e. name.
     * 
     * @param alias
     *            alias name of the connection key
     * @return UM_ConnectionKey object.
     * @throws UM_Exception
     */
    public UM_ConnectionKey getConnectionKey(String alias) throws UM_Exception
    {
        m_Logger.trace();
        // The alias is matched by the base collection's name lookup; no conversion happens here.
        return (UM_ConnectionKey) super.getObject(alias);
    }

    /**
     * Updates the connection keys in the collection from the storage.
     */
    @Override
    public void refresh() throws UM_Exception
    {
        m_Logger.trace();
        // The reload goes through the storage helper with this collection passed in, so the
        // storage fills this instance in place rather than returning a new one.
        super.getStorage().refreshConnectionKeys(this);
    }

}
