package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.dom.PropFind;
import org.eclipse.webdav.internal.kernel.DocumentFactory;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
 * The PropFindMethod class implements a WebDAV PropFind method.
 */

public class PropfindMethod extends WebDAVMethod {

  public PropfindMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  /**
   * An unreadable body gives 400. Otherwise the service always gets a document, never null.
   */
  protected IResponse doWork() throws IOException {
    // get the request body as XML tree (empty body valid to allow allprop)
    Document body = null;
    if (myHTTPRequest.getContentLength() > 0) {
      try {
        body = (new XMLTransformer("UTF8")).toDocument(myHTTPRequest.getInputStream());
      } catch (IOException e) {

        IResponse response = new ServerResponse(new Status(400, "Document body could not be read. " + e.toString()));
        return response;
      }
    } else {
      // create empty propfind document if there is no body => allprop
      body = (new DocumentFactory()).newDocument();
      PropFind propfind = PropFind.create(body);
      propfind.setIsAllProp(true);
    }

    return getWebDAVService().propfind(myLocator, myContext, body);
  }

}
