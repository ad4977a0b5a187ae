/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): gives the HttpClient the
 * credentials ("username", "password") for a server URL, realm and scheme.
 */
package org.eclipse.webdav.http.client;

import java.net.URL;
import java.util.Map;

public interface IAuthenticator {
	public Map getAuthenticationInfo(URL serverUrl, String realm, String scheme);

	public Map requestAuthenticationInfo(URL resourceUrl, String realm, String scheme);
}
