/*
 * Callback that LogoutManager invokes with each logout event.
 */
package com.sap.sdb.tools.ui.usermanagement.logout;

public interface ILogoutListener {
	
    public void handleLogout(LogoutEvent event);
}
