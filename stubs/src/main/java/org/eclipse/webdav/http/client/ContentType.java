/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a media type
 * "type/subtype; parameters". No value (null) has no type and no subtype.
 */
package org.eclipse.webdav.http.client;

public class ContentType {
	private String myType;
	private String mySubtype;

	public ContentType(String value) {
		if (value == null)
			return;
		String mediaType = value.split(";")[0].trim();
		int slash = mediaType.indexOf('/');
		if (slash <= 0 || slash == mediaType.length() - 1 || mediaType.indexOf('/', slash + 1) >= 0)
			throw new IllegalArgumentException("Not a media type: " + value);
		myType = mediaType.substring(0, slash).toLowerCase();
		mySubtype = mediaType.substring(slash + 1).toLowerCase();
	}

	public String getType() {
		return myType;
	}

	public String getSubtype() {
		return mySubtype;
	}
}
