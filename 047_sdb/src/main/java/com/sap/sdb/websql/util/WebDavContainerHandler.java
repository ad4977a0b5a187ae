package com.sap.sdb.websql.util;

import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;
import com.sap.sdb.webdav.client.XDAVClient;
import com.sap.sdb.websql.WebSqlConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * Handler for a WebDAV container connector.
 * This class is responsible for
 * <ul>
 * <li>creating the JavaScript code for the <tt>parent.doc.nodes</tt> structure to show in the JavaScript implementation of the folder tree at the clientside</li>
 * <li>opening a file for reading, i.e. retrieving its contents from the WebDAV server</li>
 * <li>opening a file for writing, i.e. storing its contents to the WebDAV server</li>
 * <li>delete a resource on the WebDAV server</li>
 * <li>create a new folder on the WebDAV server</li>
 * <li>renaming, moving and copying files on the WebDAV server</li>
 * </ul>
 * <p>The URL for the root folder and a name shown at the client side tree are passed to the constructor.
 */
public abstract class WebDavContainerHandler implements WebSqlConstants {

	/**
	 * WebDAV client for the server-to-server connection.
	 */
	protected XDAVClient           m_davClient = null;
	
	/**
	 * Storage connector ID set at construction time.
	 */
	protected String               m_containerId;
	
	/**
	 * Display name of this connector.
	 */
	protected String               m_containerCaption;

	/**
	 * URL for the root folder.
	 */
	protected String               m_rootUrl;
	
	/**
	 * Constructor.
	 * @param containerId storage container ID
	 * @param containerCaption storage container name
	 * @param rootUrl URL of the base collection at the WebDAV server
	 */
	protected WebDavContainerHandler(String containerId, String containerCaption, String rootUrl) {
		m_containerId = containerId;
		m_containerCaption = containerCaption;
		m_rootUrl = rootUrl;
	}
	
	/**
	 * Drop resources.
	 * @exception Exception internal error
	 */
	public abstract void dispose() throws Exception;
	
	/**
	 * Generate Javascript code for <tt>parent.doc.nodes</tt> into a buffer.
	 * @param prefix JavaScript code prefix for the sub-folder object
	 * @param rootIndex index of this folder in its parent's node list
	 * @param buf output buffer for the JavaScript code
	 * @exception Exception internal error
	 */
	public void appendTreeScript(String prefix, int rootIndex, StringBuffer buf) throws Exception {

		// No script is emitted until a subclass has set m_davClient.
		if ( m_davClient != null ) {
			DAVCollectionHandle rootCollection = new DAVCollectionHandle(m_davClient, m_rootUrl);

			buf.append(prefix);
			buf.append(".addNode(new parent.node('"+WebSqlUtils.JSEncode(m_containerCaption)+"',");
			buf.append(" true,'"+WebSqlUtils.JSEncode(rootCollection.getLocator().getResourceURL())+"','"+WebSqlUtils.JSEncode(m_containerId)+"')); ");
			buf.append("\n");

			// rootIndex must be the position the node just added occupies in prefix's node list.
			String rootNavItem = prefix+".nodes["+rootIndex+"]";
			appendTreeScript_aux(rootNavItem, buf, rootCollection);
		}
		
	}
	
	/**
	 * Get file contents.
     * @param url file URL
     * @return file contents
     * @exception Exception internal error
     */
    public String getFileContent(String url) throws Exception {
    	DAVFileHandle resource = null;
    	InputStream response = null;
    	InputStreamReader rdr = null;
    	StringBuffer buf = null;
    	String        retval = null;
    	
    	try {
			// Every public entry point validates the URL against the root before it sends any
			// request to the server.
			checkContainerUrl(url);
			resource = new DAVFileHandle(m_davClient, url);
			response = resource.getContent();
			rdr = new InputStreamReader(response, "utf-8");
			buf = new StringBuffer();
			
			// The loop stops only at end of stream. The 4096 bound only restarts the inner loop,
			// and characters go straight into buf.
			char content[] = new char[4096];
			
			done:
				while (true) {
					for ( int i = 0; i < content.length; i++ ) {
						int ci = rdr.read();
						
						if ( ci < 0 ) {
							break done;
						}
						
						char c = (char)ci;
						
						buf.append(c);
					}
				}
    	} 
    	finally {
    		// The reader is closed before the raw stream it wraps.
    		if ( rdr != null ) {
    			rdr.close();
    		}

    		if ( response != null ) {
    			response.close();
    		}
    	}

    	if ( buf != null ) {
    		retval = buf.toString();
    	}
    	
    	return retval;
    }
    
