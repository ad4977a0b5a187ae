/*
 * Handles a MKCOL request. A request with a positive Content-Length is refused with the
 * unsupported-media-type status before the service is reached. Otherwise the service's mkcol
 * operation runs with a null body.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * Creates a new WebDAV collection.
 * 
 * 
 */

public class MkcolMethod extends WebDAVMethod {
	public MkcolMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService service)
	throws WebDAVException {
		super(methodName, httpRequest, httpResponse, service);
	}

	public IResponse doWork()
	throws IOException {
		// An unknown length (-1) or zero counts as no body and goes on to mkcol.
		if (myHTTPRequest.getContentLength() > 0) {
			//  The server does not support the body of a MKCOL.
			return new ServerResponse(Status.UNSUPPORTED_MEDIA_TYPE);
		}
		else {
			return getWebDAVService().mkcol(myLocator, myContext, null);
		}
	}
}
