package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
* Class implementing the WebDAV UNLOCK method.
*/

public class UnlockMethod extends WebDAVMethod {
	/**
	 * Creates an UNLOCK request execution context for this service.
	 *
	 * @param	method		The method name.
	 * @param	request	The request.
	 * @param	response The response.
	 *	@param	service   An instance of the WebDAVService.
	 *
	 */

	public UnlockMethod(String method, HttpServletRequest request, HttpServletResponse response,
	        WebDAVService service) throws WebDAVException
	{
		super(method, request, response,service);
	}

	/**
	 * Executes the WebDAV UNLOCK method. 
	 */

	protected IResponse doWork() throws IOException
	{
		return getWebDAVService().unlock(myLocator,myContext);
	}
}
