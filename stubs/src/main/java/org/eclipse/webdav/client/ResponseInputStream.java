/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the body of a response;
 * closing it closes the response.
 */
package org.eclipse.webdav.client;

import java.io.FilterInputStream;
import java.io.IOException;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.IResponse;

public class ResponseInputStream extends FilterInputStream {
	private IResponse myResponse;

	public ResponseInputStream(IResponse response) {
		super(response.getInputStream());
		myResponse = response;
	}

	public IContext getContext() {
		return myResponse.getContext();
	}

	public void close() throws IOException {
		myResponse.close();
	}
}
