package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
 *  This data carrying class represents the http UNLOCK method.
 */
public class UnlockMethod extends WebDAVMethod {

	/**
	 * Constructor brings the method up to date.
	 */
	public UnlockMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService webdavService) throws WebDAVException {
		super(methodName, httpRequest, httpResponse, webdavService);
	}

	protected IResponse doWork() throws IOException {
		return getWebDAVService().unlock(myLocator, myContext);
	}
}
