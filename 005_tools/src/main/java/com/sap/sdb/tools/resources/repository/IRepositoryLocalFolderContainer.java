package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

/**
 * <p>Title: IRepositoryLocalFolderContainer</p>
 * 
 * <p>Description: the resource represent a folder in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryLocalFolderContainer extends 	IResource, 
                                                         	IResourceDetailsHeaders,
                                                         	IResourceDetailsValues,
                                                         	IResourceCategory {
 
    /**
     * Get the descriptor of the folder. 
     *
     * @return The descriptor of the folder.
     */
    IJrsContainerDescriptor getDescriptor();
}
