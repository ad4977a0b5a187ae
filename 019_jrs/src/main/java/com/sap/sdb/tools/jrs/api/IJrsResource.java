package com.sap.sdb.tools.jrs.api;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.DAVException;

public interface IJrsResource
{
    /**
     * The resource is unknown
     */
    public static final int RESOURCE_TYPE_UNKNOWN = 0x0000;
    /**
     * The resource is a file
     */
    public static final int RESOURCE_TYPE_FILE = 0x0001;
    /**
     * The resource is a collection 
     */
    public static final int RESOURCE_TYPE_COLLECTION = 0x0002;

    /**
     * Copies the source collection recursively to the target collection.
     * @param target directory for the copy
     * @param overwrite overwrite existing file
     * @param newName new name
     * @param lockTokens Collection of lock tokens for target collection
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public void copy(IJrsCollection target, 
                     boolean overwrite, 
                     String newName, Collection lockTokens) throws JrsInternalException,
                                                           JrsResourceNotFoundException,
                                                           JrsMissingParentException,
                                                           JrsResourceLockedException,
                                                           JrsResourceExistsException,
                                                           JrsResourcesEqualException,
                                                           JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Copies the source collection recursively to the target collection.
     * @param target directory for the copy
     * @param overwrite overwrite existing file
     * @param newName new name
     * @param lockTokens Collection of lock tokens for target file
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public void copy(IJrsFile target, 
                     boolean overwrite, 
                     String newName, 
                     Collection lockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException, 
                                            JrsResourceLockedException, 
                                            JrsResourceExistsException, 
                                            JrsResourcesEqualException, 
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;
        
    /**
     * Copies the source collection recursively to the target collection.
     * @param source path to use
     * @param target directory for the copy
     * @param overwrite overwrite existing file
     * @param newName new name
     * @param lockTokens Collection of LockTokens
     * @throws JrsResourceNotFoundException
     * @throws JrsInternalException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsResource copy(String source, 
                             String target, 
                             boolean overwrite, 
                             String newName, 
                             Collection lockTokens) throws JrsInternalException,
                                                    JrsResourceNotFoundException,
                                                    JrsMissingParentException,
                                                    JrsResourceLockedException,
                                                    JrsResourceExistsException,
                                                    JrsResourcesEqualException,
                                                    JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Copies the source collection recursively to the same location in the target container.
     * @param container The target container
     * @param path The path of the target
     * @param overwrite Overwrite existing resources
     * @param newName new name
     * @param lockTokens Collection of LockTokens
     * @throws JrsResourceLockedException 
     * @throws JrsInternalException
     * @throws JrsResourceExistsException 
     * @throws JrsResourceNotFoundException 
     * @throws JrsMissingParentException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsResource copy(IJrsContainerDescriptor container,
            String path, 
            boolean overwrite, 
            String newName, 
            Collection lockTokens) throws JrsInternalException,
                                   JrsResourceNotFoundException,
                                   JrsMissingParentException,
                                   JrsResourceLockedException,
                                   JrsResourceExistsException,
                                   JrsResourcesEqualException,
                                   JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Copies the source file recursively to the target collection.
     * Any existing file with the same name on the target will be overwritten.
     * @param target directory for the copy
     * @param newName new name
     * @param lockTokens Collection of lock tokens for target collection
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void copyOverwriteAll(IJrsFile target, 
                     String newName, 
                     Collection lockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException,
                                            JrsResourceLockedException,
                                            JrsResourceExistsException,
                                            JrsResourcesEqualException,
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Copies the source file recursively to the target collection.
     * Fails if an existing file with the same name on the target exists.
     * @param target directory for the copy
     * @param newName new name
     * @param lockTokens Collection of lock tokens for target collection
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void copyNoOverwrite(IJrsFile target, 
                     String newName, 
                     Collection lockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException,
                                            JrsResourceLockedException,
                                            JrsResourceExistsException,
                                            JrsResourcesEqualException,
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Copies the source collection recursively to the target collection.
     * On execution any existing resource at the target location will be overwritten! 
     * @param target directory for the copy
     * @param newName new name
     * @param lockTokens Collection of lock tokens for target collection
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void copyOverwriteAll(IJrsCollection target, 
                     String newName, 
                     Collection lockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException,
                                            JrsResourceLockedException,
                                            JrsResourceExistsException,
                                            JrsResourcesEqualException,
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Copies the source collection recursively to the target collection.
     * On execution any existing resource at the target location will cause this method to fail! 
     * @param target directory for the copy
     * @param newName new name
     * @param lockTokens Collection of lock tokens for target collection
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void copyNoOverwrite(IJrsCollection target, 
                     String newName, 
                     Collection lockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException,
                                            JrsResourceLockedException,
                                            JrsResourceExistsException,
                                            JrsResourcesEqualException,
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source resource recursively to the target collection.
     * @param target directory for the copy
     * @param overwrite overwrite existing resource
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public void move(IJrsCollection target, 
                     boolean overwrite, Collection sourceLockTokens, Collection targetLockTokens) throws JrsInternalException,
                                           JrsResourceNotFoundException,
                                           JrsMissingParentException, 
                                           JrsResourceLockedException,
                                           JrsResourceExistsException, 
                                           JrsResourcesEqualException, 
                                           JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source resource recursively to the target location.
     * @param target location for the copy
     * @param overwrite overwrite existing resource
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target location
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void move(IJrsFile target, 
                     boolean overwrite, 
                     Collection sourceLockTokens, Collection targetLockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException, 
                                            JrsResourceLockedException, 
                                            JrsResourceExistsException, 
                                            JrsResourcesEqualException, 
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source collection recursively to the target collection.
     * @param source path to use
     * @param target directory for the copy
     * @param overwrite overwrite existing resource
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsResourceNotFoundException
     * @throws JrsInternalException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsResource move(String source, 
                             String target, 
                             boolean overwrite, 
                             Collection sourceLockTokens, 
                             Collection targetLockTokens) throws JrsInternalException,
                                                    JrsResourceNotFoundException,
                                                    JrsMissingParentException,
                                                    JrsResourceLockedException,
                                                    JrsResourceExistsException,
                                                    JrsResourcesEqualException,
                                                    JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source collection recursively to the same location in the target container.
     * @param container The target container
     * @param path The path of the target folder
     * @param overwrite Overwrite existing resources
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsResourceLockedException 
     * @throws JrsInternalException
     * @throws JrsResourceExistsException 
     * @throws JrsResourceNotFoundException 
     * @throws JrsMissingParentException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsResource move(IJrsContainerDescriptor container,
            String path, 
            boolean overwrite, 
            Collection sourceLockTokens, 
            Collection targetLockTokens) throws JrsInternalException,
                                   JrsResourceNotFoundException,
                                   JrsMissingParentException,
                                   JrsResourceLockedException,
                                   JrsResourceExistsException,
                                   JrsResourcesEqualException,
                                   JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source file recursively to the target collection.
     * If exist a file with same name on target location, it will be silently overridden.
     * @param target directory for the move
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsResourceNotFoundException
     * @throws JrsInternalException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void moveOverwriteAll(IJrsFile target, 
                     Collection sourceLockTokens, 
                     Collection targetLockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException,
                                            JrsResourceLockedException,
                                            JrsResourceExistsException,
                                            JrsResourcesEqualException,
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source file recursively to the target collection.
     * If exist a file with same name on target location, this API will fail.
     * @param target directory for the move
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsResourceNotFoundException
     * @throws JrsInternalException
     * @throws JrsMissingParentException
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void moveNoOverwrite(IJrsFile target, 
                     Collection sourceLockTokens, 
                     Collection targetLockTokens) throws JrsInternalException,
                                            JrsResourceNotFoundException,
                                            JrsMissingParentException,
                                            JrsResourceLockedException,
                                            JrsResourceExistsException,
                                            JrsResourcesEqualException,
                                            JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Moves the source collection recursively to the target collection.
     * All existing folders and files on the target location (full name match)
     * will be simply silently overridden.  
     * @param target directory for the move
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException 
     * @throws JrsResourceExistsException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void moveOverwriteAll(IJrsCollection target,
                                 Collection sourceLockTokens, 
                                 Collection targetLockTokens) throws JrsInternalException,
                                                                    JrsResourceNotFoundException,
                                                                    JrsMissingParentException, 
                                                                    JrsResourceLockedException, 
                                                                    JrsResourceExistsException, 
                                                                    JrsResourcesEqualException, 
                                                                    JrsContainerNotFoundException, 
                                                                    JrsMultiStatusException, 
                                                                    JrsAncestorLockedException, 
                                                                    JrsMalformedURLException, 
                                                                    JrsAuthorizationRequiredException;

    /**
     * Moves the source collection recursively to the target collection.
     * Fails if any file or folder on the target location still exists. 
     * @param target directory for the move
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException 
     * @throws JrsResourceExistsException
     * @throws JrsResourcesEqualException
     * @throws JrsContainerNotFoundException
     * @throws JrsMultiStatusException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void moveNoOverwrite(IJrsCollection target,
                                 Collection sourceLockTokens, 
                                 Collection targetLockTokens) throws JrsInternalException,
                                                                    JrsResourceNotFoundException,
                                                                    JrsMissingParentException, 
                                                                    JrsResourceLockedException, 
                                                                    JrsResourceExistsException, 
                                                                    JrsResourcesEqualException, 
                                                                    JrsContainerNotFoundException, 
                                                                    JrsMultiStatusException, 
                                                                    JrsAncestorLockedException, 
                                                                    JrsMalformedURLException, 
                                                                    JrsAuthorizationRequiredException;
    
    /**
     * Renames the resource.
     * @param path Path of the resource
     * @param name New name for the resource
     * @param overwrite overwrite existing resource
     * @param sourceLockTokens Collection of lock tokens for the source resource
     * @param targetLockTokens Collection of lock tokens for the target container
     * @return IJrsResource The resource instance of the new name resource.
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsResourceExistsException 
     * @throws JrsResourcesEqualException 
     * @throws JrsContainerNotFoundException 
     * @throws JrsMultiStatusException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsResource rename(String path,
                               String name,
                               boolean overwrite, 
                               Collection sourceLockTokens, 
                               Collection targetLockTokens) throws JrsInternalException,
                                                    JrsResourceNotFoundException,
                                                    JrsMissingParentException,
                                                    JrsResourceLockedException,
                                                    JrsResourceExistsException,
                                                    JrsResourcesEqualException,
                                                    JrsContainerNotFoundException, JrsMultiStatusException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Returns the parent collection of this object.
     * @throws JrsInternalException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsCollection getParent() throws JrsInternalException, JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Retuns the eTag is used to determine whether returned resource is same
     * @return String The etag attribute of this resource
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException
     */
    public String getEtag() throws JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Returns a property identified by given IJrsPropertyName object
     * @param propertyName property to get
     * @return String
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException
     * @see #getProperties()
     */
    public String getProperty(IJrsPropertyName propertyName) throws JrsInternalException,
                                                          JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Returns the properties of the resource. <p>
     * <p>Note:
     *     <ul>
     *     <li> Calling <i>getProperties()</i> will internally cause a 
     *     WebDAV <i>"HTTP_XML_PROP_FIND_METHOD"</i>
     *     if the properties were not before requested. This causes an 
     *     communication between client and JRS
     *     <p>
     *     <li> By default all JRS properties will be computed and retrieved. 
     *     <p>
     *     <li> Calling <i>getDescriptor()</i> will internally cause a 
     *     WebDAV <i>HTTP_XML_PROP_FIND_METHOD</i>
     *     if the properties were not before requested. This causes an 
     *     communication between client and JRS
     *     <p>
     *     <li> By default all JRS properties will be retrieved from JRS by 
     *     <i>writeFile()</i> and <i>writeEmptyFile()</i>.
     *     </ul>
     * @return all known properties as Hashtable containing IJrsProperty objects
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException
     * @see com.sap.sdb.tools.jrs.api.IJrsResource#getProperty(IJrsPropertyName)
     */
    public Hashtable getProperties() throws JrsInternalException,
                                            JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException;
    
