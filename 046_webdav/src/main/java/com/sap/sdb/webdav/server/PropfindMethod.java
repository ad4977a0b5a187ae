/*
 * Handles PROPFIND. A body with a positive Content-Length is parsed as UTF-8 XML, and a read
 * failure is answered with 400. A request without one gets a generated document asking for all
 * properties. The resulting document goes to the service's propfind operation.
 */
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
 * Reads properties of a WebDAV resource.
 * 
 * 
 */

public class PropfindMethod extends WebDAVMethod {
    public PropfindMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService service)
            throws WebDAVException {
        super(methodName, httpRequest, httpResponse, service);
    }

    protected IResponse doWork()
            throws IOException {
        Document document;
        // An unknown Content-Length (-1) is treated like an empty body.
        if (myHTTPRequest.getContentLength() > 0) {
            try {
                document = new XMLTransformer("UTF8").toDocument(myHTTPRequest.getInputStream());
            }
            catch (IOException e) {
                IResponse response = new ServerResponse(new Status(400, "Document body could not be read. " + e.toString()));
                return response;
            }
        }
        else {
            // With no body, a propfind element with allprop set is built, so the service always
            // receives a document.
            document = new DocumentFactory().newDocument();
            PropFind propfind = PropFind.create(document);
            propfind.setIsAllProp(true);
        }
        return getWebDAVService().propfind(myLocator, myContext, document);
    }
}
