package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

/**
 * <p>Title: IRepositoryLocalCollection</p>
 * 
 * <p>Description: the interface of the local folder.</p>
 */
public interface IRepositoryLocalCollection extends 	IResource, 
                                                    	IResourceDetailsHeaders,
                                                    	IResourceDetailsValues,
                                                    	IResourceCategory {
}
