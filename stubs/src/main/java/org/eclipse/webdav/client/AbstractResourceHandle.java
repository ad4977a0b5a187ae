/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a handle on one resource
 * of a WebDAV server, reached through a DAVClient. Error answers become WebDAVExceptions (4xx:
 * ClientException); a 207 answer with failed members becomes a MultiStatusException.
 */
package org.eclipse.webdav.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.LockDiscovery;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.dom.Prop;
import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.ClientException;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.eclipse.webdav.internal.kernel.MultiStatusException;
import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.kernel.SystemException;
import org.eclipse.webdav.internal.kernel.WebDAVException;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyValues;
import org.eclipse.webdav.internal.utils.URLDecoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractResourceHandle {
	protected DAVClient davClient;
	protected ILocator locator;

	public AbstractResourceHandle(DAVClient davClient, ILocator locator) {
		this.davClient = davClient;
		this.locator = locator;
	}

	public DAVClient getDAVClient() {
		return davClient;
	}

	public ILocator getLocator() {
		return locator;
	}

	public abstract void create() throws DAVException;

	public boolean exists() throws DAVException {
		IResponse response = null;
		try {
			response = davClient.head(locator, davClient.getDAVFactory().newContext());
			if (response.getStatusCode() == 404)
				return false;
			examineResponse(response);
			return true;
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}

	public CollectionHandle getParent() throws DAVException {
		String url = locator.getResourceURL();
		url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		return new CollectionHandle(davClient, davClient.getDAVFactory().newLocator(url.substring(0, url.lastIndexOf('/') + 1)));
	}

	/** PROPFIND: URL -> (QualifiedName -> PropertyStatus). A null name list asks for all properties. */
	public URLTable getProperties(Collection propertyNames, String depth) throws DAVException {
		Document document = davClient.getDAVFactory().newDocument();
		Element propfind = document.createElementNS("DAV:", "D:propfind");
		document.appendChild(propfind);
		if (propertyNames == null) {
			propfind.appendChild(document.createElementNS("DAV:", "D:allprop"));
		} else {
			Prop prop = new Prop((Element) propfind.appendChild(document.createElementNS("DAV:", "D:prop")));
			for (Iterator names = propertyNames.iterator(); names.hasNext();)
				prop.addPropertyName((QualifiedName) names.next());
		}
		return propfind(document, depth);
	}

	public URLTable getProperties(String depth) throws DAVException {
		return getProperties(null, depth);
	}

	public PropertyStatus getProperty(QualifiedName propertyName) throws DAVException {
		Vector names = new Vector();
		names.add(propertyName);
		try {
			Hashtable properties = (Hashtable) getProperties(names, "0").get(locator.getResourceURL());
			PropertyStatus property = properties == null ? null : (PropertyStatus) properties.get(propertyName);
			if (property == null)
				throw new ClientException(404, "Property " + propertyName + " not found on " + locator.getResourceURL());
			return property;
		} catch (MalformedURLException e) {
			throw new SystemException(e);
		}
	}

	public URLTable getPropertyNames(String depth) throws DAVException {
		Document document = davClient.getDAVFactory().newDocument();
		Element propfind = document.createElementNS("DAV:", "D:propfind");
		document.appendChild(propfind).appendChild(document.createElementNS("DAV:", "D:propname"));
		return propfind(document, depth);
	}

	public IContext head() throws DAVException {
		IResponse response = null;
		try {
			response = davClient.head(locator, davClient.getDAVFactory().newContext());
			examineResponse(response);
			return response.getContext();
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}

	public boolean isCollection() throws DAVException {
		try {
			return ElementEditor.hasChild(getProperty(WebDAVPropertyNames.DAV_RESOURCE_TYPE).getProperty(),
				WebDAVPropertyValues.DAV_COLLECTION_RESOURCE_TYPE);
		} catch (MalformedElementException e) {
			throw new SystemException(e);
		}
	}

	public boolean isLocked() throws DAVException {
		try {
			return new LockDiscovery(getProperty(WebDAVPropertyNames.DAV_LOCK_DISCOVERY).getProperty()).getActiveLocks().hasMoreElements();
		} catch (MalformedElementException e) {
			throw new SystemException(e);
		}
	}

	public LockToken lock() throws DAVException {
		return lock(false, "infinity", -1, null);
	}

	/** A negative timeout asks for an infinite lock. */
	public LockToken lock(boolean shared, String depth, int timeout, String owner) throws DAVException {
		IContext context = davClient.getDAVFactory().newContext();
		context.setDepth(depth);
		context.put("Timeout", timeout < 0 ? "Infinite" : "Second-" + timeout);
		return sendLock(context, shared, owner);
	}

	public void refreshLock(LockToken lockToken, int timeout) throws DAVException {
		IContext context = davClient.getDAVFactory().newContext();
		context.setIfKey("(" + lockToken.getToken() + ")");
		context.put("Timeout", timeout < 0 ? "Infinite" : "Second-" + timeout);
		sendLock(context, false, null);
	}

	public void unlock(LockToken lockToken) throws DAVException {
		IResponse response = null;
		try {
			IContext context = davClient.getDAVFactory().newContext();
			context.setLockToken(lockToken.getToken());
			response = davClient.unlock(locator, context);
			examineResponse(response);
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}

	public String toString() {
		return locator.getResourceURL();
	}

	public static void examineResponse(IResponse response) throws DAVException {
		int code = response.getStatusCode();
		if (code >= 400 && code < 500)
			throw new ClientException(code, code + " " + response.getStatusMessage());
		if (code >= 300)
			throw new WebDAVException(code, code + " " + response.getStatusMessage());
	}

	/** Throws a MultiStatusException (URL -> Status) when a 207 answer names a failed resource. */
	public static void examineMultiStatusResponse(IResponse response) throws DAVException {
		if (response.getStatusCode() != 207)
			return;
		URLTable failed = new URLTable();
		try {
			NodeList responses = response.getDocumentBody().getElementsByTagNameNS("DAV:", "response");
			for (int i = 0; i < responses.getLength(); i++) {
				URL url = null;
				NodeList nodes = ((Element) responses.item(i)).getElementsByTagNameNS("DAV:", "*");
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					if ("href".equals(node.getLocalName()))
						url = new URL(URLDecoder.decode(node.getTextContent().trim()));
					else if ("status".equals(node.getLocalName()) && url != null) {
						Status status = parseStatus(node.getTextContent());
						if (status.getCode() >= 300)
							failed.put(url, status);
					}
				}
			}
		} catch (IOException e) {
			throw new SystemException(e);
		}
		if (!failed.isEmpty())
			throw new MultiStatusException(failed, "207 Multi-Status: the operation failed for some resources");
	}

	public static void closeResponse(IResponse response) {
		try {
			if (response != null)
				response.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	/** "HTTP/1.1 404 Not Found" -> Status(404, "Not Found") */
	private static Status parseStatus(String statusLine) {
		String[] parts = statusLine.trim().split(" ", 3);
		return new Status(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
	}

	private URLTable propfind(Document document, String depth) throws DAVException {
		IResponse response = null;
		try {
			IContext context = davClient.getDAVFactory().newContext();
			context.setDepth(depth);
			response = davClient.propfind(locator, context, document);
			examineResponse(response);
			URLTable table = new URLTable();
			NodeList responses = response.getDocumentBody().getElementsByTagNameNS("DAV:", "response");
			for (int i = 0; i < responses.getLength(); i++) {
				Element resource = (Element) responses.item(i);
				Node href = resource.getElementsByTagNameNS("DAV:", "href").item(0);
				Hashtable properties = new Hashtable();
				table.put(new URL(URLDecoder.decode(href.getTextContent().trim())), properties);
				NodeList props = resource.getElementsByTagNameNS("DAV:", "prop");
				for (int j = 0; j < props.getLength(); j++) {
					for (Node node = props.item(j).getFirstChild(); node != null; node = node.getNextSibling()) {
						if (node instanceof Element) {
							QualifiedName name = ElementEditor.getQualifiedName((Element) node);
							properties.put(name, new PropertyStatus(name, (Element) node));
						}
					}
				}
			}
			return table;
		} catch (IOException e) {
			throw new SystemException(e);
		} catch (MalformedElementException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}

	private LockToken sendLock(IContext context, boolean shared, String owner) throws DAVException {
		Document document = davClient.getDAVFactory().newDocument();
		Element lockinfo = document.createElementNS("DAV:", "D:lockinfo");
		document.appendChild(lockinfo);
		lockinfo.appendChild(document.createElementNS("DAV:", "D:lockscope"))
			.appendChild(document.createElementNS("DAV:", shared ? "D:shared" : "D:exclusive"));
		lockinfo.appendChild(document.createElementNS("DAV:", "D:locktype"))
			.appendChild(document.createElementNS("DAV:", "D:write"));
		if (owner != null)
			lockinfo.appendChild(document.createElementNS("DAV:", "D:owner")).appendChild(document.createTextNode(owner));
		IResponse response = null;
		try {
			response = davClient.lock(locator, context, document);
			examineResponse(response);
			examineMultiStatusResponse(response);
			return new LockToken(response.getContext().getLockToken());
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			closeResponse(response);
		}
	}
}
