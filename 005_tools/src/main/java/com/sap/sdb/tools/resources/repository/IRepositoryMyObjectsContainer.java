package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

/**
 * <p>Title: IRepositoryMyObjectsContainer</p>
 * 
 * <p>Description: the resource represent the "My Objects" folder in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryMyObjectsContainer extends 	IResource, 
														IResourceDetailsHeaders,
														IResourceDetailsValues, 
														IResourceCategory {
	
	/**
     * Get the descriptor of the "My Objects" folder.
	 * 
	 * @return The descriptor of the "My Objects" folder.
	 */
	IJrsContainerDescriptor getDescriptor();
}
