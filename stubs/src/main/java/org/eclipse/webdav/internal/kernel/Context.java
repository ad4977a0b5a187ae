/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the header context,
 * kept under lower-case header names; an empty value is no header.
 */
package org.eclipse.webdav.internal.kernel;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.webdav.IContext;

public class Context implements IContext {
	private Hashtable myHeaders = new Hashtable();

	public void put(String key, String value) {
		if (value == null || value.length() == 0)
			myHeaders.remove(key.toLowerCase());
		else
			myHeaders.put(key.toLowerCase(), value);
	}

	public String get(String key) {
		return (String) myHeaders.get(key.toLowerCase());
	}

	public Enumeration keys() {
		return myHeaders.keys();
	}

	public String getAllow() { return get("allow"); }
	public void setAllow(String value) { put("allow", value); }
	public void setDAV(String value) { put("dav", value); }

	public long getContentLength() {
		String value = get("content-length");
		return value == null ? -1 : Long.parseLong(value.trim());
	}

	public void setContentLength(long value) { put("content-length", Long.toString(value)); }
	public String getContentType() { return get("content-type"); }
	public void setContentType(String value) { put("content-type", value); }
	public String getDepth() { return get("depth"); }
	public void setDepth(String value) { put("depth", value); }
	public String getDestination() { return get("destination"); }
	public boolean getDirectoryListing() { return "true".equalsIgnoreCase(get("directory")); }
	public void setDirectoryListing(boolean value) { put("directory", String.valueOf(value)); }
	public void setETag(String value) { put("etag", value); }
	public void setExpires(String value) { put("expires", value); }
	public String getIfKey() { return get("if"); }
	public void setIfKey(String value) { put("if", value); }
	public void setLastModified(String value) { put("last-modified", value); }
	public String getLockToken() { return get("lock-token"); }
	public void setLockToken(String value) { put("lock-token", value); }

	/** A missing Overwrite header means "T" (RFC 2518). */
	public boolean getOverwrite() { return !"F".equalsIgnoreCase(get("overwrite")); }
	public void setOverwrite(boolean value) { put("overwrite", value ? "T" : "F"); }
	public String getRange() { return get("range"); }
	public boolean getRecycleBin() { return "true".equalsIgnoreCase(get("recyclebin")); }
	public String getResourceType() { return get("resourcetype"); }
	public void setResourceType(String value) { put("resourcetype", value); }
	public String getTransferEncoding() { return get("transfer-encoding"); }
	public String getUserAgent() { return get("user-agent"); }
	public void setWebDAVVersion(String value) { put("webdav-version", value); }
}
