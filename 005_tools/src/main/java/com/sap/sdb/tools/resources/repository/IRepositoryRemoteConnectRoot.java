package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;

/**
 * <p>Title: IRepositoryRemoteConnectRoot</p>
 * 
 * <p>Description: the interface of remote connection root folder.</p>
 */
public interface IRepositoryRemoteConnectRoot extends 	IResource, 
                                                         IResourceDetailsHeaders,
                                                         IResourceCategory {


	}
