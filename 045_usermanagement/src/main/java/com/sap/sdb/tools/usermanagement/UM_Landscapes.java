/*
 * Holds a filtered list of landscape objects under a parent, and its accessors cast the generic
 * UM_Objects results to UM_Landscape.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Landscapes extends UM_Objects
{
	//public
	public UM_Landscapes(IUM_Storage storage, UM_Object parent, UM_ValueFilter filter) 
		throws UM_Exception
	{
		super(storage, parent, filter);
		m_Logger.trace();
	}
	
	public UM_Landscape getFirstLandscape() 
	throws UM_Exception
	{
		m_Logger.trace();
		return (UM_Landscape)super.getFirstObject();
	}

	public UM_Landscape getLastLandscape() 
	throws UM_Exception
	{
		m_Logger.trace();
		return (UM_Landscape)super.getLastObject();
	}

	public UM_Landscape getLandscape(int idx) 
	throws UM_Exception
	{
		m_Logger.trace();
		return (UM_Landscape)super.getObject(idx);
	}
	
	@Override
	public void refresh()
		throws UM_Exception
	{
		m_Logger.trace();
		// Reloads the list through the storage's landscape-specific refresh instead of the
		// superclass version.
		super.getStorage().refreshLandscapes(this);
	}

}
