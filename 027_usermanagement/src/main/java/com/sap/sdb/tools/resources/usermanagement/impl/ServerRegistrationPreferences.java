/*
 * Typed access over CorePreferences to the boolean "autosync" registration setting for one UM
 * object and name. Server sets its default to false before loading it.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.internal.CorePreferences;
import com.sap.sdb.tools.resources.usermanagement.IServerRegistrationPreferences;
import com.sap.sdb.tools.usermanagement.UM_Object;

public class ServerRegistrationPreferences extends CorePreferences implements IServerRegistrationPreferences{
	
	private static final String PROP_AUTOSYNC = "autosync";
	
	public ServerRegistrationPreferences(UM_Object umObject, String name) {
		super(umObject, name);
	}

	public boolean isAutoSync() {
		return getBoolean(PROP_AUTOSYNC);
	}
	
	public void setAutoSync(boolean value) {
		setValue(PROP_AUTOSYNC , value);
		
	}
}
