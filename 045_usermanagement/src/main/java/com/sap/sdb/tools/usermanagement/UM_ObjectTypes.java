/*
 * A typed view over UM_Objects for object types. It has no parent object and casts each element
 * fetched through the base accessors to UM_ObjectType. It refreshes through the storage's
 * object-type refresh instead of the generic object refresh.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_ObjectTypes extends UM_Objects
{
    public UM_ObjectTypes(IUM_Storage storage, UM_ValueFilter filter) throws UM_Exception
    {
        super(storage, null, filter);
    	m_Logger.trace();
    }

	public UM_ObjectType getFirstObjectType() throws UM_Exception
	{
    	m_Logger.trace();
		return (UM_ObjectType)super.getFirstObject();
	}

	public UM_ObjectType getLastObjectType() throws UM_Exception
	{
    	m_Logger.trace();
		return (UM_ObjectType)super.getLastObject();
	}

	public UM_ObjectType getObjectType(int index) throws UM_Exception
	{
    	m_Logger.trace();
		return (UM_ObjectType)super.getObject(index);
	}

	public void refresh() throws UM_Exception
	{
		super.getStorage().refreshObjectTypes(this);
    	m_Logger.trace();
	}
}
