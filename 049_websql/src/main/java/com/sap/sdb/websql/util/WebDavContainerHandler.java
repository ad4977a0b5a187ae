/*
 * Lets a caller browse and edit a WebDAV tree through the client that a subclass stores in
 * m_davClient, and renders that tree as JavaScript node-building calls. appendTreeScript emits the
 * container's own node and then recurses through appendTreeScript_aux. Saving, creating, renaming,
 * moving and copying all send their target through findWritableUrl, which checks whether the name
 * exists and, when overwrite is off, picks a numbered free name. File text is read and written as
 * UTF-8.
 */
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

public abstract class WebDavContainerHandler implements WebSqlConstants {
    /**
     * Assigned by subclass constructors; while it is null, appendTreeScript appends nothing.
     */
    protected XDAVClient m_davClient = null;
    protected String m_containerId;
    protected String m_containerCaption;
    protected String m_rootUrl;

    protected WebDavContainerHandler(String containerId, String containerCaption, String rootUrl) {
        m_containerId = containerId;
        m_containerCaption = containerCaption;
        m_rootUrl = rootUrl;
    }

    public abstract void dispose() throws Exception;

    /**
     * The children of this node are addressed as prefix.nodes[rootIndex], so rootIndex is taken as
     * the position this new node gets among prefix's nodes.
     */
    public void appendTreeScript(String prefix, int rootIndex, StringBuffer buf) throws Exception {
        if (m_davClient != null) {
            DAVCollectionHandle rootCollection = new DAVCollectionHandle(m_davClient, m_rootUrl);
            buf.append(prefix);
            // Every value is JS-encoded because it is placed inside a single-quoted literal in the
            // generated script.
            buf.append(".addNode(new parent.node('" + 
                    WebSqlUtils.JSEncode(m_containerCaption) + 
                    "', " + "true" + ",'" + WebSqlUtils.JSEncode(rootCollection.getLocator().getResourceURL()) +
                    "','" + WebSqlUtils.JSEncode(m_containerId) + "')); ");
            buf.append("\n");
            String rootNavItem = prefix + ".nodes[" + rootIndex + "]";
            appendTreeScript_aux(rootNavItem, buf, rootCollection);
        }
    }    public String getFileContent(String url) throws Exception {
        DAVFileHandle resource = null;
        InputStream response = null;
        InputStreamReader rdr = null;
        StringBuffer buf = null;
        try {
            resource = new DAVFileHandle(m_davClient, url);
            response = resource.getContent();
            rdr = new InputStreamReader(response, "utf-8");
            buf = new StringBuffer();
            char[] content = new char[4096];
            while (true) {
                for (int i = 0; i < content.length; i++) {
                    int ci = rdr.read();
                    if (ci < 0) return buf.toString();
                    char c = (char) ci;
                    buf.append(c);
                }
            }
        } finally {
            // The reader is closed before the raw stream, and either may still be null if opening
            // the handle or the reader threw.
            if (rdr != null) rdr.close();
            if (response != null) response.close();
        }    }

    /**
     * Writes the text as text/plain to url, or to a numbered variant when url exists and overwrite
     * is false. The name actually used is not returned.
     */
    public void saveFile(String url, String content, boolean overwrite) throws Exception {
        String destUrl = null;
        DAVFileHandle resource = null;
        InputStream input = null;
        try {
            destUrl = findWritableUrl(url, overwrite);
            resource = new DAVFileHandle(m_davClient, destUrl);
            input = new ByteArrayInputStream(content.getBytes("utf-8"));
            resource.setContent("text/plain", input, null);
        } finally {
            if (input != null) input.close();
        }    }

    public void deleteResource(String url) throws Exception {
        DAVResourceHandle toDelete = new DAVFileHandle(m_davClient, url);
        toDelete.delete();
    }

    public void createFolder(String url, boolean overwrite) throws Exception {
        String destUrl = findWritableUrl(url, overwrite);
        DAVCollectionHandle toCreate = new DAVCollectionHandle(m_davClient, destUrl);
        toCreate.mkdir();
    }

    public void renameResource(String url, String newName, boolean overwrite) throws Exception {
        // The new name is appended to WebSqlUtils.nameBase(url) and then deduplicated like any
        // other target.
        String destUrl = findWritableUrl(WebSqlUtils.nameBase(url) + newName, overwrite);
        DAVResourceHandle toRename = new DAVFileHandle(m_davClient, url);
        toRename.move(destUrl);
    }

