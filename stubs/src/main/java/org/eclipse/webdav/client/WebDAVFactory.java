/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): makes contexts,
 * locators and documents.
 */
package org.eclipse.webdav.client;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.internal.kernel.Context;
import org.eclipse.webdav.internal.kernel.DocumentFactory;
import org.w3c.dom.Document;

public class WebDAVFactory {
	/** A resource named by its (not encoded) URL; the label is not used. */
	private static class Locator implements ILocator {
		private String myResourceURL;

		Locator(String resourceURL) {
			myResourceURL = resourceURL;
		}

		public String getResourceURL() {
			return myResourceURL;
		}

		public boolean equals(Object obj) {
			return obj instanceof ILocator && myResourceURL.equals(((ILocator) obj).getResourceURL());
		}

		public int hashCode() {
			return myResourceURL.hashCode();
		}

		public String toString() {
			return myResourceURL;
		}
	}

	public IContext newContext() {
		return new Context();
	}

	public ILocator newLocator(String resourceURL) {
		return new Locator(resourceURL);
	}

	public ILocator newLocator(String resourceURL, String label) {
		return new Locator(resourceURL);
	}

	public Document newDocument() {
		return new DocumentFactory().newDocument();
	}
}
