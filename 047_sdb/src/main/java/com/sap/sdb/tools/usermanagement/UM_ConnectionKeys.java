package com.sap.sdb.tools.usermanagement;

/**
 * SAP DB connection keys
 */
public class UM_ConnectionKeys extends UM_Objects
{
  /**
   * Creates an instance of the class UM_ConnectionKeys
   *
   * @param storage         UM_Storage
   * @param parent          UM_Object
   * @param filter          UM_ValueFilter
   *
   */
  public UM_ConnectionKeys ( UM_Storage      storage,
                             UM_Object       parent,
                             UM_ValueFilter  filter ) throws UM_Exception
  {
    super(storage, parent, filter);
    UM_Log.getLogger().trace();
  }

  /**
   * Return the first connection key
   *
   * @return UM_ConnectionKey
   */
  public UM_ConnectionKey getFirstConnectionKey() throws UM_Exception
  {
    // Get first connection key in the list
    UM_Log.getLogger().trace();
    // The cast assumes the list holds only connection keys; any other object type throws
    // ClassCastException, and a null result passes through unchanged.
    return ((UM_ConnectionKey)super.getFirstObject());
  }

  /**
   * Return the last connection key
   *
   * @return UM_ConnectionKey
   */
  public UM_ConnectionKey getLastConnectionKey() throws UM_Exception
  {
    // Get last connection key in the list
    UM_Log.getLogger().trace();
    return ((UM_ConnectionKey)super.getLastObject());
  }

  /**
   * Return a connection key from the given position
   *
   * @param index      connection key position
   */
  public UM_ConnectionKey getConnectionKey(int index) throws UM_Exception
  {
    // Get the connection key from the given position of the list
    UM_Log.getLogger().trace();
    return ((UM_ConnectionKey)super.getObject(index));
  }

  /**
   * Return a connection key with the given name
   *
   * @param alias      connection key name
   */
  public UM_ConnectionKey getConnectionKey(String alias) throws UM_Exception
  {
    // Get the connection key with the given name from the list
    UM_Log.getLogger().trace();
    // The lookup by name is done in UM_Objects; this method only narrows the result type.
    return ((UM_ConnectionKey)super.getObject(alias));
  }

  /**
   * Refresh connection key in the list.
   *
   */
  public void refresh () throws UM_Exception
  {
    UM_Log.getLogger().trace();
    // Reloading is done by the storage object, which receives this list itself.
    super.getStorage().refreshConnectionKeys(this);
  }

}
