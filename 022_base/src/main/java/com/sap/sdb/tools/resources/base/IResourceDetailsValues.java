package com.sap.sdb.tools.resources.base;

/**
 * Interface which is used to provide the table values for a resource viewer in
 * providing the internal resource data for the table headers retrieved using
 * the <tt>IResourceDetailsHeaders</tt> interface/.</br>
 *
 */
public interface IResourceDetailsValues {

    /**
     * Return a values by a given index as part if the exposed resource details
     * headers.
     * 
     * @param index
     * @return The detail value of a given index
     */
    public String getDetailsValue(int index);

}
