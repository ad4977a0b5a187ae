/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a response with status,
 * header context and body.
 */
package org.eclipse.webdav;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public interface IResponse {
	public void close() throws IOException;
	public IContext getContext();
	public Document getDocumentBody() throws IOException;
	public InputStream getInputStream();
	public int getStatusCode();
	public String getStatusMessage();
	public boolean hasDocumentBody();
}
