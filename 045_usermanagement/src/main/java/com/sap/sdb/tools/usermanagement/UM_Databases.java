/*
 * Typed view over a UM_Objects collection selected by a type filter. Each accessor casts the
 * inherited result to UM_DatabaseCommon, and refresh hands the reload to storage.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Databases extends UM_Objects
{
	public UM_Databases(IUM_Storage storage , UM_Object parent, UM_ValueFilter typeFilter) throws UM_Exception
	{
		super( storage ,parent , typeFilter );
		m_Logger.trace();
	}
	public UM_DatabaseCommon getFirstDatabase() throws UM_Exception
	{
		m_Logger.trace();
		// The cast throws ClassCastException if the collection holds an object that is not a
		// UM_DatabaseCommon.
		return (UM_DatabaseCommon) super.getFirstObject();
	}
	public UM_DatabaseCommon getLastDatabase() throws UM_Exception
	{
		m_Logger.trace();
		return (UM_DatabaseCommon) super.getLastObject();
	}
	public UM_DatabaseCommon getDatabase( int index ) throws UM_Exception
	{
		m_Logger.trace();
		return (UM_DatabaseCommon) super.getObject(index);
	}
	@Override
	public void refresh() throws UM_Exception
	{
		// Reloading is done by storage on this collection; the inherited refresh is not called.
		super.getStorage().refreshDatabases(this);
		m_Logger.trace();
	}
}
