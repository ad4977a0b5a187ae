/*
 * Builds an HTML page listing the members of a WebDAV collection and serves it as this response's
 * body. setHTMLDirectory fetches the collection's properties at depth 1 through a local client
 * created over the service. It sorts the member URLs so that collections come first and writes one
 * table row per member into an in-memory buffer through a PrintWriter. openHTMLPage, appendLine
 * and closeHTMLPage share that writer and buffer and are called in that order. The buffered bytes
 * then become the response stream, typed text/html with a matching length.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.LocalXDAVClient;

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
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;

public class HTMLResponse extends ServerResponse {

  private WebDAVService myService;
  private LocalXDAVClient myClient;
  /**
   * Holds the whole page in memory; its bytes become the response body and content length once
   * setHTMLDirectory finishes.
   */
  private ByteArrayOutputStream myHTMLStream;
  /**
   * Created without auto-flush, so text reaches myHTMLStream only when the writer is flushed,
   * which closeHTMLPage does by closing it.
   */
  private PrintWriter myHTMLWriter;

  /**
   * Inner class implements a comparator that is used by the TreeSet. The TreeSet uses the compare method to sort URL-strings in the directorys
   * list. This simple comparator class is needed in order to always have the directories first, and the files afterwards
   */
  public class ResourceComparator implements Comparator {

    /**
     * Puts collections (URLs ending in '/') before other resources and sorts alphabetically within
     * each group. For example, "x/docs/" precedes "x/a.xml" although 'a' sorts before 'd'. Equal
     * strings compare as 0, so the TreeSet keeps one copy.
     */
    public int compare(Object o1, Object o2) {
      String s1 = (String) o1;
      String s2 = (String) o2;

      if (isCollection(s1)) {
        if (isCollection(s2)) {
          return s1.compareTo(s2);
        } else {
          return -1;
        }
      } else {
        if (isCollection(s2)) {
          return 1;
        } else {
          return s1.compareTo(s2);
        }
      }
    }

    boolean isCollection(String resource) {
      if (resource.endsWith("/")) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Starts with status OK, and the client is created with the same service instance that produces
   * the listing.
   */
  public HTMLResponse(WebDAVService service) {
    super(Status.OK);
    myService = service;
    myClient = new LocalXDAVClient(new WebDAVFactory(), service);
    myHTMLStream = new ByteArrayOutputStream(1024);
    myHTMLWriter = new PrintWriter(myHTMLStream);
  }

  /**
   * On any failure the buffer is refilled with an error page showing the exception text, and the
   * exception is rethrown. Either way the finally block installs the buffer as the response body.
   */
  public void setHTMLDirectory(ILocator locator) throws Exception {

    try {

      DAVCollectionHandle handle = new DAVCollectionHandle(myClient, locator);
      // Null property names with depth "1" ask for the properties of the collection and its
      // immediate members, returned in a table keyed by URL.
      URLTable properties = handle.getProperties(null, "1");
      Enumeration urls = properties.keys();

      openHTMLPage("Directory");
      appendLine("<table border=\"1\" rules=\"groups\" width=\"100%\">");
      appendLine("<colgroup><col width=\"10%\"><col width=\"15%\"><col width=\"15%\"><col width=\"10%\"><col width=\"20%\"></colgroup>");
      appendLine("<thead><tr><th></th><th>Name</th><th>Type</th><th>Length</th><th>Created</th></tr></thead>");
      appendLine("<tbody>");

      TreeSet resources = new TreeSet<String>(new ResourceComparator());
      while (urls.hasMoreElements()) {
        // URL strings rather than URL objects are sorted, so the comparator can test for the
        // trailing slash.
        resources.add(((URL) urls.nextElement()).toString());
      }

      Iterator resourceIterator = resources.iterator();
      while (resourceIterator.hasNext()) {
        String url = (String) resourceIterator.next();

        // do not list the collection itself:
        if (!url.equals(locator.getResourceURL())) {

          // Each entry maps property names to PropertyStatus objects for one resource.
          Hashtable props = (Hashtable) properties.get(url);

          // get type of resource (collection / file / null)
          PropertyStatus propstat = (PropertyStatus) props.get(org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_RESOURCE_TYPE);
          String resourceName = url.substring(myService.getBaseURL().length());
          String resourceType = "Unknown";
          // Empty resourcetype text means a plain file; otherwise the child element chooses
          // between collection and null resource, and any other content stays "Unknown".
          if (propstat.getPropertyText().equals("")) {
            resourceType = "File";
          } else if (ElementEditor.hasChild(propstat.getProperty(),
              com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_COLLECTION_RESOURCE_TYPE)) {
            resourceType = "Collection";
          } else if (ElementEditor.hasChild(propstat.getProperty(),
              com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_NULL_RESOURCE_TYPE)) {
            resourceType = "Null resource";
          }
          // get mime-type of ressource
          String contentType;
          // Collections get a blank type cell; all other kinds read getcontenttype.
          if (!resourceType.equals("Collection")) {
            propstat = (PropertyStatus) props.get(org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_GET_CONTENT_TYPE);
            contentType = propstat.getPropertyText();
          } else {
            contentType = "";
          }
          // get length of resource
          propstat = (PropertyStatus) props.get(org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH);
          // A missing content length is shown as an empty cell.
          String contentLength = (propstat != null) ? propstat.getPropertyText() : "";

          // get creation-date of resource
          propstat = (PropertyStatus) props.get(org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_CREATION_DATE);
          String created;
          // Creation date is optional. Resourcetype is read without a null check.
          if (propstat != null) {
            created = propstat.getPropertyText();
          } else {
            created = "not set!";
          }
          // Every value taken from a resource, including the href, goes through escapeHTML;
          // resourceType is always one of four fixed strings.
          appendLine("<tr><td>" + resourceType + "</td>" + "<td><a href=\"" + escapeHTML(url) + "\">" + escapeHTML(resourceName)
              + "</a></td>" + "<td>" + escapeHTML(contentType) + "</td>" + "<td>" + escapeHTML(contentLength) + "</td>" + "<td>"
              + escapeHTML(created) + "</td>" + "</tr>");
        }
      }
      appendLine("</tbody>");
      appendLine("</table>");
      closeHTMLPage();
    } catch (Exception e) {
      openHTMLPage("Error message");
      appendLine("<h1>Error!</h1>");
      appendLine(escapeHTML(e.toString()));
      closeHTMLPage();
      throw e;
    } finally {
      // Runs on success and on failure, and takes the length from the same buffer so it matches
      // the bytes served.
      setInputStream(new ByteArrayInputStream(myHTMLStream.toByteArray()));
      getContext().setContentType("text/html");
      getContext().setContentLength(myHTMLStream.toByteArray().length);
    }
  }

  private void openHTMLPage(String title) {
    // Clears the bytes already in the buffer before the page header is written.
    myHTMLStream.reset();
    appendLine("<html>");
    appendLine("<head><title>" + title + "</title></head>");
    appendLine("<body>");
  }

  private void closeHTMLPage() {
    appendLine("</body>");
    appendLine("</html>");
    // Closing flushes the buffered text into myHTMLStream; the writer takes no further output
    // after this.
    myHTMLWriter.close();
  }

  private void appendLine(String text) {
    myHTMLWriter.println(text);
  }

  // masks the characters that have a special meaning in HTML text and attribute values
  private static String escapeHTML(String text) {
    // Null is passed through unchanged.
    if (text == null) {
      return text;
    }
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Replaces the five HTML-special characters with entities and copies all others as they are.
      // For example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
      switch (c) {
      case '&':
        escaped.append("&amp;");
        break;
      case '<':
        escaped.append("&lt;");
        break;
      case '>':
        escaped.append("&gt;");
        break;
      case '"':
        escaped.append("&quot;");
        break;
      case '\'':
        escaped.append("&#39;");
        break;
      default:
        escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
