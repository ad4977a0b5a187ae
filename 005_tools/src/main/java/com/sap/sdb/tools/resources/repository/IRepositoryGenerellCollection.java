/*
 * Contract for a folder-like repository resource that carries a path and a display name on top of
 * the base resource, details and category contracts.
 */
package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

/**
 * <p>Title: IRepositoryGenerellCollection</p>
 * 
 * <p>Description: the resource represent a folder in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IRepositoryGenerellCollection extends 	IResource,				
														IResourceDetailsHeaders,
														IResourceDetailsValues,
														IResourceCategory {

	/**
	 * Returns the path the implementation keeps internally for this collection; it declares no
	 * checked exceptions.
	 */
	String getInternalPath();

	/**
	 * Unlike getInternalPath, fetching the display name can fail with JRS internal, system,
	 * malformed-URL or authorization-required exceptions, so callers must handle them.
	 */
	String getDisplayName() throws JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException;
}
