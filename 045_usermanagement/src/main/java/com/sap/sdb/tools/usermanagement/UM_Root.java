package com.sap.sdb.tools.usermanagement;

/**
 * A root object is the parent object of all user management objects.
 * @see UM_Object
 */
public class UM_Root extends UM_Object {
    /**
     * Creates a root object.
     * @param storage the storage for the root
     * @throws UM_Exception
     */
    public UM_Root(IUM_Storage storage) throws UM_Exception {
        // The root has no owner, parent or id of its own, so all three use the null GUID; its name
        // is empty and it is never a link.
        super(storage,
              UM_GUID.NULL_GUID,
              UM_GUID.NULL_GUID,
              UM_GUID.NULL_GUID,
              UM_ObjectType.TYPE_ID_UM_ROOT,
              new UM_Value(""),
              false);
        m_Logger.trace();
    }

}
