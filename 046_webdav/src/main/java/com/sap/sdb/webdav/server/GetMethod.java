/*
 * Serves a GET request. When the context asks for a directory listing it returns the service's dir
 * response; otherwise it returns the service's get response. A successful get of a collection by a
 * user agent matching the Mozilla pattern is swapped for an HTML directory page. writeBody then
 * copies the result stream to the client only for 200 and 206 statuses.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.webdav.storage.Resource;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

public class GetMethod extends WebDAVMethod {
	public GetMethod(
	              String methodName,
	              HttpServletRequest httpRequest,
	              HttpServletResponse httpResponse,
	              WebDAVService service)
	throws WebDAVException {
		super(methodName, httpRequest, httpResponse, service);
	}


	// Methods for WebDAVMethod

	protected IResponse doWork()
	throws IOException {
		boolean directoryListing = myContext.getDirectoryListing();
		String userAgent = myContext.getUserAgent();

		IResponse response;

        if (directoryListing) {
            response = getWebDAVService().dir(myLocator, myContext);
        }
        else {
            response = getWebDAVService().get(myLocator, myContext);
            // The pattern needs at least one character before and after "ozilla", so "Mozilla/5.0"
            // matches but a bare "Mozilla" does not.
            if (response.getStatusCode() == 200 &&
                    userAgent != null && userAgent.matches(".+ozilla.+") &&
                    response.getContext().getContentType().equals(Resource.COLLECTION_CONTENTTYPE)) {
                // The service's response is closed before it is dropped. Any failure while
                // building the HTML page is rethrown as an IOException with the cause attached.
                response.close();
                HTMLResponse htmlResponse = new HTMLResponse(getWebDAVService());
                try {
                    htmlResponse.setHTMLDirectory(myLocator);
                    response = htmlResponse;
                }
                catch (Exception e) {
                    IOException ex = new IOException("Error while creating HTML response: " + e.toString());
                    ex.initCause(e);
                    throw ex;
                }
            }
        }
        return response;
	}

	protected void writeBody(IResponse response, InputStream resultStream)
	throws IOException {
		// Every other status sends no body.
		if (response.getStatusCode() == 200 || response.getStatusCode() == 206) {
			copy(resultStream, myHTTPResponse.getOutputStream());
		}
	}

}
