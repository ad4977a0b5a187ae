/*
 * Resource extension that is also a management item, with no members of its own.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.resources.base.IResourceExtension;

public interface IManagementExtension extends IResourceExtension, IManagementItem {
}
