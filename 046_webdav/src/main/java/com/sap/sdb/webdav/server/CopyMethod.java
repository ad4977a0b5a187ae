/*
 * Handles a COPY request. It turns the Destination header into a locator and answers 400 itself
 * when that header is malformed or missing. It then parses an optional XML request body and passes
 * source, destination, context and body to the service's copy operation, returning that response.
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

public class CopyMethod extends WebDAVMethod {
    public CopyMethod(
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
        ILocator destinationLocator = null;
        try {
            destinationLocator = getDestination();
        }
        catch (MalformedURLException e) {
            IResponse response = new ServerResponse(new Status(400, "Malformed destination URL"));
            return response;
        }
        if (destinationLocator == null) {
            IResponse response = new ServerResponse(new Status(400, "Missing 'Destination:' header in " + getMethodName() + " method"));
            return response;
        }
        Document body = null;
        // The body is parsed only for a positive Content-Length. An unknown length (-1) or zero
        // leaves it null, and the service gets null. A parse failure is rethrown as an
        // IOException, not turned into a 400.
        if (myHTTPRequest.getContentLength() > 0) {
            try {
                body = new XMLTransformer("UTF8").toDocument(myHTTPRequest.getInputStream());
            }
            catch (IOException e) {
                throw new IOException("Unable to parse request body for COPY: " + e.toString());
            }
        }
        IResponse response = getWebDAVService().copy(myLocator, destinationLocator, myContext, body);
        return response;
    }
}
