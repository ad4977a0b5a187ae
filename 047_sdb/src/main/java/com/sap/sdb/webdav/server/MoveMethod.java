/*
 * Handles a WebDAV MOVE request. It resolves the Destination header into a locator, parses an
 * optional XML request body, and hands source, destination, context and body to the service's move
 * operation, returning its response. A malformed or missing destination yields a 400 response
 * without reading the body.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
 * The class represents a MOVE method
 */

public class MoveMethod extends WebDAVMethod {

  public MoveMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  /**
   * getDestination throws for an unparsable URL and returns null for an absent header. Both cases
   * become a returned 400 ServerResponse, not an exception.
   */
  protected IResponse doWork() throws IOException {
    ILocator destinationLocator = null;
    try {
      destinationLocator = getDestination();
    } catch (MalformedURLException mue) {
      IResponse response = new ServerResponse(new Status(400, "Malformed destination URL"));
      return response;
    }
    if (destinationLocator == null) {
      IResponse response = new ServerResponse(new Status(400, "Missing 'Destination:' header in " + getMethodName()
          + " method"));
      return response;
    }

    // get the request body as XML tree, if there is one in the request
    Document body = null;
    // A length of 0, or -1 when the servlet cannot tell it, skips parsing and passes a null body
    // to the service.
    if (myHTTPRequest.getContentLength() > 0) {
      try {
        body = (new XMLTransformer("UTF8")).toDocument(myHTTPRequest.getInputStream());
      } catch (IOException ioe) {
        // Parse failures leave as an IOException that keeps the cause's text, unlike the 400
        // responses above.
        throw new IOException("Unable to parse request body for MOVE: " + ioe.toString());
      }
    }

    IResponse response = getWebDAVService().move(myLocator, destinationLocator, myContext, body);
    return response;
  }

}
