package com.sap.sdb.tools.resources.base;

/**
 * The IResourceCategory allows to overwrite the default path priority which is
 * used for the internal alphabetical sorting.
 *
 */
public interface IResourceCategory {
    
    /**
     * Return the category priority
     * 
     * @return The current category priority
     */
    public int getCategory();
    
}
