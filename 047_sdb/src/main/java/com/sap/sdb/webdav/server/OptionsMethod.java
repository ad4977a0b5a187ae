/*
 * Answers an OPTIONS request by passing the target locator and context to the service's options
 * operation and returning its response; no request body is read.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

public class OptionsMethod extends WebDAVMethod {

  public OptionsMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  protected IResponse doWork() throws IOException {
    return getWebDAVService().options(myLocator, myContext);
  }
}