    public void moveResource(String SourceUrl, String destUrl, boolean overwrite) throws Exception {
        // destUrl is treated as a folder prefix: the source's baseName is appended to it, and a
        // taken name gets a numbered suffix unless overwrite is set.
        destUrl = findWritableUrl(destUrl + WebSqlUtils.baseName(SourceUrl), overwrite);
        DAVResourceHandle toMove = new DAVFileHandle(m_davClient, SourceUrl);
        toMove.move(destUrl);
    }

    public void copyResource(String SourceUrl, String destUrl, boolean overwrite) throws Exception {
        // Uses the same target rule as moveResource, but copies the resource instead of moving it.
        destUrl = findWritableUrl(destUrl + WebSqlUtils.baseName(SourceUrl), overwrite);
        DAVResourceHandle toCopy = new DAVFileHandle(m_davClient, SourceUrl);
        toCopy.copy(destUrl);
    }

    private boolean existsResource(String url) throws Exception {
        // Existence is checked through a file handle, whatever kind of resource the URL names.
        DAVFileHandle resource = new DAVFileHandle(m_davClient, url);
        boolean retval = resource.exists();
        return retval;
    }

    /**
     * With overwrite off and url taken, tries url-1 through url-999 and returns the first free
     * one. For example, if "a.sql" and "a.sql-1" exist, the result is "a.sql-2"; the suffix goes
     * after any extension. Throws when all 999 are taken. With overwrite on, or when url is
     * free, url is returned unchanged.
     */
    private String findWritableUrl(String url, boolean overwrite) throws Exception {
        String retval = null;
        // Each check is a separate server call, so a heavily used name can cost up to 1000
        // existence checks: the original name plus 999 suffixes.
        if (existsResource(url) && !overwrite) { 
            int i;
            for (i = 1; i < 1000; i++) {
                retval = url + "-" + Integer.toString(i);
                if (!existsResource(retval)) break;
            }
            if (i == 1000) throw new Exception("No free resource name for: " + url);
        } else retval = url;
        return retval;
    }

    /**
     * Makes two passes over the members: folders first, each followed at once by its own subtree,
     * and then files. childIdx counts every node emitted at this level and runs on into the file
     * pass, but only folders use it, to address their children.
     */
    private void appendTreeScript_aux(String prefix, StringBuffer buf, DAVCollectionHandle col ) throws Exception {
        Enumeration        en = col.getMembers();
        int                childIdx = 0;
        while ( en.hasMoreElements()) {
            DAVResourceHandle resourceHandle = (DAVResourceHandle)en.nextElement();
            if ( resourceHandle instanceof DAVCollectionHandle ) {
                buf.append(prefix);
                buf.append(".addNode(new parent.node('" + 
                        WebSqlUtils.JSEncode( WebSqlUtils.baseName(resourceHandle.getLocator().getResourceURL() )) + 
                        "', " + "true" + ",'" + WebSqlUtils.JSEncode(resourceHandle.getLocator().getResourceURL()) +
                        "','" + WebSqlUtils.JSEncode(m_containerId) + "')); ");
                buf.append("\n");
                // Nesting depth follows folder depth. For example, the second subfolder of the
                // root is addressed as prefix.nodes[1], with prefix being the root's own node
                // path.
                appendTreeScript_aux(prefix + ".nodes[" + childIdx + "]", buf, (DAVCollectionHandle)resourceHandle );
                childIdx++;
            }
        }
        // Members are fetched again because the first enumeration has been used up.
        en = col.getMembers();
        while ( en.hasMoreElements()) {
            DAVResourceHandle resourceHandle = (DAVResourceHandle)en.nextElement();
            if ( resourceHandle instanceof DAVFileHandle ) {
                buf.append(prefix);
                buf.append(".addNode(new parent.node('" + 
                        WebSqlUtils.JSEncode( WebSqlUtils.baseName( resourceHandle.getLocator().getResourceURL() )) + 
                        "', " + "false" + ",'" + WebSqlUtils.JSEncode(resourceHandle.getLocator().getResourceURL()) +
                        "','" + WebSqlUtils.JSEncode(m_containerId) + "','dsql')); ");
                buf.append("\n");
                childIdx++;
            }
        }
    }

}
