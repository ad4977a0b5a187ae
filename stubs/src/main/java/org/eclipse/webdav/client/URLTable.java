/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a table keyed by resource
 * URL; a URL with and without a trailing slash is the same key.
 */
package org.eclipse.webdav.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import java.util.Enumeration;

public class URLTable {
	private Hashtable myURLs = new Hashtable();
	private Hashtable myValues = new Hashtable();

	private static String key(URL url) {
		String key = url.toString();
		return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
	}

	public Object get(URL url) {
		return myValues.get(key(url));
	}

	public Object get(String url) throws MalformedURLException {
		return get(new URL(url));
	}

	public void put(URL url, Object value) {
		myURLs.put(key(url), url);
		myValues.put(key(url), value);
	}

	public Object remove(String url) throws MalformedURLException {
		myURLs.remove(key(new URL(url)));
		return myValues.remove(key(new URL(url)));
	}

	/** The URLs (java.net.URL). */
	public Enumeration keys() {
		return myURLs.elements();
	}

	public boolean isEmpty() {
		return myValues.isEmpty();
	}
}