    /**
     * Sets given properties in Vector containing IJrsPropertyName objects
     * @param properties Vector containing IJrsPropertyName objects
     * @param lockTokens Collection of lock tokens for the resource
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceLockedException
     * @throws JrsMultiStatusException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException
     * @see com.sap.sdb.tools.jrs.api.IJrsResource#getProperty(IJrsPropertyName)
     */
    public void setProperties(Vector properties, Collection lockTokens) throws JrsInternalException,
                                                        JrsResourceNotFoundException,
                                                        JrsResourceLockedException,
                                                        JrsMultiStatusException,
                                                        JrsMalformedURLException,
                                                        JrsAuthorizationRequiredException;
    
    /**
     * Removes all properties in Vector containing IJrsPropertyName objects 
     * @param properties the properties to remove
     * @param lockTokens Collection of lock tokens for the resource
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceLockedException
     * @throws JrsMultiStatusException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public void removeProperties(Vector properties, Collection lockTokens) throws JrsInternalException,
                                                           JrsResourceNotFoundException,
                                                           JrsResourceLockedException,
                                                           JrsMultiStatusException,
                                                           JrsMalformedURLException,
                                                           JrsAuthorizationRequiredException;
    
    /**
     * Deletes the resource.
     * @param lockTokens Collection of lock tokens for the resource
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceLockedException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMultiStatusException 
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public void delete(Collection lockTokens) throws JrsInternalException,
                                   JrsResourceNotFoundException, JrsResourceLockedException, JrsAncestorLockedException, JrsMalformedURLException, JrsMultiStatusException, JrsAuthorizationRequiredException;

    /**
     * Locks the resource.
     * @param scope
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceLockedException
     * @throws JrsNotImplementedException
     * @throws JrsMalformedURLException 
     * @throws JrsMultiStatusException 
     * @throws JrsAuthorizationRequiredException 
     */
    public boolean lock(String scope) throws JrsInternalException, 
                                             JrsResourceNotFoundException, 
                                             JrsResourceLockedException, 
                                             JrsMalformedURLException,
                                             JrsNotImplementedException,
                                             JrsMultiStatusException, JrsAuthorizationRequiredException;
    
