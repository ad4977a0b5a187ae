/*
 * Handles a LOCK request. It parses the request body as UTF-8 XML and answers 400 itself when the
 * body cannot be read; otherwise it passes the document to the service's lock operation. writeBody
 * copies the result to the client only for 200, 201 and 207 statuses.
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

public class LockMethod extends WebDAVMethod {
	public LockMethod(String methodName, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WebDAVService service)
	throws WebDAVException {
		super(methodName, httpRequest, httpResponse, service);
	}

	protected IResponse doWork()
	throws IOException {
		Document document;
		// Unlike COPY, MOVE and PROPFIND, no Content-Length check comes first, so an empty body is
		// handed to the parser too.
		try {
			document = new XMLTransformer("UTF8").toDocument(myHTTPRequest.getInputStream());
		}
		catch (IOException e) {
			IResponse response = new ServerResponse(new Status(400, "Document body could not be read. " + e.toString()));		
			return response;
		}
		return getWebDAVService().lock(myLocator, myContext, document);
	}

	protected void writeBody(IResponse response, InputStream resultStream)
	throws IOException {
		if (response.getStatusCode() == 200 || response.getStatusCode() == 201 || response.getStatusCode() == 207) {
			copy(resultStream, myHTTPResponse.getOutputStream());
		}
	}
}
