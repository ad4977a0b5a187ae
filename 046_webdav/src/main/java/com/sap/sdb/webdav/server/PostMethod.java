/*
 * Handles POST by choosing an operation from the context's "xdb" value. "xput", "xquery" and
 * "xupdate" call the matching service operation with the raw request stream; any other or missing
 * value falls back to put. The chosen option is kept in a field so that writeBody, called after
 * doWork, sends a body only for a successful xquery.
 */
package com.sap.sdb.webdav.server;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IResponse;

/**
 * This class implements the WebDAV POST method. It uses the POST method to implement the XDAV protocol.
 * 
 */
public class PostMethod extends WebDAVMethod {

    /**
     * Set in doWork and read in writeBody, so doWork must run first. It is reset to null on each
     * call.
     */
    private String myXDBOption;

    public PostMethod(
                    String methodName,
                    HttpServletRequest httpRequest,
                    HttpServletResponse httpResponse,
                    WebDAVService service
    ) throws WebDAVException {
        super(methodName, httpRequest, httpResponse, service);
    }

    public IResponse doWork() throws IOException {
        myXDBOption = null;
        // Without a context no option is read and the request is handled as a plain put.
        if (myContext != null) {
            myXDBOption = myContext.get("xdb");
        }
        if (myXDBOption != null) {
            if (myXDBOption.equals("xput")) {
                return getWebDAVService().xput(myLocator, myContext, myHTTPRequest.getInputStream());
            }
            else if (myXDBOption.equals("xquery")) {
                return getWebDAVService().xquery(myLocator, myContext, myHTTPRequest.getInputStream());
            }
            else if (myXDBOption.equals("xupdate")) {
                return getWebDAVService().xupdate(myLocator, myContext, myHTTPRequest.getInputStream());
            }
        }
        // Unrecognised option values such as "xdelete" reach this line as well.
        return getWebDAVService().put(myLocator, myContext, myHTTPRequest.getInputStream());
    }

    protected void writeBody(IResponse response, InputStream resultStream) throws IOException {
        // Responses from xput, xupdate and put, and failed xquery responses, send no body.
        if (myXDBOption != null && myXDBOption.equals("xquery") && response.getStatusCode() == 200) {
            copy(resultStream, myHTTPResponse.getOutputStream());
        }
    }

}
