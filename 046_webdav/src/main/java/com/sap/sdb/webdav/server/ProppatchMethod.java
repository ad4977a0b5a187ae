package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
* Class implementing the WebDAV PROPPATCH method.
*/

public class ProppatchMethod extends WebDAVMethod {
	/**
	 * Creates a PROPPATCH request execution context for this service.
	 *
	 * @param	method		The method name.
	 * @param	request	The request.
	 * @param	response The response.
	 *	@param	service   An instance of the WebDAVService.
	 *
	 */

	public ProppatchMethod(String method, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
        throws WebDAVException
	{
		super(method, request, response, service);
	}

	/**
	 * Executes the WebDAV PROPPATCH method. 
	 */

	protected IResponse doWork() throws IOException
	{
	    Document doc;
	    try {
            doc = new XMLTransformer( "UTF8" ).toDocument( myHTTPRequest.getInputStream() );
		}
		catch (IOException e) {
			return new ServerResponse(new Status(400, "Document body could not be read. " + e.toString()));
		}
	    return getWebDAVService().proppatch(myLocator, myContext, doc);
	}
}
