package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;

/**
 * Resource marker interface.
 *
 */
public interface ISQLUser extends IResource {
}
