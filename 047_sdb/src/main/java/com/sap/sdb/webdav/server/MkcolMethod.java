/*
 * Handles a WebDAV MKCOL request by calling the service's mkcol operation with locator, context
 * and no body.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * The class represents a MKCOL method
 */

public class MkcolMethod extends WebDAVMethod {

  public MkcolMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  /**
   * A request declaring a positive Content-Length is refused with 415 Unsupported Media Type
   * before the service is called; a length of 0 or -1 (unknown) passes.
   */
  public IResponse doWork() throws IOException {
    // don't support mime body yet
    if (myHTTPRequest.getContentLength() > 0) {
      return new ServerResponse(Status.UNSUPPORTED_MEDIA_TYPE);
    }
    return getWebDAVService().mkcol(myLocator, myContext, null);
  }

}
