package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;

/**
 * <p>Title: IRepositoryWebdavContainerInvalid</p>
 * 
 * <p>Description: the resource represent the invalid "SerialNumber" folder in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryWebdavContainerInvalid extends 	IResource, 
															IResourceDetailsHeaders,
															IResourceDetailsValues, 
															IResourceCategory {
	 
    /**
     * Get the descriptor of the folder. 
     *  
     * @return The descriptor of the folder. 
     */
    IJrsContainerDescriptor getDescriptor();

	/**
	 * Get the UserManagementData for the folder. 
	 * 
	 * @return The usermanagement data.
	 */
	UM_RepositoryLocation getUMRepository();
	
	/**
	 * Returns if the corresponding server represents
	 * a MaxDb back-end.
	 * 
	 * @return true If the repository location represents a MaxDB back-end. 
	 */
	boolean isRepLocDB();
	
	/**
	 * Get the folder path under the WebDAV-URL which contains the repository data.
	 *  
	 * @return The name of the basepath as a String.
	 */
	String getRepositoryBasePath();
}
