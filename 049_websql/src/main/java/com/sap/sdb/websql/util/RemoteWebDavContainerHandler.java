/*
 * Connects the shared WebDAV container logic to a remote server by creating the client that every
 * base-class operation uses; dispose has nothing to release.
 */
package com.sap.sdb.websql.util;

import com.sap.sdb.webdav.client.RemoteXDAVClient;

import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.http.client.HttpClient;

public class RemoteWebDavContainerHandler extends WebDavContainerHandler {
    public RemoteWebDavContainerHandler(String webDavUrl, String containerId, String containerCaption) throws Exception {
        super(containerId, containerCaption, webDavUrl);
        try {
            m_davClient = new RemoteXDAVClient(new WebDAVFactory(), new HttpClient());
        } catch (Exception ex) {
            // Any failure while building the client is reported as a missing repository, named by
            // its caption.
            throw new NoRepositoryException(containerCaption + " does not exist.");
        }
    }

    public void dispose() throws Exception {
    }
}
