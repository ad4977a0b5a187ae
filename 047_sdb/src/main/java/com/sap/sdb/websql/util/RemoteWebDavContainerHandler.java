/*
 * Works a WebDAV container over HTTP and turns authorization failures into a
 * ProtectedRepositoryException that names where credentials are needed. The constructor creates an
 * HttpClient and a remote client in the inherited m_davClient. setAuthenticator adds Basic
 * credentials for a URL's root and attaches one shared BasicAuthenticator on first use. Each
 * overridden operation delegates to the superclass; on a ClientException with status 401 it probes
 * the path with checkUrlForMissingAuth before rethrowing the original error. dispose closes the
 * HTTP client and nulls the clients, so no operation may follow it.
 */
package com.sap.sdb.websql.util;

import com.sap.sdb.webdav.client.BasicAuthenticator;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;
import com.sap.sdb.webdav.client.RemoteXDAVClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.http.client.HttpClient;
import org.eclipse.webdav.internal.kernel.ClientException;

public class RemoteWebDavContainerHandler extends WebDavContainerHandler
{

  private HttpClient m_httpClient;
  private BasicAuthenticator m_auth;
  
  public RemoteWebDavContainerHandler(String webDavUrl, String containerId, String containerCaption) throws Exception
  {
    super(containerId, containerCaption, webDavUrl);
    
    try
    {
      m_httpClient = new HttpClient();
      m_davClient = new RemoteXDAVClient(new WebDAVFactory(), m_httpClient);
    }
    catch(Exception ex)
    {
      // Any failure building the clients is reported as a missing repository.
      throw new NoRepositoryException(containerCaption + " does not exist.");
    }
  }

  public void setAuthenticator(String url, String userName, String password) throws Exception
  {
    // If any argument is null the call does nothing and raises no error.
    if(url != null && userName != null && password != null)
    {
      if(m_auth == null)
      {
        m_auth = new BasicAuthenticator();
        m_httpClient.setAuthenticator(m_auth);
      }
      
      Hashtable info = new Hashtable(2);
      info.put("username", userName);
      info.put("password", password);
      
      // Credentials are keyed by the URL root plus "/", an empty realm and the Basic scheme;
      // highestForbiddenUrlInPath looks them up with the same realm and scheme.
      m_auth.addAuthenticationInfo(new URL(WebSqlUtils.URIRoot(url) + "/"), "", "Basic",  info);
    }
  }
  
  public void dispose() throws Exception
  {  
    m_auth = null;
    
    m_httpClient.close();
    m_httpClient = null;
    
    m_davClient = null;
  }

  protected void appendTreeScript_aux(String prefix, StringBuffer buf, DAVCollectionHandle col) throws Exception
  {
    try
    {
      super.appendTreeScript_aux(prefix, buf, col);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        // If some prefix of the URL answers 401 without stored credentials, this throws
        // ProtectedRepositoryException and the ClientException below is never rethrown.
        checkUrlForMissingAuth(col.getURL());
      }
      
      throw ex;
    }
  }
  
  public String getFileContent(String url) throws Exception
  {
    String retval = null;
    
    try
    {
      retval = super.getFileContent(url);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        checkUrlForMissingAuth(url);
      }
      
      throw ex;
    }
    
    return retval;
  }
  
  public void saveFile(String url, String content, boolean overwrite) throws Exception
  {
    try
    {
      super.saveFile(url, content, overwrite);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        checkUrlForMissingAuth(url);
      }
      
      throw ex;
    }
  }
  
  public void deleteResource(String url) throws Exception
  {
    try
    {
      super.deleteResource(url);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        checkUrlForMissingAuth(url);
      }
      
      throw ex;
    }
  }
 
  public void createFolder(String url, boolean overwrite) throws Exception
  {
    try
    {
     super.createFolder(url, overwrite);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        checkUrlForMissingAuth(url);
      }
      
      throw ex;
    }
  }
  
  public void renameResource(String url, String newName, boolean overwrite) throws Exception
  {
    try
    {
      super.renameResource(url, newName, overwrite);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        checkUrlForMissingAuth(url);
      }
      
      throw ex;
    }
  }
  
  public void moveResource(String sourceUrl, String destUrl, boolean overwrite) throws Exception
  {
    try
    {
      super.moveResource(sourceUrl, destUrl, overwrite);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        // The source is probed first; if it throws, the destination is not probed.
        checkUrlForMissingAuth(sourceUrl);
        checkUrlForMissingAuth(destUrl);
      }
      
      throw ex;
    }
  }
  
  public void copyResource(String sourceUrl, String destUrl, boolean overwrite) throws Exception
  {
    try
    {
      super.copyResource(sourceUrl, destUrl, overwrite);
    }
    catch(ClientException ex)
    {
      int status = ex.getStatusCode();
      
      if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        checkUrlForMissingAuth(sourceUrl);
        checkUrlForMissingAuth(destUrl);
      }
      
      throw ex;
    }
  }
  
  /**
   * Returns normally when no prefix answers 401 without stored credentials, so the caller rethrows
   * its own exception.
   */
  public void checkUrlForMissingAuth(String url) throws Exception
  {    
    String probUrl = highestForbiddenUrlInPath(url);
    
    if(probUrl != null)
    {
      throw new ProtectedRepositoryException(probUrl);
    }
   
  }
  
  // Walks the URL path from the root and returns the first prefix that answers 401 without stored credentials
  private String highestForbiddenUrlInPath(String url) throws Exception
  {
    String retval = null;
    // Prefixes come from the root downward, so the first 401 found is the highest protected level.
    Iterator iter = new WebDAVUrlPathIterator(url);
    String testUrl;
    
    while(iter.hasNext())
    {
      testUrl = (String)iter.next();
     
      try
      {
        Map authMap = null;
     
        try
        {
          // catch error when the URL has no credentials 
          authMap = m_auth.getAuthenticationInfo(new URL(testUrl), "", "Basic");
        }
        catch(Exception ex) {}
        
        if(authMap == null)
        {
          // Only prefixes without stored credentials are probed with HEAD; prefixes that have
          // credentials are skipped.
          DAVResourceHandle res = new DAVCollectionHandle(m_davClient, testUrl);
          res.head();
        }
      }
      catch(ClientException cex)
      {
        int status = cex.getStatusCode();
        
        if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
          retval = testUrl;
          break;
        }
        else
        {
          // A status other than 401 stops the walk and escapes to the caller.
          throw cex;
        }
      }
    }
    
    return retval;
  }
  
}
