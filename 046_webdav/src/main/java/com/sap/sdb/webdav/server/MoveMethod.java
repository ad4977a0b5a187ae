/*
 * Handles a MOVE request. It resolves the Destination header into a locator and returns 400 itself
 * for a malformed or missing header. It parses an XML body only when one is announced and passes
 * source, destination, context and body to the service's move operation, whose response is
 * returned.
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

public class MoveMethod extends WebDAVMethod {
    public MoveMethod(
            String methodName,
            HttpServletRequest httpRequest,
            HttpServletResponse httpResponse,
            WebDAVService service)
            throws WebDAVException {
        super(methodName, httpRequest, httpResponse, service);
    }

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
        // Only a positive Content-Length triggers parsing, so the service may receive a null body.
        // Parse failures propagate as an IOException rather than a 400.
        if (myHTTPRequest.getContentLength() > 0) {
            try {
                body = new XMLTransformer("UTF8").toDocument(myHTTPRequest.getInputStream());
            }
            catch (IOException e) {
                throw new IOException("Unable to parse request body for MOVE: " + e.toString());
            }
        }
        IResponse response = getWebDAVService().move(myLocator, destinationLocator, myContext, body);
        return response;
    }

}
