package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;

/**
 * <p>Title: IRepositoryLocalFolderRoot</p>
 * 
 * <p>Description: the resource represent a folder in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryLocalFolderRoot extends IResource, 
                                                    IResourceDetailsHeaders,
                                                    IResourceCategory {
}
