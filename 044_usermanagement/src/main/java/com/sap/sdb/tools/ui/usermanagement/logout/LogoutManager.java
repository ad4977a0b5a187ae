/*
 * Keeps a list of logout listeners and delivers one LogoutEvent per notifyListeners call to each
 * registered listener.
 */
package com.sap.sdb.tools.ui.usermanagement.logout;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.ListenerList;

public class LogoutManager {
	
	private ListenerList listenerList = new ListenerList();
	
	public void addLogoutListener(ILogoutListener listener) {
		listenerList.add(listener);
	}
	
	public void removeLogoutListener(ILogoutListener listener) {
		listenerList.remove(listener);
	}
	
	public void notifyListeners(IResource resource) {
		LogoutEvent event = new LogoutEvent(resource);
		// Each listener receives the same event object; after dispose empties the list,
		// notifications reach no one.
		Object[] listeners = listenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((ILogoutListener)listeners[i]).handleLogout(event);
		}
	}
	
	public void dispose() {
		listenerList.clear();
	}
}
