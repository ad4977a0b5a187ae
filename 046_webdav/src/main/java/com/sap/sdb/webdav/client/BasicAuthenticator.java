/*
 * Keeps authentication info in memory, one map per server URL and scheme. The realm given to add
 * and get calls is ignored, so all realms on a server share one entry per scheme. Protection
 * spaces are not tracked and requestAuthenticationInfo returns null, so only info added beforehand
 * is ever returned.
 */
package com.sap.sdb.webdav.client;

import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.webdav.http.client.IAuthenticator;

public class BasicAuthenticator implements IAuthenticator
{
    private Hashtable myAuthenticationInfo;

    public BasicAuthenticator()
    {
        myAuthenticationInfo = new Hashtable();
    }

    public void addAuthenticationInfo(URL serverUrl, String realm, String scheme, Map info)
    {
        // A later call with the same URL and scheme replaces the earlier map.
        myAuthenticationInfo.put(getKey(serverUrl, scheme), info);
    }

  /**
   * @see IAuthenticator#addProtectionSpace(URL, String)
   */
  public void addProtectionSpace(URL resourceUrl, String realm) {
    // do nothing
  }

    public Map getAuthenticationInfo(URL serverUrl, String realm, String scheme)
    {
        return (Map)myAuthenticationInfo.get(getKey(serverUrl, scheme));
    }

  /**
   * @see IAuthenticator#getProtectionSpace(URL)
   */
  public String getProtectionSpace(URL resourceUrl) {
    return "";
  }

    public Map requestAuthenticationInfo(URL resourceUrl, String realm, String scheme)
    {
        return null;
    }

    private String getKey(URL serverUrl, String scheme)
    {
        // Joins the URL text, ':#' and the scheme, so URL text U with scheme Basic gives the key
        // U:#Basic.
        return new StringBuilder().append(serverUrl.toString()).append(":").append("#").append(scheme).toString();
    }
}
