/*
 * Handles a WebDAV DELETE request by passing the target locator and request context straight to
 * the service's delete operation and returning its response unchanged; no request body is read.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

public class DeleteMethod extends WebDAVMethod {

  public DeleteMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  public IResponse doWork() throws IOException {
    return getWebDAVService().delete(myLocator, myContext);
  }
}
