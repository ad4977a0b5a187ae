/*
 * Handles a WebDAV LOCK request. The request body is always parsed as a UTF-8 XML document and
 * passed, with locator and context, to the service's lock operation. A body that cannot be read
 * becomes a 400 response instead of an exception.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
 * The class represents a LOCK method
 */

public class LockMethod extends WebDAVMethod {

  public LockMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  /**
   * The body is parsed without checking Content-Length, so a request without a body still goes
   * through the parser.
   */
  protected IResponse doWork() throws IOException {
    // get the request body as XML tree
    Document body = null;
    try {
      body = (new XMLTransformer("UTF8")).toDocument(myHTTPRequest.getInputStream());
    } catch (IOException e) {

      IResponse response = new ServerResponse(new Status(400, "Document body could not be read. " + e.toString()));
      return response;
    }

    return getWebDAVService().lock(myLocator, myContext, body);
  }

  /**
   * Write the result body to the client if necessary.
   */
  protected void writeBody(IResponse response, InputStream resultStream) throws IOException {

    // Only 200, 201 and 207 responses send the result stream to the client; for any other status
    // nothing is copied.
    if ((response.getStatusCode() == 200) || (response.getStatusCode() == 201) || (response.getStatusCode() == 207)) {
      copy(resultStream, myHTTPResponse.getOutputStream());
    }
  }

}
