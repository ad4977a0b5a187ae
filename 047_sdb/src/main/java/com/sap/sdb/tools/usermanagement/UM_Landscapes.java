/*
 * A landscape list over UM_Objects whose getters cast the inherited results to UM_Landscape, so an
 * element of another type throws ClassCastException, and whose refresh reloads it through the
 * storage's refreshLandscapes.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Landscapes extends UM_Objects {

	public UM_Landscapes(UM_Storage storage, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		super(storage, parent, filter);
		UM_Log.getLogger().trace();	
	}
	
	public UM_Landscape getFirstLandscape() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return (UM_Landscape)super.getFirstObject();
	}

	public UM_Landscape getLastLandscape() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return (UM_Landscape)super.getLastObject();
	}

	public UM_Landscape getLandscape(int index) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return (UM_Landscape)super.getObject(index);
	}
	
	public void refresh() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		super.getStorage().refreshLandscapes(this);
	}
	
}
