package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * A lookup key made of a type id and a filter, for use in hash-based collections. Both fields are
 * set only in the constructor.
 */
public class UM_ObjectsKey {

    private UM_GUID m_TypeId;
    private UM_ValueFilter m_Filter;
    private SdbLogger m_Logger;

   	UM_ObjectsKey(SdbLogger logger, UM_GUID typeId, UM_ValueFilter filter)
    {
    	m_Logger=logger;
    	m_Logger.trace();
    	m_TypeId=typeId;
    	m_Filter=filter;
	}

	//this key is used for hash based collection identification
   	public int hashCode()
 	 {   
    	m_Logger.trace();
        // Null fields hash as empty strings, and the hash is taken over the joined string forms.
        // For example, type "A" with filter "BC" hashes the same as "AB" with "C", and equals then
        // tells such keys apart.
        String typeId = (m_TypeId != null ? m_TypeId.toString() : "");
        String filter = (m_Filter != null ? m_Filter.toString() : "");
    	return (typeId + filter).hashCode();
    }

    //note: we need to implement 1:1 comparison
   	public boolean equals(Object obj)
   	{
    	m_Logger.trace();
    	// The class must match exactly, so a subclass instance is never equal to this key.
    	if ((obj == null) || (obj.getClass() != UM_ObjectsKey.class))
    	{
    		return false;
    	}
    	else
    	{
    		// note: a null field of either key is treated as an empty
    		// note: object of the same class, so that no null pointer
    		// note: exceptions occur during the comparison
    		UM_ObjectsKey myKey = (UM_ObjectsKey)obj;
    		UM_GUID thisTypeId = (m_TypeId != null ? m_TypeId : new UM_GUID());
    		UM_ValueFilter thisFilter = (m_Filter != null ? m_Filter : new UM_ValueFilter(""));
    		UM_GUID furtherTypeId = (myKey.m_TypeId != null ? myKey.m_TypeId : new UM_GUID());
    		UM_ValueFilter furtherFilter = (myKey.m_Filter != null ? myKey.m_Filter : new UM_ValueFilter(""));

    		// note: this relies on the fact that each class needs to implement a compare routine
    		// note: for all fields.
    		return (thisTypeId.equals(furtherTypeId) && thisFilter.equals(furtherFilter));
    	}
    }
}
