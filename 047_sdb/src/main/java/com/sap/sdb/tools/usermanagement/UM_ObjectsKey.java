package com.sap.sdb.tools.usermanagement;

/**
* Class <CODE>UM_ObjectsKey</CODE> is the key of the objects map in the user management storage object.
*/
public class UM_ObjectsKey{
	
	private UM_GUID m_TypeId = null;
	private UM_ValueFilter m_Filter = null;
	
	/**
	* Contructor
	*/
	UM_ObjectsKey(UM_GUID TypeId, UM_ValueFilter Filter) {
		UM_Log.getLogger().trace();

		m_TypeId = TypeId;
		m_Filter = Filter;
	}


	/**
	* Returns a hash code value for the object.
	* @return	a hash code value for this object
	*/
	public int hashCode(){
		UM_Log.getLogger().trace();

		// A null type id or filter adds nothing to the string that is hashed. The hash is taken
		// over the joined string forms, so type "A" with filter "B" hashes like "AB".
		String TypeId = m_TypeId!=null?m_TypeId.toString():"";
		String Filter = m_Filter!=null?m_Filter.toString():"";

		return (TypeId+Filter).hashCode();
	}
	
	
	/**
	* Indicates whether some other object is "equal" to this one.
	* @param obj  the reference object with which to compare.
    * @return true if this object is the same as the obj argument; false otherwise.
	*/
	public boolean equals(Object obj){
		UM_Log.getLogger().trace();

		// This is an exact class match, so an instance of a subclass never equals a UM_ObjectsKey.
		if ((obj == null)||(obj.getClass()!=UM_ObjectsKey.class)) return false;

		UM_ObjectsKey myKey = (UM_ObjectsKey) obj;

		// Null parts are replaced by fresh default instances before comparing, so two keys with
		// null fields compare as equal.
		UM_GUID TypeId = m_TypeId!=null?m_TypeId:new UM_GUID();
		UM_ValueFilter Filter = m_Filter!=null?m_Filter:new UM_ValueFilter("");

        UM_GUID myKeyTypeId = myKey.m_TypeId!=null?myKey.m_TypeId:new UM_GUID();
        UM_ValueFilter myKeyFilter = myKey.m_Filter!=null?myKey.m_Filter:new UM_ValueFilter("");

		return (TypeId.equals(myKeyTypeId) && Filter.equals(myKeyFilter));
		
	}
	    
}
