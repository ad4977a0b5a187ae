/*
 * Builds a whole HTML directory page in memory and serves it as a 200 response. setHTMLDirectory
 * fetches properties of a collection and its direct members through a local client bound to the
 * service. It sorts member URLs with collections first and writes one table row per member. On any
 * failure it writes an error page instead and rethrows. Text goes through a PrintWriter into a
 * byte buffer, and the finally block installs those bytes as the response stream, so
 * setHTMLDirectory must run before the response is read.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.LocalXDAVClient;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.client.PropertyStatus;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * This class represents HTML based directory listings.
 * 
 */

public class HTMLResponse extends ServerResponse {
	
	/**
	 * Orders URL strings so that collections (ending in "/") come before everything else, each
	 * group in natural string order. For example "b/" sorts before "a.txt", and "a/" before "b/".
	 * A TreeSet treats a zero result as equal, so only identical strings collapse into one entry.
	 */
	public class ResourceComparator implements Comparator {
    	public int compare(Object o1, Object o2) {
    		String s1 = (String) o1;
    		String s2 = (String) o2;
    		if (isCollection(s1)) {
    			if (isCollection(s2)) {
    				return s1.compareTo(s2);
    			}
    			else {
    				return -1;
    			}
    		}
    		else {
    			if (isCollection(s2)) {
    				return 1;
    			}
    			else {
    				return s1.compareTo(s2);
    			}
    		}
    }
	
    /**
     * The trailing slash alone decides this; the resource's properties are not consulted.
     */
    boolean isCollection(String resource) {
        if (resource.endsWith("/")) {
            return true;
        }
        else {
            return false;
        }
    }
}

    private WebDAVService myService;
    private LocalXDAVClient myClient;
    /**
     * myHTMLWriter writes into this buffer; the writer must be flushed or closed before the bytes
     * are read.
     */
    private ByteArrayOutputStream myHTMLStream;
    private PrintWriter myHTMLWriter;

    /**
     * Starts with status OK and an empty body until setHTMLDirectory fills it.
     */
    public HTMLResponse(WebDAVService service) {
        super(Status.OK);
        myService = service;
        myClient = new LocalXDAVClient(new WebDAVFactory(), service);
        myHTMLStream = new ByteArrayOutputStream(1024);
        myHTMLWriter = new PrintWriter(myHTMLStream);
    }

    public void setHTMLDirectory(ILocator locator)
            throws Exception {
        try {
            DAVCollectionHandle handle = new DAVCollectionHandle(myClient, locator);
            // Depth "1" asks for the collection itself and its immediate members, keyed by URL.
            URLTable properties = handle.getProperties(null, "1");
            Enumeration urls = properties.keys();
            openHTMLPage("Directory");
            appendLine("<table border=\"1\" rules=\"groups\" width=\"100%\">");
            appendLine("<colgroup><col width=\"10%\"><col width=\"15%\"><col width=\"15%\"><col width=\"10%\"><col width=\"20%\"></colgroup>");
            appendLine("<thead><tr><th></th><th>Name</th><th>Type</th><th>Length</th><th>Created</th></tr></thead>");
            appendLine("<tbody>");
            // URLs become strings so the comparator can sort them with collections first.
            TreeSet resources = new TreeSet(new ResourceComparator());
            while(urls.hasMoreElements()) {
            	resources.add(((URL) urls.nextElement()).toString());
            }
            Iterator resourceIterator = resources.iterator(); 
            while (resourceIterator.hasNext()) {
                String url = (String) resourceIterator.next();
                // The listed collection is in the result too and is left out by comparing with the
                // locator's URL.
                if (!url.equals(locator.getResourceURL())) {
                    Hashtable props = (Hashtable) properties.get(url);
                    PropertyStatus propstat = (PropertyStatus) props.get(WebDAVPropertyNames.DAV_RESOURCE_TYPE);
                    // The name is the URL minus as many leading characters as the service's base
                    // URL has. For example, a 20-character base and a 29-character URL leave the
                    // last 9 characters.
                    String resourceName = url.substring(myService.getBaseURL().length());
                    String resourceType = "Unknown";
                    // An empty resourcetype text means a plain file. A collection or null-resource
                    // child element gives those labels, and anything else stays "Unknown".
                    if (propstat.getPropertyText().equals("")) {
                        resourceType = "File";
                    }
                    else if (ElementEditor.hasChild(propstat.getProperty(), WebDAVPropertyNames.DAV_COLLECTION_RESOURCE_TYPE)) {
                        resourceType = "Collection";
                    }
                    else if (ElementEditor.hasChild(propstat.getProperty(), WebDAVPropertyNames.DAV_NULL_RESOURCE_TYPE)) {
                        resourceType = "Null resource";
                    }
                    String contentType;
                    // Content type is looked up only for non-collections and left blank for
                    // collections.
                    if (!resourceType.equals("Collection")) {
                        propstat = (PropertyStatus) props.get(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE);
                        contentType = propstat.getPropertyText();
                    }
                    else {
                        contentType = "";
                    }
                    // A missing length shows as blank and a missing creation date as "not set!".
                    propstat = (PropertyStatus) props.get(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH);
                    String contentLength = (propstat != null) ? propstat.getPropertyText() : "";
                    propstat = (PropertyStatus) props.get(WebDAVPropertyNames.DAV_CREATION_DATE);
                    String created;
                    if (propstat != null) {
                        created = propstat.getPropertyText(); 
                    }
                    else {
                        created = "not set!";
                    }
                    // Every value in the row except the fixed type label goes through escapeHTML
                    // before it enters the markup.
                    appendLine("<tr><td>" + resourceType + "</td>" +
                            "<td>" + "<a href=\"" + escapeHTML(url) + "\">" + escapeHTML(resourceName) + "</a></td>" +
                    "<td>" + escapeHTML(contentType) + "</td>" +
                    "<td>" + escapeHTML(contentLength) + "</td>" +
                    "<td>" + escapeHTML(created) + "</td>" +
                    "</tr>");
                }
            }
            appendLine("</tbody>");
            appendLine("</table>");
            closeHTMLPage();
        }
        catch (Exception e) {
            // openHTMLPage resets the buffer, so any half-written listing is discarded and
            // replaced by the error page. The exception is still rethrown afterwards.
            openHTMLPage("Error message");
            appendLine("<h1>Error!</h1>");
            appendLine(escapeHTML(e.toString()));
            closeHTMLPage();
            throw e;
        }
        finally {
            // Runs after either the listing or the error page. closeHTMLPage has already closed
            // the writer, which flushes it, so the buffer holds the full page when its bytes and
            // their length are taken.
            setInputStream(new ByteArrayInputStream(myHTMLStream.toByteArray()));
            getContext().setContentType("text/html");
            getContext().setContentLength(myHTMLStream.toByteArray().length);
        }
    }

    /**
     * Flushes pending writer output and clears the buffer so each page starts from empty.
     */
    private void openHTMLPage(String title) {
        myHTMLWriter.flush();
        myHTMLStream.reset();
        appendLine("<html>");
        appendLine("<head><title>" + title + "</title></head>");
        appendLine("<body>");
    }

    /**
     * Closing the writer flushes it into the buffer. A PrintWriter drops text after close without
     * throwing, so nothing appended later reaches the page.
     */
    private void closeHTMLPage() {
        appendLine("</body>");
        appendLine("</html>");
        myHTMLWriter.close();
    }

    private void appendLine(String text) {
        myHTMLWriter.println(text);
    }

    // Escapes resource data before it is written into the HTML page
    private String escapeHTML(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first so the entities added afterwards are not escaped again. For
        // example, "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
