package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

/**
 * <p>Title: IRepositoryWebdavContainer</p>
 * 
 * <p>Description: the resource represent a WebDAV file system  in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}
 * that is the internal representation. Inside this resource exists
 * so called invalid collections which represents the SerialNumber of the 
 * related WebDAV server.</p>
 */
public interface IRepositoryWebdavContainer	extends 	IResource, 
													IResourceDetailsHeaders,
													IResourceDetailsValues, 
													IResourceCategory {
	 
	/**
	 * Get the descriptor for the WebDAV/File system container. 
	 *  
	 * @return The descriptor of this WebDAV/Filesystem. 
	 */
	IJrsContainerDescriptor getDescriptor();
}
