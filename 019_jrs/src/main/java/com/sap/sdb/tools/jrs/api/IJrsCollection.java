package com.sap.sdb.tools.jrs.api;

import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;

import org.eclipse.webdav.internal.kernel.DAVException;

/**
 * A directory in the repository, extending IJrsResource. createFile(name) makes an empty file and,
 * unlike the stream overload, takes no lock tokens and declares fewer exceptions. The stream
 * overload also declares the WebDAV library's DAVException, so callers handle both families. dir()
 * gives no order, while dirByName sorts by name in the direction the flag selects. Both return a
 * raw Enumeration whose elements must be cast to IJrsDirectoryEntry. The lockTokens parameters are
 * raw Collections; IJrsResource.getLockTokens returns Strings of the matching kind. getName,
 * getDescriptor and getInternalResourceURL are declared here and in IJrsFile but not in
 * IJrsResource, so a caller holding only an IJrsResource cannot reach them. getInternalResourceURL
 * is the only method here that declares no checked exception.
 */
public interface IJrsCollection extends IJrsResource
{
    /**
     * 
     * Create a file.
     * @param name The name of the file to be created.
     * @param mimetype The mime type of the file.
     * @param inp An InputStream for the content of the file.
     * @param lockTokens Collection of lock tokens
     * @return IJrsFile The file handle.
     * @throws JrsInternalException if something went wrong in JRS.
     * @throws DAVException if something went wrong in WebDAV.
     * @throws JrsResourceNotFoundException if the resource was not found.
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException
     */
    public IJrsFile createFile(String name,
                               String mimetype,
                               InputStream inp, Collection lockTokens) throws JrsInternalException,
                                                                        DAVException,
                                                                        JrsResourceNotFoundException,
                                                                        JrsMissingParentException,
                                                                JrsResourceLockedException,
                                                                JrsAncestorLockedException,
                                                                JrsMalformedURLException,
                                                                JrsAuthorizationRequiredException;

    /**
     * 
     * Create an empty file.
     * @param name The name of the file to be created.
     * @return IJrsFile The file handle.
     * @throws JrsInternalException if something went wrong in JRS.
     * @throws JrsAncestorLockedException
     * @throws JrsMalformedURLException
     */
    public IJrsFile createFile(String name) throws JrsInternalException,
                                                   JrsAncestorLockedException,
                                                   JrsMalformedURLException;

    /**
     * 
     * Create a sub directory.
     * @param name The name of the directory to be created.
     * @param lockTokens Collection of lock tokens
     * @return IJrsCollection The collection handle.
     * @throws JrsNameInUseException if the name is already used.
     * @throws JrsInternalException if something went wrong in JRS.
     * @throws JrsContainerNotFoundException if the container was not found.
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException 
     * @throws JrsAncestorLockedException 
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsCollection createDirectory(String name, Collection lockTokens) throws JrsContainerNotFoundException,
                                                              JrsInternalException,
                                                              JrsNameInUseException,
                                                              JrsMissingParentException,
                                                              JrsResourceLockedException,
                                                              JrsAncestorLockedException,
                                                              JrsMalformedURLException,
                                                              JrsAuthorizationRequiredException;

    /**
     * Returns an unordered Enumeration of IJrsDirectoryEntry elements.
     * @return Enumeration
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public Enumeration dir() throws JrsInternalException,
                                    JrsResourceNotFoundException,
                                    JrsMalformedURLException,
                                    JrsAuthorizationRequiredException;

    /**
     * Returns an ordered Enumeration of IJrsDirectoryEntry elements.
     * @param ascending
     * @return Enumeration
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException -
     * @throws JrsSystemException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public Enumeration dirByName(boolean ascending) throws JrsInternalException,
                                                           JrsResourceNotFoundException,
                                                           JrsSystemException,
                                                           JrsMalformedURLException,
                                                           JrsAuthorizationRequiredException;

    /**
     * Returns the JrsResourceDescriptor which contains the properties of this resource.
     * @param refresh Whether to force a refresh of the properties
     * @return
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsSystemException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsResourceDescriptor getDescriptor(boolean refresh) throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException;

    /**
     * Returns the resource name of this object.
     * @return
     * @throws JrsInternalException
     * @throws JrsSystemException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public String getName() throws JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException;

   /**
    * Returns the discreet URL of this object.
    * @return As discreet URL identified String.
    */    
    public String getInternalResourceURL();
}
