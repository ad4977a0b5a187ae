package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

/**
 * <p>Title: IRepositorySharedObjectsContainer</p>
 * 
 * <p>Description: the resource represent the "Shared Objects" folder in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositorySharedObjectsContainer	extends 	IResource, 
																IResourceDetailsHeaders,
																IResourceDetailsValues, 
																IResourceCategory {
	 
    /**
     * Get the descriptor of the "Shared Objects" folder. 
     *  
     * @return The descriptor of the "Shared Objects" folder. 
     */
    IJrsContainerDescriptor getDescriptor();
}
