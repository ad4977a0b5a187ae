/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a handle on a file.
 */
package org.eclipse.webdav.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.SystemException;

public class ResourceHandle extends AbstractResourceHandle {
	public ResourceHandle(DAVClient davClient, ILocator locator) {
		super(davClient, locator);
	}

	/** Creates the file empty (PUT). */
	public void create() throws DAVException {
		IResponse response = null;
		try {
			response = davClient.put(locator, davClient.getDAVFactory().newContext(), new ByteArrayInputStream(new byte[0]));
			examineResponse(response);
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}
}