	/**
	 * Create a file and write contents into it.
	 * @param url file URL
	 * @param overwrite overwrite existing resources with the same name
	 * @param content file contents
	 * @exception Exception internal error
	 */
	public void saveFile(String url, String content, boolean overwrite) throws Exception {
		String destUrl = null;
		DAVFileHandle resource = null;
	    InputStream input = null;
		try {
			destUrl = findWritableUrl(url, overwrite);
			resource = new DAVFileHandle(m_davClient, destUrl);
			// Encodes as UTF-8, the same charset getFileContent uses to decode, so a save and
			// reload round-trips the text.
			input = new ByteArrayInputStream(content.getBytes("utf-8"));
			resource.setContent("text/plain", input, null);
		}
		finally {
	    	if ( input != null ) {
	    		input.close();
	    	}
		}
	}
	
	/**
	 * Delete a resource.
	 * @param url resource url
	 */
	public void deleteResource(String url) throws Exception {
		checkContainerUrl(url);
		// A file handle is used for every resource, folders included.
		DAVResourceHandle toDelete = new DAVFileHandle(m_davClient, url);
		toDelete.delete();
	}

	/**
	 * Create a folder.
	 * @param url folder url
	 * @param overwrite overwrite existing resources with the same name
	 */
	public void createFolder(String url, boolean overwrite) throws Exception {
		String destUrl = findWritableUrl(url, overwrite);
		DAVCollectionHandle toCreate = new DAVCollectionHandle(m_davClient, destUrl);
		toCreate.mkdir();
	}

	/**
	 * Rename a resource.
	 * @param url old resource URL
	 * @param newName new resource name
	 * @param overwrite overwrite existing resources with the same name
	 */
	public void renameResource(String url, String newName, boolean overwrite) throws Exception {
		checkContainerUrl(url);
		// Replaces the last path segment with the new name, e.g. ".../a/old.sql" and "new.sql"
		// give ".../a/new.sql". A trailing slash on url is dropped first, so a folder ".../a/b/"
		// also yields ".../a/".
		String destUrl = findWritableUrl(WebSqlUtils.nameBase(url)+newName, overwrite);
		DAVResourceHandle toRename = new DAVFileHandle(m_davClient, url);
		toRename.move(destUrl);
	}

	/**
	 * Move a resource.
	 * @param SourceUrl old resource URL
	 * @param destUrl new folder URL
	 * @param overwrite overwrite existing resources with the same name
	 */
	public void moveResource(String SourceUrl, String destUrl, boolean overwrite) throws Exception {
		checkContainerUrl(SourceUrl);
		// destUrl is expected to end with a slash. A folder keeps its trailing slash through
		// baseName, e.g. ".../x/" plus ".../a/f.sql" gives ".../x/f.sql".
		destUrl = findWritableUrl(destUrl + WebSqlUtils.baseName(SourceUrl), overwrite);
		DAVResourceHandle toMove = new DAVFileHandle(m_davClient, SourceUrl);
		toMove.move(destUrl);
	}

	/**
	 * Copy a resource.
	 * @param sourceUrl old resource URL
	 * @param destUrl new folder URL
	 * @param overwrite overwrite existing resources with the same name
	 */
	public void copyResource(String sourceUrl, String destUrl, boolean overwrite) throws Exception {
		checkContainerUrl(sourceUrl);
		destUrl = findWritableUrl(destUrl + WebSqlUtils.baseName(sourceUrl), overwrite);
		DAVResourceHandle toCopy = new DAVFileHandle(m_davClient, sourceUrl);
		toCopy.copy(destUrl);
	}
	
	/**
	 * Check if a resource exists.
	 * @param url resource url
	 * @return resource existence flag
	 */
	private boolean existsResource(String url) throws Exception {
		DAVFileHandle resource = new DAVFileHandle(m_davClient, url);
		boolean retval = resource.exists();
		return retval;
	}
	
