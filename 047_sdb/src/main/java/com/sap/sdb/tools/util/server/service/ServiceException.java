package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.ServerException;

/** Exception thrown by services.
 *
 */
public class ServiceException extends ServerException {
	/** Constructor used if no server available.
	 *	In this case, pass only a string identifying the server.
	 */
	public ServiceException(String serverName, String detail) {
		// Used when no service object exists. The message is prefixed with "unknown Service: ".
		super(serverName, "unknown Service: " + detail);
	}

	/** Constructor for internal services' failures.
	 *	The name of the service's owner server is taken from the service.
	 */
	public ServiceException(Service service, String detail) {
		// The service and its server must be non-null. The message becomes, for example, "Service
		// <EchoService>: detail".
		super((service.getServer()).getName(), "Service <" + service.getName() + ">: " + detail);
	}
}
