/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): the header context
 * of a request or response. Header names are case-insensitive.
 */
package org.eclipse.webdav;

import java.util.Enumeration;

public interface IContext {
	public void put(String key, String value);
	public String get(String key);
	public Enumeration keys();

	public String getAllow();
	public void setAllow(String value);
	public void setDAV(String value);
	public long getContentLength();
	public void setContentLength(long value);
	public String getContentType();
	public void setContentType(String value);
	public String getDepth();
	public void setDepth(String value);
	public String getDestination();
	public boolean getDirectoryListing();
	public void setDirectoryListing(boolean value);
	public void setETag(String value);
	public void setExpires(String value);
	public String getIfKey();
	public void setIfKey(String value);
	public void setLastModified(String value);
	public String getLockToken();
	public void setLockToken(String value);
	public boolean getOverwrite();
	public void setOverwrite(boolean value);
	public String getRange();
	public boolean getRecycleBin();
	public String getResourceType();
	public void setResourceType(String value);
	public String getTransferEncoding();
	public String getUserAgent();
	public void setWebDAVVersion(String value);
}
