/*
 * The tools user in the user management: openUser binds it to a user management, closeUser
 * releases it and isOpen tells the state. The user, its repository and named preference sets are
 * reached through it, and a flag records whether the view state was restored.
 */
package com.sap.sdb.tools.core;

import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryMy;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * The tools user connected to the user management.
 */
public interface ICoreUser {

	public void openUser(UM_Usermanagement um) throws UM_Exception;

	public void closeUser() throws UM_Exception;

	public boolean isOpen();

	public UM_Usermanagement getUserManagement();

	public UM_UserConnected getUser();

	public UM_RepositoryMy getMyRepository();

	public ICorePreferences getPreferences(String name);

	public String getUsermanagementPropertiesFile();

	public void setViewStateRestored(boolean state);

	public boolean isViewStateRestored();

}
