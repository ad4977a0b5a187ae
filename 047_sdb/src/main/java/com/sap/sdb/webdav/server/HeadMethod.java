package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
 * The HeadMethod class implements a HTTP HEAD operation. It returns meta information about the specified resource
 * but does not return the body.
 */

public class HeadMethod extends WebDAVMethod {

  /**
   * HEAD passes the target and context to the service's head operation and reads no request body.
   */
  public HeadMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  protected IResponse doWork() throws IOException {
    return getWebDAVService().head(myLocator, myContext);
  }

}
