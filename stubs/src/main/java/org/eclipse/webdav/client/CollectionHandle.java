/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a handle on a collection.
 */
package org.eclipse.webdav.client;

import java.io.IOException;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.SystemException;

public class CollectionHandle extends AbstractResourceHandle {
	public CollectionHandle(DAVClient davClient, ILocator locator) {
		super(davClient, locator);
	}

	/** Creates the collection (MKCOL). */
	public void create() throws DAVException {
		IResponse response = null;
		try {
			response = davClient.mkcol(locator, davClient.getDAVFactory().newContext(), null);
			examineResponse(response);
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}

	/** Creates the collection and its missing ancestors; an existing collection is left as it is. */
	public void mkdirs() throws DAVException {
		IResponse response = null;
		try {
			response = davClient.mkcol(locator, davClient.getDAVFactory().newContext(), null);
			if (response.getStatusCode() == 409) {
				closeResponse(response);
				getParent().mkdirs();
				response = davClient.mkcol(locator, davClient.getDAVFactory().newContext(), null);
			}
			if (response.getStatusCode() != 405 || !isCollection())
				examineResponse(response);
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}
}
