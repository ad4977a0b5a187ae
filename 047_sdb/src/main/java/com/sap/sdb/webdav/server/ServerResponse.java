/*
 * Implements IResponse for responses built on the server side: a status, a header context and a
 * body stream. A new response starts with an empty body and a content length of zero. Callers can
 * replace the body with setInputStream and change the status afterwards. getDocumentBody parses
 * the body as UTF-8 XML only when the context's content type has the subtype xml.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.http.client.ContentType;
import org.eclipse.webdav.internal.kernel.Context;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
 * Implementation of the interface IResponse, which is needed as return value by all responses
 * and methods of the subpackages webdav.client and webdav.server
 */
public class ServerResponse implements IResponse {
	private Status myStatus;
	private IContext myContext;
	private InputStream myBody;

	public ServerResponse(Status status) {
		myStatus = status;
		byte[] buffer = new String("").getBytes();
          
		// use an empty ByteArrayInputStream instead of null, so the body can always be closed
		myBody = new ByteArrayInputStream(buffer);
		myContext = new Context();
		// Zero matches the empty body; writeHeader in WebDAVMethod copies this value, so a caller
		// supplying a real body must update it.
		myContext.setContentLength(0L);
	}
  
	public void close() throws IOException {
		myBody.close();
	}

	public IContext getContext() {
		return myContext;
	}

	public Document getDocumentBody() throws IOException {
		if (hasDocumentBody()){
			return new XMLTransformer("UTF8").toDocument(myBody);
		}
		else
			throw new IOException("This response doesn't have an XML document as its body");
	}

	public InputStream getInputStream() {
		return myBody;
	}

	public int getStatusCode() {
		return myStatus.getCode();
	}
    
	public String getStatusMessage() {
		return myStatus.getMessage();
	}

	public boolean hasDocumentBody() {
		ContentType contentType = new ContentType(getContext().getContentType());
		if (contentType != null)
			return "xml".equals(contentType.getSubtype());
		else 
			return false;
	}
    
	public void setStatus(Status status) {
		myStatus = status;
	}
    
	public void setStatus(Status status, String explanation) {
		// Keeps the code and appends the explanation, e.g. status 404 "Not Found" with "x" becomes
		// 404 "Not Found: x".
		myStatus = new Status(status.getCode(), status.getMessage() + ": " + explanation);
	}

	public void setInputStream(InputStream inputStream) {
		myBody = inputStream;
	}
}
