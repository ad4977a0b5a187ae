/*
 * Handles a HEAD request by passing the request's locator and context to the service's head
 * operation and returning that response unchanged, with no body parsing or checks of its own.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
 * Reads metadata of a DAV resource.
 * 
 * 
 */

public class HeadMethod extends WebDAVMethod {
	public HeadMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService service)
	throws WebDAVException {
		super(methodName, httpRequest, httpResponse, service);
	}


	// Methods for WebDAVMethod

	protected IResponse doWork()
	throws IOException {
		return getWebDAVService().head(myLocator, myContext);
	}
}
