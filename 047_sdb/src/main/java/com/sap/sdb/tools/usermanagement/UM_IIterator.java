package com.sap.sdb.tools.usermanagement;

/**
 * Iterator over usermanagement objects.
 */
public interface UM_IIterator {

    /**
     * @return			boolean
     */
    public boolean
    hasNext();

    /**
	 * Returns the next UM_Object in the iteration, addresses with
	 * {@link UM_Object UM_Object}.
     * @return UM_Object the next object.
     * @throws UM_Exception
     */
    public UM_Object
    next()
    throws UM_Exception;

}
