package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.core.ICorePreferences;

/**
 * Registration settings of one server, obtained through IServer.getRegistrationPreferences.
 */
public interface IServerRegistrationPreferences extends ICorePreferences {
	
	/**
	 * @return <code>true</code> if database registration should automatically be synchronized.
	 */
	public boolean isAutoSync();
	
	public void setAutoSync(final boolean doAutoSync);
}