    /**
     * Locks the resource.
     * @param scope
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceLockedException
     * @throws JrsNotImplementedException
     * @throws JrsMalformedURLException 
     * @throws JrsMultiStatusException 
     * @throws JrsAuthorizationRequiredException 
     */
    public boolean lockTree(String scope) throws JrsInternalException, 
                                             JrsResourceNotFoundException, 
                                             JrsResourceLockedException, 
                                             JrsMalformedURLException,
                                             JrsNotImplementedException,
                                             JrsMultiStatusException, JrsAuthorizationRequiredException;

    /**
     * Unlocks the resource
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceLockedException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsNotImplementedException
     * @throws JrsAuthorizationRequiredException
     */
    public boolean unlock() throws JrsInternalException, 
                                   JrsResourceNotFoundException, 
                                   JrsResourceLockedException, 
                                   JrsAncestorLockedException, 
                                   JrsMalformedURLException,
                                   JrsNotImplementedException, JrsAuthorizationRequiredException;
    
    /**
     * Get the lock tokens
     * @return Collection containing the lock tokens as String  
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public Collection getLockTokens() throws JrsInternalException, 
                                             JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Get the lock info
     * @return Collection containing the lock infos as DOM Element or empty Collection 
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public Collection getLockInfo() throws JrsInternalException, 
                                             JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Check if an collection or file exist
     * @return boolean
     * @throws JrsInternalException something is going wrong in internal JRS
     */
    public boolean exists() throws JrsInternalException,
                                   JrsMalformedURLException,
                                   JrsAuthorizationRequiredException;
    
    /**
     * get the allowed actions on this resource. 
     * The Actions are GET,PUT,LOCK,UNLOCK,COPY,MOVE_DELETE, ...
     * The allowed actons can be retrieved after a successful call of getDescriptor()
     */
    public void getAllowedActions() throws JrsInternalException,
                                           JrsAuthorizationRequiredException;
    
    /**
     * checks if the Resource is locked
     * @return boolean
     * @throws JrsInternalException
     * @throws DAVException
     */
    public boolean isLocked() throws JrsInternalException,
                                     DAVException,
                                     JrsMalformedURLException,
                                     JrsAuthorizationRequiredException;
}
