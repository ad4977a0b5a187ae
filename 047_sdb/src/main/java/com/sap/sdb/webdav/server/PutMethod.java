package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
 *  This data carrying class represents the http PUT method.
 */
public class PutMethod extends WebDAVMethod {

	/**
	 * Constructor brings the method up to date.
	 */
	public PutMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService webdavService) throws WebDAVException {
		super(methodName, httpRequest, httpResponse, webdavService);
	}

	public IResponse doWork() throws IOException {
		return getWebDAVService().put(myLocator, myContext, myHTTPRequest.getInputStream());
	}
}
