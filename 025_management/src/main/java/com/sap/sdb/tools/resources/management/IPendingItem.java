/*
 * Categorized resource that adds no members of its own.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;

public interface IPendingItem extends IResource, IResourceCategory {
}
