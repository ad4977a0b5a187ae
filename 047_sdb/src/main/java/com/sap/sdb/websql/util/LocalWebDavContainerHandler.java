/*
 * Opens a WebDAV container stored in a database schema and reached in-process. The constructor
 * opens its own JDBC connection from the session params and wraps it in a DatabaseRepository. Only
 * if that repository reports that it exists does it build a WebDAVService and a local client in
 * the inherited m_davClient, then list the root collection to prove access. Each failing step
 * closes the connection and throws NoRepositoryException, which says "does not exist" only when
 * exists() returned false. dispose closes the connection afterwards.
 */
package com.sap.sdb.websql.util;

import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.LocalXDAVClient;
import com.sap.sdb.webdav.server.WebDAVService;
import com.sap.sdb.webdav.storage.DatabaseRepository;
import com.sap.sdb.websql.WebSqlConstants;

import java.sql.Connection;
import java.sql.DriverManager;

import org.eclipse.webdav.client.WebDAVFactory;

public class LocalWebDavContainerHandler extends WebDavContainerHandler implements WebSqlConstants
{

  // Parameter bundle for login and session options
  private DbSessionParams m_sparams;
  
  // webDAV schema schemaName
  private String m_schemaName;
  
  // Separate connection to the repository
  private Connection m_serviceDbConnection;
  
  public LocalWebDavContainerHandler(DbSessionParams sparams, String schemaName, String containerId, String containerCaption) throws Exception
  {
    super(containerId, containerCaption, "file:/");
    
    m_sparams = sparams;
    m_schemaName = schemaName;
    m_serviceDbConnection = null;
   
    // Open connection to the database holding the WebDAV repository
    
    Class.forName(m_sparams.getDriverName());
    m_serviceDbConnection = DriverManager.getConnection(m_sparams.getJdbcUrl(), m_sparams.getUser(), m_sparams.getPassword());
       
    // activate requested session options
    m_serviceDbConnection.setAutoCommit( m_sparams.getAutoCommit() );
    m_serviceDbConnection.setTransactionIsolation( m_sparams.getTransactionIsolation() );
    
    boolean repositoryExists;
    
    DatabaseRepository dbRepository = null;
    
    try
    {
      dbRepository = new DatabaseRepository(m_serviceDbConnection, true, m_schemaName);
      repositoryExists = false;
    }
    catch(Exception ex)
    {
      // Closing before throwing matters because a failed constructor returns no object on which
      // dispose could be called.
      closeServiceConnection();
      throw new NoRepositoryException(containerCaption + " could not be accessed.");
    }
    
    try
    {
     repositoryExists = dbRepository.exists();
    }
    catch(Exception ex)
    {
      closeServiceConnection();
      throw new NoRepositoryException(containerCaption + " could not be accessed.");
    }
    
    if(repositoryExists)
    {        
      try
      {
        WebDAVService server = new WebDAVService(dbRepository, "file:");
        m_davClient = new LocalXDAVClient(new WebDAVFactory(), server);
   
        // check if WebDAV Client can access the root
        DAVCollectionHandle rootCollection = new DAVCollectionHandle(m_davClient, m_rootUrl); 
        // The member list is discarded; the call only makes an unreachable root fail here instead
        // of on first use.
        rootCollection.getMembers();
      }
      catch(Exception ex)
      {
        closeServiceConnection();
        throw new NoRepositoryException(containerCaption + " could not be accessed.");
      }
     
    }
    else
    {
      closeServiceConnection();
      throw new NoRepositoryException(containerCaption + " does not exist.");
    }
  }
  
  // Closes the service connection, keeping any close failure from replacing the exception thrown.
  private void closeServiceConnection()
  {
    try
    {
      m_serviceDbConnection.close();
    }
    catch(Exception ignored)
    {
    }
  }
  
  // Release resources held by the container handler.
  public void dispose() throws Exception
  {
     // Unlike closeServiceConnection, a close failure here reaches the caller.
     m_serviceDbConnection.close();
  }
  
}
