package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;

/**
 * <p>Title: IRepositoryUMContainer</p>
 * 
 * <p>Description: the resource represent the repository container in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryUMContainer 
				 extends 	IResource, 
				 			IResourceDetailsHeaders,
				 			IResourceDetailsValues, 
				 			IResourceCategory {
	//TODO replace by JRS API 
	
	/**
	 * Get the matching information of the user management 
	 * for the repository. 
	 * 
	 * @return The matches.
	 */
	UM_RepositoryLocation getUMRepository();
	
	/**
	 * Set the connectedRepository of this container.
	 * 
	 * @param connectedRepository The repository to set.
	 */
	void setConnectedRepository(IResource connectedRepository);
	
	
	/**
	 * Get the connectedRepository of this container.
	 * 
	 * @return The repository.
	 */
	IResource getConnectedRepository();
}
