package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

import java.io.InputStream;

import org.eclipse.webdav.internal.kernel.DAVException;

/**
 * <p>Title: IRepositoryMemoryFile</p>
 * 
 * <p>Description: the resource represent a file in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryMemoryFile  extends IResource, 
                                                    IResourceDetailsValues, 
                                                    IResourceCategory{

	/**
	 * Unlike IRepositoryFile.getContent, this declares only internal and not-found failures, with
	 * no URL or authorization exception. The interface offers no save or property methods. Its
	 * content type comes from a plain setter and a getter that throws nothing, so a caller
	 * switching between the two file kinds must handle different exception sets.
	 */
	InputStream getContent() throws 	JrsInternalException,
										JrsResourceNotFoundException;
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
     * Returns the last used path for saving
     * @return The last used path for saving.
     */
    public String getFileDefaultPath();
    
    
    /**
     * set the last used path for saving
     * 
     * @param fileDefaultPath The last used path for saving  
     */
    public void setFileDefaultPath(String fileDefaultPath);
   
    
    /**
     * get the content type of the file. 
     * 
     * @return Content type.
     */
    public String getContentType();
    
    /**
     * Set the content type for the file.
     * 
     * @param contentType The content type to set.
     */
    public void setContentType(String contentType);
	
}
