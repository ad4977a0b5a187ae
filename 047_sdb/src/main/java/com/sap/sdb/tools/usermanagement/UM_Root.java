/*
 * The top-level object. It has null GUIDs for owner, parent and id, and an empty value.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Root
        extends UM_Object
{
    public UM_Root(UM_Storage storage)
            throws UM_Exception
    {
        super(storage,
                UM_GUID.NULL_GUID,
                UM_GUID.NULL_GUID,
                UM_GUID.NULL_GUID,
                UM_Usermanagement.getObjectTypeId("UM_USER"),
                new UM_Value(""));
        
        UM_Log.getLogger().trace();
    }
}
