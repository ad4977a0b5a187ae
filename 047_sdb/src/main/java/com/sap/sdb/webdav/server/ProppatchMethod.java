/*
 * Handles a PROPPATCH request by parsing the request body as a UTF-8 XML document. It passes that
 * document, with the request's locator and header context, to the WebDAV service. A body that
 * cannot be read yields a 400 response instead.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
 *  This data carrying class represents the http PROPPATCH method.
 */
public class ProppatchMethod extends WebDAVMethod {

	/**
	 * Constructor brings the method up to date.
	 */
	public ProppatchMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService webdavService) throws WebDAVException {
		super(methodName, httpRequest, httpResponse, webdavService);
	}

	protected IResponse doWork() throws IOException {
		Document doc;

		try {
			doc = new XMLTransformer("UTF8").toDocument(myHTTPRequest.getInputStream());
		} catch(IOException e) {
			// Only an IOException is caught here. execute() sends this status message as a
			// plain-text body because its code is at least 300.
			IResponse response = new ServerResponse(new Status(400,
			 "Document body could not be read. " + e.toString()));
			return response;
		}

		return getWebDAVService().proppatch(myLocator, myContext, doc);
	}
}
