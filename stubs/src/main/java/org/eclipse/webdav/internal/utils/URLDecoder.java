/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): decodes %XX escapes
 * (UTF-8) as written by URLEncoder.
 */
package org.eclipse.webdav.internal.utils;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

public class URLDecoder {
	public static String decode(String url) throws MalformedURLException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] in = url.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < in.length; i++) {
			if (in[i] != '%') {
				bytes.write(in[i]);
				continue;
			}
			int high = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1;
			int low = high < 0 ? -1 : Character.digit(in[i + 2], 16);
			if (low < 0)
				throw new MalformedURLException("Bad escape sequence in " + url);
			bytes.write(high * 16 + low);
			i += 2;
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
