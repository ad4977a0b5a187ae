package com.sap.sdb.tools.jrs.api;

/**
 * One entry from IJrsCollection.dir or dirByName. Check isCollection first: only the matching
 * handle is documented as non-null, the other as null.
 */
public interface IJrsDirectoryEntry
{
    /**
     * true in case that the returned handle points to a collection
     * @return boolean
     */
    public boolean isCollection();
    
    /**
     * If this entry is a file, the returned file handle is not null. 
     * And of course the returned collection handle will be null. 
     * @return IJrsFile
     * @see #getCollectionHandle()
     */
    public IJrsFile getFileHandle();
    
    /**
     * If this entry is a collection, the returned collection handle is not null. 
     * And of course the returned file handle will be null. 
     * @return IJrsCollection
     * @see #getFileHandle()
     */
    public IJrsCollection getCollectionHandle();

}
