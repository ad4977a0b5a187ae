/*
 * Handles a DELETE request by passing the request's locator and context straight to the service's
 * delete operation and returning its response unchanged, with no body or checks of its own.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

public class DeleteMethod extends WebDAVMethod {
    public DeleteMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService service)
            throws WebDAVException {
        super(methodName, httpRequest, httpResponse, service);
    }

    public IResponse doWork()
            throws IOException {
        return getWebDAVService().delete(myLocator, myContext);
    }
}
