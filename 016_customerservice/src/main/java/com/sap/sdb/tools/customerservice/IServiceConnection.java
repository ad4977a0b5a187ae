/*
 * Declares a server node that can add child service databases and ask a remote function for a
 * fresh router string.
 */
package com.sap.sdb.tools.customerservice;

import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public interface IServiceConnection extends IServer {
	
	public static final String ROUTER_SERVER_KEY = "<Router>";

	public IServiceDatabase addServiceDatabase(String name) throws UM_Exception;
	
	public String getNewRouter();
	
}
