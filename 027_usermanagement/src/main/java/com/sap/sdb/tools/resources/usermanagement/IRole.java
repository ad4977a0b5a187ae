package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_Role;

/**
 * This interface represents a role item.
 *
 */
public interface IRole {
	
	/**
	 * @return role
	 */
	public UM_Role getRole();
	
	/**
	 * set new basic update of role
	 * @param role
	 */
	public void setRole(UM_Role role);
	
	/**
	 * refresh from server the role
	 */
	public void refresh();
}
