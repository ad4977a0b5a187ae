package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_Usergroup;

/**
 * This interface represents a usergroup item.
 *
 */
public interface IUsergroup {
	
	/**
	 * @return usergroup
	 */
	public UM_Usergroup getUsergroup();
	
	/**
	 * set new basic update of usergroup
	 * @param usergroup
	 */
	public void setUsergroup(UM_Usergroup usergroup);
	
	/**
	 * refresh from the server the usergroup
	 */
	public void refresh();
}
