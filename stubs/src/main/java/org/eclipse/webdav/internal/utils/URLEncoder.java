/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): percent-encodes the path
 * of a URL (UTF-8); scheme, host and port stay as they are. URLDecoder undoes it.
 */
package org.eclipse.webdav.internal.utils;

import java.nio.charset.StandardCharsets;

public class URLEncoder {
	private static final String KEEP = "-_.~/!$'()*+,;=:@";

	public static String encode(String url) {
		int start = url.indexOf("://");
		start = start < 0 ? 0 : url.indexOf('/', start + 3);
		if (start < 0)
			return url;
		StringBuffer result = new StringBuffer(url.substring(0, start));
		byte[] bytes = url.substring(start).getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			char c = (char) (bytes[i] & 0xff);
			if (c < 128 && (Character.isLetterOrDigit(c) || KEEP.indexOf(c) >= 0))
				result.append(c);
			else
				result.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
					.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
		}
		return result.toString();
	}
}
