package com.sap.sdb.tools.jrs.api;

/**
 * Every value here is a String, including content length, last modified and the lock flag. Parse
 * getContentLength only after a null check, for example Long.parseLong("42") gives 42. Test
 * isLocked with "true".equals(...) so that null and any other value read as not locked.
 */
public interface IJrsResourceDescriptor
{
    /**
     * Returns the displayname of the resource, if any. 
     * Depend on the resource type, this is null.  
     * @return String
     * @throws JrsInternalException
     */
    public String getDisplayname() throws JrsInternalException;

    /**
     * Returns the content type of the resource, if any. 
     * Depend on the resource type, this is null.
     * @return String
     * @throws JrsInternalException
     */
    public String getContentType() throws JrsInternalException;

    /**
     * Returns the content length of the resource, if any. 
     * Depend on the resource type, this is null.
     * @return String
     * @throws JrsInternalException
     */
    public String getContentLength() throws JrsInternalException;

    /**
     * Returns the last modified date of the resource, if any. 
     * Depend on the resource type, this is null.
     * @return String
     * @throws JrsInternalException
     */
    public String getLastModified() throws JrsInternalException;

    /**
     * Returns the resource type. 
     * @return String
     * @throws JrsInternalException
     */
    public String getResourceType() throws JrsInternalException;

    /**
     * Will be set to "true" if the Resource is locked.  
     * If there is no way to determine whether the 
     * resource is locked, this will return the empty string value. 
     * @return String
     * @throws JrsInternalException
     */
    public String isLocked() throws JrsInternalException;

    /**
     * Returns the locktoken, if any. If the Resource is not locked, 
     * this will return the empty string. 
     * @return String
     * @throws JrsInternalException
     */
    public String getLocktoken() throws JrsInternalException;
}