	/**
	 * Find a target url for write operations.
	 * @param url resource url
	 * @param overwrite overwrite existing resources with the same name
	 * @return url of a writable resource
	 */
	private String findWritableUrl(String url, boolean overwrite) throws Exception {
		String retval = null;
		
		// With overwrite set, this containment check is the only test applied to the target.
		checkContainerUrl(url);
		
		// An existing name gets a numeric suffix: "f.sql" becomes "f.sql-1", then "f.sql-2", up to
		// "f.sql-999". If all of those exist, no target is found and the write fails.
		if ( existsResource(url) && ! overwrite ) {
			int i;
			
			for ( i = 1; i < 1000; i++ ) {
				retval = url  + "-" + i;
				if ( ! existsResource(retval) ) {
					break;
				}
			}
			
			if ( i == 1000 ) {
				throw new Exception("No free resource name for: " + url);
			}
		}
		else {
			retval = url;
		}
		
		return retval;
	}
	
	/**
	 * Ensure that a resource URL lies within the root folder of this container.
	 * @param url resource url
	 * @exception Exception URL outside of the root folder
	 */
	private void checkContainerUrl(String url) throws Exception {
		// Compares against the root as the locator reports it, not the raw m_rootUrl. The appended
		// slash keeps ".../rootOther/x" from matching a root of ".../root".
		String base = new DAVCollectionHandle(m_davClient, m_rootUrl).getLocator().getResourceURL();
		if ( ! base.endsWith("/") ) {
			base += "/";
		}
		// The root itself is accepted with or without its trailing slash.
		boolean inside = url != null && ( url.startsWith(base) || url.equals(base.substring(0, base.length()-1)) );
		if ( inside ) {
			// Math.min covers a url one character shorter than base, i.e. the root without its
			// slash, and yields an empty rest.
			String rest = url.substring(Math.min(url.length(), base.length()));
			// Splits on "/", "\", "?", "#" and ";" so that a ".." segment is found after any of
			// these separators.
			String[] segments = rest.split("[/\\\\?#;]");
			for ( int i = 0; i < segments.length; i++ ) {
				// Percent-encoded dots count in either case, e.g. "%2e%2E" is treated as "..".
				if ( segments[i].replaceAll("(?i)%2e", ".").equals("..") ) {
					inside = false;
					break;
				}
			}
		}
		if ( ! inside ) {
			throw new Exception("Resource URL outside of container: " + url);
		}
	}
	
	/**
	 * Auxiliary recursive method to scan the directory tree.
	 * @param prefix JavaScript code prefix for the sub-folder object
	 * @param buf output buffer for the JavaScript code
	 * @param col WebDAV collection
	 * @exception Exception internal error
	 */
	protected void appendTreeScript_aux(String prefix, StringBuffer buf, DAVCollectionHandle col) throws Exception {
		// Folders are emitted before files, so the members are enumerated twice. childIdx runs on
		// across both loops and has to match the order of the addNode calls.
		Enumeration en = col.getMembers();
		int childIdx = 0;
		
		// first create the subfolders
		while (en.hasMoreElements()) {
			DAVResourceHandle resourceHandle = (DAVResourceHandle) en.nextElement();
			if (resourceHandle instanceof DAVCollectionHandle) {
				buf.append(prefix);
				buf.append(".addNode(new parent.node('"+WebSqlUtils.JSEncode(WebSqlUtils.baseName(resourceHandle.getLocator().getResourceURL()))+"',");
				buf.append(" true,'"+WebSqlUtils.JSEncode(resourceHandle.getLocator().getResourceURL())+"','"+WebSqlUtils.JSEncode(m_containerId)+"')); ");
				buf.append("\n");
	
				// Only folders recurse, so recursion depth equals folder depth. The child path
				// uses the index this node gets in prefix's node list.
				appendTreeScript_aux(prefix+".nodes["+childIdx+"]", buf, (DAVCollectionHandle) resourceHandle);
	
				childIdx++;
			}
		}

		// then create the files
		en = col.getMembers();
		while (en.hasMoreElements()) {
			DAVResourceHandle resourceHandle = (DAVResourceHandle) en.nextElement();
			if (resourceHandle instanceof DAVFileHandle) {
				buf.append(prefix);
				buf.append(".addNode(new parent.node('"+WebSqlUtils.JSEncode(WebSqlUtils.baseName(resourceHandle.getLocator().getResourceURL()))+"',");
				buf.append(" false,'"+WebSqlUtils.JSEncode(resourceHandle.getLocator().getResourceURL())+"','"+WebSqlUtils.JSEncode(m_containerId)+"','dsql')); ");
				buf.append("\n");
	
				childIdx++;
			}
		}
	
	}
	
}
