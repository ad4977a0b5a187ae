package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.DAVException;

/**
 * <p>Title: IRepositoryFile</p>
 * 
 * <p>Description: the resource represent a file in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryFile extends 	IResource, 
											IResourceDetailsValues, 
											IResourceCategory {

	/**
	 * Get the content of the file from the repository.
	 * The location of the file depends on the implementation of the resource.
	 * 
	 * @return The InputStream to the content of the file.
	 * @throws JrsInternalException 
	 * @throws JrsResourceNotFoundException 
	 * @throws JrsMalformedURLException 
	 * @throws JrsAuthorizationRequiredException 
	 */
	InputStream getContent() throws	JrsInternalException,
									JrsResourceNotFoundException,
									JrsMalformedURLException,
									JrsAuthorizationRequiredException;

	/**
	 * Get the content-type for the file.
	 * 
	 * @return The content-type for the file or null on error, eg file not exists
	 * @throws JrsInternalException 
	 * @throws JrsResourceNotFoundException 
	 * @throws JrsMalformedURLException 
	 * @throws JrsAuthorizationRequiredException 
	 */
	String getContentType() throws 	JrsInternalException,
    								JrsResourceNotFoundException,
    								JrsMalformedURLException,
    								JrsAuthorizationRequiredException;

	
	/**
	 * Save the content to a file in the repository. 
	 * 
	 * 
	 * @param mimeType 	The mime-type of the content to save.
	 * @param content 	The stream has to be opened and provides the new content.
	 * 					After the content is written the stream will be closed.
	 * @throws JrsInternalException 
	 * @throws JrsResourceNotFoundException 
	 * @throws JrsResourceLockedException 
	 * @throws JrsMissingParentException 
	 * @throws JrsAncestorLockedException 
	 * @throws JrsMalformedURLException 
	 * @throws JrsAuthorizationRequiredException 
	 */
	void save( String mimeType, InputStream content ) throws JrsInternalException,
															JrsResourceNotFoundException,
															JrsResourceLockedException,
															JrsMissingParentException,
															JrsAncestorLockedException,
															JrsMalformedURLException,
															JrsAuthorizationRequiredException;
	
	/**
	 * Returns if the resource is locked either by other 
	 * users or by the current one.
	 * 
	 * @return true if the resource is locked, otherwise false
	 * @throws JrsAuthorizationRequiredException 
	 * @throws JrsMalformedURLException 
	 * @throws DAVException 
	 * @throws JrsInternalException 
	 */
	public boolean isLocked() throws JrsInternalException,
                                     DAVException,
                                     JrsMalformedURLException,
                                     JrsAuthorizationRequiredException;

    /**
     * Get property values.
     * 
     * @return Values of the properties.
     * @throws JrsAuthorizationRequiredException 
     * @throws JrsMalformedURLException 
     * @throws JrsResourceNotFoundException 
     * @throws JrsInternalException 
     */
    Hashtable getProperties() throws JrsInternalException, 
                                        JrsResourceNotFoundException, 
                                        JrsMalformedURLException, 
                                        JrsAuthorizationRequiredException;

    /**
     * Set properties of the resource
     *
     * @param properties a Vector of  non encoded Strings  with the property names, the properties are looked up as 
     * elements of org.eclipse.webdav.internal.kernel.DAVConstants
     * @throws JrsAuthorizationRequiredException 
     * @throws JrsMalformedURLException 
     * @throws JrsResourceLockedException 
     * @throws JrsMultiStatusException 
     * @throws JrsResourceNotFoundException 
     * @throws JrsInternalException 
     */
    void setProperties(Vector properties) throws JrsInternalException,
                                                 JrsResourceNotFoundException,
                                                 JrsMultiStatusException,
                                                 JrsResourceLockedException,
                                                 JrsMalformedURLException,
                                                 JrsAuthorizationRequiredException;
    
    /**
     * Remove properties from the resource.
     * 
     * @param properties The names of the properties to remove.
     * @throws JrsAuthorizationRequiredException 
     * @throws JrsMalformedURLException 
     * @throws JrsResourceLockedException 
     * @throws JrsMultiStatusException 
     * @throws JrsResourceNotFoundException 
     * @throws JrsInternalException 
     */
    void  removeProperties( Vector properties ) throws  JrsInternalException,
                                                              JrsResourceNotFoundException,
                                                              JrsMultiStatusException,
                                                              JrsResourceLockedException,
                                                              JrsMalformedURLException,
                                                              JrsAuthorizationRequiredException;
    

}
