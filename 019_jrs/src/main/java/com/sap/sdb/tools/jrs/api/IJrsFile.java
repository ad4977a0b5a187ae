package com.sap.sdb.tools.jrs.api;

import java.io.InputStream;
import java.util.Collection;

/**
 * A file in the repository. readFile returns the content as an InputStream. writeFile takes the
 * mime type, the content stream and a raw Collection of lock tokens. Note that getDescriptor's
 * flag is named prefetch here but refresh in IJrsCollection. getName, getDescriptor and
 * getInternalResourceURL are redeclared here because IJrsResource lacks them. Code typed as
 * IJrsResource must therefore cast to IJrsFile or IJrsCollection to call them.
 * getInternalResourceURL declares no checked exception, unlike the rest.
 */
public interface IJrsFile extends IJrsResource
{
    /**
     * Reads the data stream of this file from the repository. 
     * @return InputStream The file data.
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceNoFileException 
     * @throws JrsInternalException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public InputStream readFile() throws JrsInternalException, 
                                         JrsResourceNotFoundException, 
                                         JrsResourceNoFileException,
                                         JrsMalformedURLException,
                                         JrsAuthorizationRequiredException;

    
    /**
     * Writes the file into the repository.
     * @param mimetype Mime type of the input data
     * @param inp Input data
     * @param lockTokens Collection of lock tokens to use
     * @throws JrsResourceNotFoundException
     * @throws JrsInternalException
     * @throws JrsMissingParentException 
     * @throws JrsResourceLockedException
     * @throws JrsAncestorLockedException
     * @throws JrsResourceNoFileException 
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public void writeFile(String mimetype, InputStream inp, Collection lockTokens) throws JrsInternalException, 
                                                                         JrsResourceNotFoundException,
                                                                         JrsMissingParentException,
                                                                 JrsResourceLockedException,
                                                                 JrsAncestorLockedException,
                                                                 JrsResourceNoFileException,
                                                                 JrsMalformedURLException,
                                                                 JrsAuthorizationRequiredException;

    /**
     * Returns the JrsResourceDescriptor which contains the properties of this resource.
     * @param prefetch prefetch properties
     * @return JrsResourceDescriptor The resource descriptor.
     * @throws JrsInternalException
     * @throws JrsResourceNotFoundException
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException
     * @see com.sap.sdb.tools.jrs.api.IJrsResource#getAllowedActions()
     */
    public IJrsResourceDescriptor getDescriptor(boolean prefetch) throws JrsInternalException, 
                                                    JrsResourceNotFoundException, 
                                                    JrsSystemException,
                                                    JrsMalformedURLException,
                                                    JrsAuthorizationRequiredException;
    
    /**
     * Returns the resource name of this object.
     * @return String The name of the resource.
     * @throws JrsInternalException
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public String getName() throws JrsInternalException, 
                                   JrsSystemException,
                                   JrsMalformedURLException,
                                   JrsAuthorizationRequiredException;

    /**
     * Returns the discreet URL of this object.
     * @return As discreet URL identified String.
     */    
    public String getInternalResourceURL();
    
}
