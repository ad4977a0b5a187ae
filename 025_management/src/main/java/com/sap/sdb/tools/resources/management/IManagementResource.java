/*
 * Categorized management item that can return the management extension it belongs to.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;

public interface IManagementResource extends IResource, IManagementItem, IResourceCategory {
	public IManagementExtension getManagementExtension ();
}
