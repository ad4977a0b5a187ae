package com.sap.sdb.tools.jrs.api;

import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;

/**
 * Describes one mounted container. getCopy returns the concrete impl class JrsDocumentContainer
 * rather than an interface, so this API depends on the impl package. setValid and
 * setInvalidationCause are separate setters, so callers keep the two consistent themselves.
 * getRootCollection is the only method here that declares checked exceptions.
 */
public interface IJrsContainerDescriptor
{
    /**
     * Returns the alias for this container.
     * @return
     */
    public String getAlias();

    /**
     * Returns a deep copy of this container object.
     * @return
     */
    public JrsDocumentContainer getCopy();
    
    /**
     * Sets the alias.
     * @param alias
     */
    public void setAlias(String alias);
    
    /**
     * Set the cause for the invalidation of this IJrsContainerDescriptor 
     * @param cause
     */
    public void setInvalidationCause(Exception cause);
    
    /**
     * Set the valid state of this IJrsContainerDescriptor
     * @param valid
     */
    public void setValid(boolean valid);

    /**
     * get the base URL of this IJrsContainerDescriptor
     * @return
     */
    public String getBaseUrl();

    /**
     * get the root path of this IJrsContainerDescriptor
     * @return
     */
    public String getRootPath();

    /**
     * get the document container type for this IJrsContainerDescriptor
     * @return
     */
    public int getDocContainerType();


    /**
     * Set authentication
     * @param user
     * @param password
     */
    public void setAuthentication(String user, String password);

    /**
     * Returns the internal id for this container.
     * @return
     */
    public String getContainerID();


    /**
     * Returns the root collection of this IJrsContainerDescriptor  object.
     * @return the root collection object
     * @throws JrsInternalException - if something goes wrong
     * @throws JrsContainerCreationFailedException
     * @throws JrsSystemException
     * @throws JrsMalformedURLException
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsCollection getRootCollection() throws JrsInternalException,
                                                     JrsContainerCreationFailedException,
                                                     JrsSystemException,
                                                     JrsMalformedURLException,
                                                     JrsAuthorizationRequiredException;

    /**
     * returns the User Management repository location for this IJrsContainerDescriptor
     * @return
     */
    public UM_RepositoryLocation getUMRepository();

}
