package com.sap.sdb.tools.resources.base;

/**
 * Interface which is used to provide the table headers for a resource viewer in
 * different components (e.g. DetailsViewer).</br>
 *
 */
public interface IResourceDetailsHeaders {

    /**
     * Return the resource details headers
     * 
     * @return The resource details headers
     */
    public String[] getDetailsHeaders();

}
