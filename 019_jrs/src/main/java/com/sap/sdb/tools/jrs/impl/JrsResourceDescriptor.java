/*
 * Reads five fixed WebDAV properties of one resource and keeps their text values for later lookup.
 * getDescriptor creates an instance and asks the handle for the names in the shared static list
 * with depth "0". It copies the first entry of the response into a per-instance table and turns
 * DAV and I/O failures into Jrs exceptions. The getters read that table using keys taken from the
 * shared list by position, so the list order must match the indexes they use.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsResourceDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.webdav.client.PropertyStatus;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;
import org.eclipse.webdav.internal.kernel.SystemException;
import org.eclipse.webdav.internal.kernel.WebDAVException;

public class JrsResourceDescriptor implements IJrsResourceDescriptor {
	
	/**
	 * Shared by all instances and filled once, in this order: 0 displayname, 1 getcontenttype, 2
	 * getcontentlength, 3 getlastmodified, 4 resourcetype. The getters depend on these positions.
	 */
	protected static ArrayList mDescriptorProps = new ArrayList();

	/**
	 * Maps each property name to its text value. It stays null until getDescriptor fills it, and
	 * every getter that reads it throws JrsInternalException while it is null.
	 */
	private Hashtable mProplist = null;
	
	private JrsResourceDescriptor() {
		JrsLog.getLogger().trace();
		
		// The lock and the size check let only the first construction add the five names, so
		// concurrent first calls cannot add them twice.
		synchronized (mDescriptorProps) {
			if (mDescriptorProps.size() == 0) {
				mDescriptorProps.add(new QualifiedNameImpl("DAV:", "displayname"));
				mDescriptorProps.add(new QualifiedNameImpl("DAV:", "getcontenttype"));
				mDescriptorProps.add(new QualifiedNameImpl("DAV:", "getcontentlength"));
				mDescriptorProps.add(new QualifiedNameImpl("DAV:", "getlastmodified"));
				mDescriptorProps.add(new QualifiedNameImpl("DAV:", "resourcetype"));
			}
		}
	}
	
	public static JrsResourceDescriptor getDescriptor(DAVResourceHandle URL) 
	throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		
		JrsResourceDescriptor theNewDescriptor = new JrsResourceDescriptor();
		
		try {
			URLTable thePropTable;
			if (URL instanceof DAVCollectionHandle) {
				thePropTable = ((DAVCollectionHandle) URL).getProperties(mDescriptorProps, "0");
			}
			else {
				thePropTable = URL.getProperties(mDescriptorProps, "0");
			}
			
			// Uses only the first URL key of the table. Its value is a Hashtable that maps each
			// property name to its PropertyStatus.
			Hashtable proplist = (Hashtable) thePropTable.get(thePropTable.keys().nextElement().toString());
	
			// put contents of the proplist into mProplist
			theNewDescriptor.mProplist = new Hashtable();
			Enumeration theEnum = proplist.keys();
			while (theEnum.hasMoreElements()) {
				Object thePropName = theEnum.nextElement();
				
				// Every property except resourcetype is stored as its plain text. resourcetype
				// holds a child element instead, so it is reduced to one of three strings below.
				if (!(thePropName.equals(WebDAVPropertyNames.DAV_RESOURCE_TYPE))) {
					theNewDescriptor.mProplist.put(thePropName, ((PropertyStatus) proplist.get(thePropName)).getPropertyText());
				}
				else {
					try {
						// The null-resource child is tested first, so it wins if both children are
						// present. A plain resource with neither child is stored as "".
						if (ElementEditor.hasChild(((PropertyStatus) proplist.get(thePropName)).getProperty(), WebDAVPropertyNames.DAV_NULL_RESOURCE_TYPE)) {
							theNewDescriptor.mProplist.put(thePropName, "nullresource");
						}
						else if (ElementEditor.hasChild(((PropertyStatus) proplist.get(thePropName)).getProperty(), WebDAVPropertyNames.DAV_COLLECTION_RESOURCE_TYPE)){
							theNewDescriptor.mProplist.put(thePropName, "collection");
						}
						else {
							theNewDescriptor.mProplist.put(thePropName, "");
						}
					}
					catch(Exception e) {
						// If inspecting the element fails, the failure is only logged and
						// resourcetype gets no entry, so getResourceType then returns null.
						JrsLog.getLogger().trace("Exception: " + e.getMessage(), e);
					}
				}
			}
		}
		catch (DAVException e) {
			// Maps HTTP status codes to exceptions: 404 means not found, 501 means the server
			// lacks WebDAV, and 401 means authorization is required. Any other code, for example
			// 403, becomes JrsInternalException with a message like "WebDAVException: 403 ...".
			if (e instanceof WebDAVException) {
				if (((WebDAVException) e).getStatusCode() == 404) {
					throw new JrsResourceNotFoundException(e.getMessage(), e);
				}
				else if (((WebDAVException) e).getStatusCode() == 501) {
					JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e, "URL: " + URL.getURL());
					throw new JrsSystemException("Server does not support WebDAV protocol.", e);
				}
				else if (((WebDAVException) e).getStatusCode() == 401) {
					throw new JrsAuthorizationRequiredException(e.getMessage(), e);
				}
				else {
					JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e, "URL: " + URL.getURL());
					throw new JrsInternalException("WebDAVException: " + ((WebDAVException) e).getStatusCode() + " " + ((WebDAVException) e).getMessage(), e);
				}
			}
			else if (e instanceof SystemException) {
				// SystemException wraps network failures. An unknown host and a refused connection
				// get their own messages, and any other cause gets a generic one.
				JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e, "URL: " + URL.getURL());
				if (((SystemException) e).getWrappedException() instanceof UnknownHostException) {
					throw new JrsSystemException("Unknown host '" + ((SystemException) e).getMessage() + "'", e);
				}
				else if (((SystemException) e).getWrappedException() instanceof ConnectException) {
					throw new JrsSystemException("Connection refused to server '" + URL.getURL() + "'", e);
				}
				else {
					throw new JrsSystemException("SystemException: " + ((SystemException) e).getMessage(), e);
				}
			}
			else {
				JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e, "URL: " + URL.getURL());
				throw new JrsSystemException("DAVException: " + e.getMessage(), e);
			}
		}
		catch (MalformedURLException e) {
			// This catch must come before the IOException catch, because MalformedURLException is
			// a subclass and would otherwise be unreachable.
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsInternalException("Failed to retrieve directory descriptor. MaleformedURLException: " + e.getMessage(), e);
		}
		catch (IOException e) {
			JrsLog.getLogger().trace("IO Exception: " + e.getMessage(), e);
			throw new JrsInternalException("Failed to retrieve directory descriptor. IOException: " + e.getMessage(), e);
		}
		
		return theNewDescriptor;
	}

	public String getDisplayname() throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		if (mProplist != null) {
			// Index 0 is displayname. The method returns null if the server sent no such property.
			return (String) mProplist.get(mDescriptorProps.get(0));
		}
		else {
			throw new JrsInternalException("No descriptor found.");
		}
	}

	public String getContentType() throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		if (mProplist != null) {
			return (String) mProplist.get(mDescriptorProps.get(1));
		}
		else {
			throw new JrsInternalException("No descriptor found.");
		}
	}

	public String getLastModified() throws JrsInternalException {
		JrsLog.getLogger().trace();

		if (mProplist != null) {
			// Index 3 is getlastmodified. The getters are not written in list order, so check the
			// index against the list whenever one is changed.
			return (String) mProplist.get(mDescriptorProps.get(3));
		}
		else {
			throw new JrsInternalException("No descriptor found.");
		}
	}

	public String getContentLength() throws JrsInternalException {
		JrsLog.getLogger().trace();

		if (mProplist != null) {
			// Index 2 is getcontentlength. The value is returned as the server's text, not
			// converted to a number.
			return (String) mProplist.get(mDescriptorProps.get(2));
		}
		else {
			throw new JrsInternalException("No descriptor found.");
		}
	}

	public String getResourceType() throws JrsInternalException {
		JrsLog.getLogger().trace();

		if (mProplist != null) {
			// Returns "collection", "nullresource", "", or null if that property was missing or
			// could not be inspected.
			return (String) mProplist.get(mDescriptorProps.get(4));
		}
		else {
			throw new JrsInternalException("No descriptor found.");
		}
	}

	public String isLocked() throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		// Always returns null, whatever the resource's lock state.
		return null;
	}

	public String getLocktoken() throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		// Always returns null, so no lock token is ever reported.
		return null;
	}
}
