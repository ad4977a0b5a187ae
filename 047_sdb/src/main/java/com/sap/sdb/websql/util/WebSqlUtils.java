package com.sap.sdb.websql.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.URI;

/**
 * Utility methods.
 */
public class WebSqlUtils {

	/**
	 * Replace characters by HTML equivalents. 
	 * Replacements:
	 * <br><code>
	 * | '&gt;' | <code>&amp;gt;</code><br>
	 * | '&lt;' | <code>&amp;lt;</code><br>
	 * | '&quot;' | <code>&amp;quot;</code><br>
	 * | '&amp;' | <code>&amp;amp;</code><br>
	 * </code>
	 * @param plain string to convert
	 * @return encoded string
	 */
	public static String htmlEncode(String plain) {
		// Returns null for null input. Each character is mapped once, so "&" in the output is
		// never encoded twice.
		String retval = null;
		
		if ( plain != null ) {
			StringBuffer buf = new StringBuffer();
			for ( int i = 0; i < plain.length(); i++ ) {
				char c = plain.charAt(i);
				switch (	c ) {
				case '&' :
					buf.append("&amp;");
					break;
				case '<' :
					buf.append("&lt;");
					break;
				case '>' :
					buf.append("&gt;");
					break;
				case '"' :
					buf.append("&quot;");
					break;
				default :
					buf.append(c);
				}
			}
			retval = buf.toString();
		}
		
		return retval;
	}

	/**
	 * Replace characters by Java Script equivalents.
	 * <br><code>
	 * | <tt>'</tt> | \'<br>
	 * | <tt>"</tt> | \"<br>
	 * | <tt>\</tt> | \\<br>
	 * </code>
	 * @param plain string to convert
	 * @return encoded string
	 */
	public static String JSEncode(String plain) {
		// Returns null for null input. Only quotes and backslash are changed.
		String retval = null;
		
		if ( plain != null ) {
			StringBuffer buf = new StringBuffer();
			for ( int i = 0; i < plain.length(); i++ ) {
				char c = plain.charAt(i);
				switch (	c ) {
				case '\'' :
					buf.append("\\'");
					break;
				case '"' :
					buf.append("\\\"");
					break;
				// Escaping backslashes keeps an input backslash from escaping the closing quote of
				// the surrounding JavaScript string literal.
				case '\\' :
					buf.append("\\\\");
					break;
				default :
					buf.append(c);
				}
			}
			retval = buf.toString();
		}
		
		return retval;
	}

	/**
	 * Replace vowels and some consonants of an SQL statement for easy obfuscation.
	 * @param sql SQL statement
	 * @return Obfuscated SQL statement
	 */
	public static String obfuscateSQL(String sql) {
		// Every replacement is a swap within a pair (a/e, i/o, u/c, s/t, r/n, in both cases), so
		// applying this twice restores the input. For example, "select" becomes "talaus" and then
		// "select" again.
		String retval = null;
		
		if ( sql != null ) {
			StringBuffer buf = new StringBuffer();
			for ( int i = 0; i < sql.length(); i++ ) {
				char c = sql.charAt(i);
				switch (	c ) {
				// small vowels
				case 'a' :
					buf.append("e");
					break;
				case 'e' :
					buf.append("a");
					break;
				case 'i' :
					buf.append("o");
					break;
				case 'o' :
					buf.append("i");
					break;
				case 'u' :
					buf.append("c");
					break;
				case 'c' :
					buf.append("u");
					break;
				// capital vowels
				case 'A' :
					buf.append("E");
					break;
				case 'E' :
					buf.append("A");
					break;
				case 'I' :
					buf.append("O");
					break;
				case 'O' :
					buf.append("I");
					break;
				case 'U' :
					buf.append("C");
					break;
				case 'C' :
					buf.append("U");
					break;
				// ambiguous consonants
				case 's' :
					buf.append("t");
					break;
				case 't' :
					buf.append("s");
					break;
				case 'r' :
					buf.append("n");
					break;
				case 'n' :
					buf.append("r");
					break;
				case 'S' :
					buf.append("T");
					break;
				case 'T' :
					buf.append("S");
					break;
				case 'R' :
					buf.append("N");
					break;
				case 'N' :
					buf.append("R");
					break;
				default :
					buf.append(c);
				}
			}
			retval = buf.toString();
		}
		
		return retval;
	}

	/**
	 * Obtain a string with the full stack trace of an exception.
	 * @param thr Throwable to transform to string
	 * @return Stack trace of the Throwable as a String
	 */
	public static String getStackTrace(Throwable thr) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(); 
		PrintWriter printWriter = new PrintWriter(byteStream, true);

		String retval = null;
		
		thr.printStackTrace(printWriter);
		// The writer is flushed before the bytes are read. toString decodes with the platform
		// default charset.
		printWriter.flush();
		retval = byteStream.toString(); 
		printWriter.close();
		
		return retval;
	}
	
	/**
	 * Determine the base name of an URL.
	 * @param path URL to transform.
	 * @return base name of the URL (the string after the last slash)
	 */
	public static String baseName(String path) {
		String retval = null;
		
		if ( path != null ) {
			String trailSlash = "";

			if ( path.endsWith("/") ) {
				trailSlash = "/";
				path = path.substring(0, path.length()-1);
			}

			int sidx = path.lastIndexOf('/');
			sidx = sidx >= 0 ? sidx+1 : 0;
			retval = path.substring(sidx);
			retval += trailSlash;
		}
		
		return retval;
	}
	
	/**
	 * Determine the base URL by dropping its final resource name.
	 * @param path URL to transform.
	 * @return base URL without the resource name, ending with a slash
	 */
	public static String nameBase(String path) {
		String retval = null;
		
		if ( path != null ) {
			if ( path.endsWith("/") ) {
				path = path.substring(0, path.length()-1);
			}
			
			int sidx = path.lastIndexOf('/');
			retval = path.substring(0, sidx+1);
		}
		
		return retval;
	}
	
	/**
	 * Determine the URI root out of a URI string.
	 * @param URIString URI string to transform.
	 * @return URI root of the URI (scheme and authority)
	 */
	public static String URIRoot(String URIString) throws Exception {
		String retval = null;
		
		// Throws URISyntaxException for a string that is not a valid URI.
		URI uri = new URI(URIString);
		retval = uri.getScheme()+"://"+uri.getAuthority();
		
		return retval;
	}
	
	/**
	 * Determine the URI path out of a URI string.
	 * @param URIString URI string to transform.
	 * @return URI path
	 */
	public static String URIPath(String URIString) throws Exception {
		String retval = null;
		
		URI uri = new URI(URIString);
		retval = uri.getRawPath();
		
		return retval;
	}
	
	/**
	 * Determine the URI query and fragment out of a URI string.
	 * @param URIString URI string to transform.
	 * @return URI query and fragment
	 */
	public static String URIRest(String URIString) throws Exception {
		String retval = null;
		
		URI uri = new URI(URIString);
		String query = uri.getRawQuery();
		query = query == null ? "" : query;
		String queryPrefix = query.length() == 0 ? "" : "?";
		String fragment = uri.getRawFragment();
		fragment = fragment == null ? "" : fragment;
		String fragmentPrefix = fragment.length() == 0 ? "" : "#";
		retval = queryPrefix+query+fragmentPrefix+fragment;
		
		return retval;
	}
	
}
