/*
 * Lets a resource wrapper expose and replace its underlying user management object.
 */
package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_Object;

public interface IUserManagementObject {
	
	public UM_Object getUMObject();

	public void setUMObject(UM_Object umObject);
}
