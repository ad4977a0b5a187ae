package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_User;

/**
 * This interface represents a user item.
 *
 */
public interface IUser {
	
	/**
	 * @return user
	 */
	public UM_User getUser();
	
	/**
	 * set new basic update of user
	 * @param user
	 */
	public void setUser(UM_User user);
	
	/**
	 * refresh from the server the user
	 */
	public void refresh();
}
