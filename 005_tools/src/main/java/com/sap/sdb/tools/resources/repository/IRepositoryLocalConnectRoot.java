package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;

/**
 * <p>Title: IRepositoryLocalConnectRoot</p>
 * 
 * <p>Description: the interface of local connection root folder.</p>
 */
public interface IRepositoryLocalConnectRoot extends 	IResource, 
                                                        IResourceDetailsHeaders,
                                                        IResourceCategory {

}
