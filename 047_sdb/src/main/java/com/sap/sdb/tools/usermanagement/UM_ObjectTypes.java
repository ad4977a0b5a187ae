/*
 * An object-type list over UM_Objects built with no parent, whose getters cast the inherited
 * results to UM_ObjectType and whose refresh reloads it through the storage's refreshObjectTypes
 * before tracing.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_ObjectTypes extends UM_Objects {
	
	public UM_ObjectTypes(UM_Storage storage, UM_ValueFilter filter) throws UM_Exception {
		super(storage, null, filter);
		UM_Log.getLogger().trace();	
	}
	
	public UM_ObjectType getFirstObjectType() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return (UM_ObjectType)super.getFirstObject();
	}

	public UM_ObjectType getLastObjectType() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return (UM_ObjectType)super.getLastObject();
	}

	public UM_ObjectType getObjectType(int index) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return (UM_ObjectType)super.getObject(index);
	}
	
	public void refresh() throws UM_Exception
	{
		super.getStorage().refreshObjectTypes(this);
		UM_Log.getLogger().trace();	
	}
	
}
