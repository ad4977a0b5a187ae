package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_Permission;

/**
 * This interface represents a permission item.
 *
 */
public interface IPermission {
	
	/**
	 * @return permission
	 */
	public UM_Permission getPermission();
	
	/**
	 * set new cloned permission
	 * @param permission
	 */
	public void setPermission(UM_Permission permission);
	
	/**
	 * refresh the permission from up to date cloned permission
     */
	public void refresh();
}
