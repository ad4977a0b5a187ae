package com.sap.sdb.webdav.server;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

public class PostMethod extends WebDAVMethod {

  public PostMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  /**
   * Set by doWork and read by writeBody, so doWork must run first for the same request.
   */
  private String myXDBOption;

  /**
   * Determines if POST operation is plain or contains special instructions (X-Commands like xput, xquery, xupdate).
   */
  public IResponse doWork() throws IOException {

    // check for X-SDB commands
    myXDBOption = null;
    if (myContext != null) {
      myXDBOption = myContext.get("xdb");
    }

    // Any other "xdb" value, or none at all, falls through to a plain put.
    if (myXDBOption != null) {
      if (myXDBOption.equals("xput")) {
        return getWebDAVService().xput(myLocator, myContext, myHTTPRequest.getInputStream());
      } else if (myXDBOption.equals("xquery")) {
        return getWebDAVService().xquery(myLocator, myContext, myHTTPRequest.getInputStream());
      } else if (myXDBOption.equals("xupdate")) {
        return getWebDAVService().xupdate(myLocator, myContext, myHTTPRequest.getInputStream());
      }
    }
    return getWebDAVService().put(myLocator, myContext, myHTTPRequest.getInputStream());
  }

  /**
   * Write the result body to the client if necessary. If a query has been sent, the query-result is sent back to the client.
   */
  protected void writeBody(IResponse response, InputStream resultStream) throws IOException {

    // If the method has been a xquery-command and the result is okay, send the
    // resulting stream to the client. Otherwise do nothing.
    if (((myXDBOption != null) && (myXDBOption.equals("xquery")) && (response.getStatusCode() == 200))) {
      // Only an xquery with status 200 returns its result. xput, xupdate and put send no body.
      copy(resultStream, myHTTPResponse.getOutputStream());
    }
  }
}
