/*
 * Handles an OPTIONS request by handing the locator and context to the service's options operation
 * and returning its response unchanged.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

public class OptionsMethod extends WebDAVMethod {
	public OptionsMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService service)
	throws WebDAVException {
		super(methodName, httpRequest, httpResponse, service);
	}

	protected IResponse doWork()
	throws IOException {
		return getWebDAVService().options(myLocator, myContext);
	}
}
