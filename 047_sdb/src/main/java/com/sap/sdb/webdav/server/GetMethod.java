package com.sap.sdb.webdav.server;

import com.sap.sdb.webdav.storage.Resource;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
 * Handles GET. Collections can be shown as an HTML listing, either when the context asks for one
 * or for matching browser user agents.
 */
public class GetMethod extends WebDAVMethod {

  public GetMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service)
      throws WebDAVException {
    super(methodName, request, response, service);
  }

  // check if a collection should be displayed in HTML format, otherwise call the WebDAV default 'GET'
  protected IResponse doWork() throws IOException {
    IResponse response;
    // When a directory listing is requested, dir() is used and the plain get is skipped.
    boolean directoryListing = myContext.getDiretoryListing();
    String userAgent = myContext.getUserAgent();

    if (directoryListing) {
      // if the directory listing has been requested, call dir(), and return result
      response = ((WebDAVService) getWebDAVService()).dir(myLocator, myContext);

    } else {

      // Otherwise, call default-get
      response = getWebDAVService().get(myLocator, myContext);

      // If Mozilla browser is used as client, and get has been applied to
      // a collection, generate a HTML-response as directory:
      if ((response.getStatusCode() == 200) && (userAgent != null) && userAgent.matches(".+ozilla.+")
          && (response.getContext().getContentType().equals(Resource.COLLECTION_CONTENTTYPE))) {

        // replace the response by a nice HTML-formated directory listing
        response.close();
        // The first response has already been closed, so if building the HTML fails, the exception
        // is the only result.
        HTMLResponse htmlResponse = new HTMLResponse((WebDAVService) getWebDAVService());

        try {
          htmlResponse.setHTMLDirectory(myLocator);
          response = htmlResponse;
        } catch (Exception e) {
          IOException ex = new IOException("Error while creating HTML response: " + e.toString());
          ex.initCause(e);
          throw ex;
        }
      }
    }

    return response;
  }

  /**
   * Writes the InputStream from the IResponse into the HTTPResponse, but only for the status codes 200 and 206.
   * 
   * @param response
   *          WebDAV-response
   * @param resultStream
   *          resultstream from IResponse
   */
  protected void writeBody(IResponse response, InputStream resultStream) throws IOException {

    // Only 200 and 206 send a body. Other statuses send headers only.
    if ((response.getStatusCode() == 200) || (response.getStatusCode() == 206)) {
      copy(resultStream, myHTTPResponse.getOutputStream());
    }
  }

}
