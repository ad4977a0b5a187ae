package com.sap.sdb.tools.jrs.api;

import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;

public interface IJrsRepository
{
    /**
     * Unknown container
     */
    public static final int CONTAINER_TYPE_UNKNOWN = 0x0000;
    
    /**
     * The User Management container
     */
    public static final int CONTAINER_TYPE_UM      = 0x0001;
    /**
     * The local file container 
     */
    public static final int CONTAINER_TYPE_FILE    = 0x0002;
    /**
     * The JDBC JRS container to an internal PSE of a SAPDB/MaxDB
     */
    public static final int CONTAINER_TYPE_JDBC    = 0x0003;
    /**
     * The HTTP container to an external JRS server 
     */
    public static final int CONTAINER_TYPE_HTTP    = 0x0004;
    
    /**
     * Mount the public JDBC WebDAV container.
     * @param alias choose a freely selectable valid alias
     * @param host the database host
     * @param database the database name
     * @param user must be a registered SDB USER
     * @param password the password including to the user name
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsContainerAliasInUseException
     * @throws JrsInternalException
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountJdbcWdvContainerPublic(String alias, 
                                              String host,
                                              String database,
                                              String user, 
                                              String password) 
                                                   throws JrsContainerCreationFailedException, 
                                                          JrsContainerAliasInUseException, 
                                                          JrsInternalException,
                                                          JrsSystemException,
                                                          JrsMalformedURLException, 
                                                          JrsAuthorizationRequiredException;

    /**
     * Mount the private JDBC WebDAV container.
     * @param alias choose a freely selectable valid alias
     * @param host the database host
     * @param database the database name
     * @param user must be a registered SDB USER
     * @param password the password including to the user name
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsContainerAliasInUseException 
     * @throws JrsInternalException a complex error occurred
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountJdbcWdvContainerPrivate(String alias,
                                               String host,
                                               String database,
                                               String user,
                                               String password) throws JrsContainerCreationFailedException, 
                                                          JrsContainerAliasInUseException, 
                                                          JrsInternalException,
                                                          JrsSystemException,
                                                          JrsMalformedURLException, 
                                                          JrsAuthorizationRequiredException;

    /**
     * Mount JDBC WebDAV container. This method generates the yet described BaseUrl automatically.
     * @param alias choose a freely selectable valid alias
     * @param user must be a registered SDB USER
     * @param password the password including to the user name
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsContainerAliasInUseException 
     * @throws JrsInternalException a complex error occurred
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountJdbcWdvContainer(String alias,
                                               String host,
                                               String port,
                                               String database,
                                               String user,
                                               String password) throws JrsContainerCreationFailedException, 
                                                          JrsContainerAliasInUseException, 
                                                          JrsInternalException,
                                                          JrsSystemException,
                                                          JrsMalformedURLException, 
                                                          JrsAuthorizationRequiredException;
    
    /**
     * Mount JDBC WebDAV container. This method expects a repository location and the new path without the queries.
     * @param location the whole information about the repository
     * @param alias selectable valid alias
     * @param path for the object root
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsContainerAliasInUseException 
     * @throws JrsInternalException a complex error occurred
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountJdbcWdvContainer(UM_RepositoryLocationDB location,
                                               String alias,
                                               String path) throws JrsContainerCreationFailedException, 
                                                                   JrsContainerAliasInUseException, 
                                                                   JrsInternalException,
                                                                   JrsSystemException,
                                                                   JrsMalformedURLException, 
                                                                   JrsAuthorizationRequiredException;
    
    /**
     * Mount HTTP WebDAV container. 
     * @param location the whole information about the repository
     * @param alias choose a freely selectable valid alias
     * @param user must be a registered SDB USER
     * @param password the password including to the user name
     * @param path for the object root
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsContainerAliasInUseException 
     * @throws JrsInternalException a complex error occurred
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountHttpWdvContainer(UM_RepositoryLocation location,
                                String alias,
                                String user,
                                String password,
                                String path) throws JrsContainerCreationFailedException, 
                                                    JrsContainerAliasInUseException, 
                                                    JrsInternalException,
                                                    JrsSystemException,
                                                    JrsMalformedURLException, 
                                                    JrsAuthorizationRequiredException;

    /**
     * Mount HTTP WebDAV container. 
     * @param location the whole information about the repository including the path without the query parameters
     * @param alias choose a freely selectable valid alias
     * @param user must be a registered SDB USER
     * @param password the password including to the user name
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsContainerAliasInUseException 
     * @throws JrsInternalException a complex error occurred
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountHttpWdvContainer(String location,
                                String alias,
                                String user,
                                String password) throws JrsContainerCreationFailedException, 
                                                    JrsContainerAliasInUseException, 
                                                    JrsInternalException,
                                                    JrsSystemException,
                                                    JrsMalformedURLException, 
                                                    JrsAuthorizationRequiredException;
    
    
    /**
     * Mounts the local FileContainer. This mounts an existing local folder as a repository location and
     * adds this repository to the existing structure. The existing collections within this mounted folder can be
     * accessed with the same methods provided by the repository.
     * 
     * @param alias choose a freely selectable valid alias
     * @param path a path to an existing local folder for the repository to mount 
     * @return IJrsContainerDescriptor
     * @throws JrsContainerCreationFailedException
     * @throws JrsInternalException
     * @throws JrsContainerAliasInUseException 
     * @throws JrsSystemException
     * @throws JrsMalformedURLException 
     * @throws JrsAuthorizationRequiredException 
     */
    public IJrsContainerDescriptor mountLocalFolder(String alias,
                               String path) throws JrsContainerCreationFailedException, 
                                                   JrsContainerAliasInUseException, 
                                                   JrsInternalException,
                                                   JrsSystemException,
                                                   JrsMalformedURLException, 
                                                   JrsAuthorizationRequiredException;
    
    /**
     * Delete the document container including to the validation checks. 
     * If this JrsDocumentContainer has contents that are resource locks a
     * JrsContainerDeletionFailedException
     * and the deletion is cancelled.
     * @param alias the alias of the document container
     * @throws JrsContainerDeletionFailedException If this JrsDocumentContainer has contents
     * that are resource locks a JrsContainerDeletionFailedException will be thrown and the deletion is cancelled.
     * @throws JrsInternalException a complex error occurred
     */
    public void unmountDocContainer(String alias) throws JrsContainerDeletionFailedException, 
                                                   JrsInternalException;

    /**
     * closes and removes all actually stored JrsDocumentContainer registrations
     */
    public void unmountAllDocContainer();

    /**
     * Returns true if this concrete DocContainer registered
     * @param container the instance to check
     * @throws JrsInternalException a complex error occurred
     * @return boolean
     */
    public boolean existsDocContainer(IJrsContainerDescriptor container) throws JrsInternalException;
    
    /**
     * Returns true if this concrete alias registered 
     * @param alias the alias of a document container to find
     * @throws JrsInternalException a complex error occurred
     * @return boolean
     */
    public boolean existsAlias(String alias) throws JrsInternalException;
    
    /**
     * returns the alias list of registered local folders as a string, separated by ";". For example "alias;alias;alias;"
     * @return String
     */
    public String getLocalFolderList();
    
    /** 
     * Returns the JRS Document Container instance which is identified by alias.
     * @param alias the containers alias
     * @throws JrsInternalException
     * @return JrsDocumentContainer
     */
    public JrsDocumentContainer getDocContainer(String alias) throws JrsInternalException;

    
    /**
     * Returns a JRS collection handle 
     * @param baseUrl within the external representation content of an document container
     * @param path to a JRS collection resource
     * @return IJrsCollection
     * @throws JrsResourceNotFoundException - collection entry does not exist in JRS
     * @throws JrsResourceNoCollectionException - collection is not a collection
     * @throws JrsInternalException internal sdb error
     * @throws JrsMalformedURLException - String is malformed as URL 
     */
    public IJrsCollection getCollectionHandle(String baseUrl, 
                                              String path) throws JrsInternalException, 
                                                                  JrsResourceNotFoundException, 
                                                                  JrsResourceNoCollectionException,
                                                                  JrsMalformedURLException;
        
    /**
     * Returns the JRS file handle             
     * @param baseUrl
     * @param path 
     * @return IJrsFile
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceNoFileException
     * @throws JrsMalformedURLException 
     * @throws JrsInternalException
     */
    public IJrsFile getFileHandle(String baseUrl, 
                                  String path) throws JrsInternalException, 
                                                      JrsResourceNotFoundException, 
                                                      JrsResourceNoFileException,
                                                      JrsMalformedURLException;
    
    /**
     * Returns the JRS new empty file handle 
     * @param baseUrl
     * @param path 
     * @param bCreate create empty new one
     * @return IJrsFile
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceNoFileException
     * @throws JrsMalformedURLException 
     * @throws JrsInternalException
     */
    public IJrsFile getFileHandle(String baseUrl, 
                                  String path,
                                  boolean bCreate) throws JrsInternalException, 
                                                          JrsResourceNotFoundException, 
                                                          JrsResourceNoFileException,
                                                          JrsMalformedURLException;
    
    /**
     * Returns the JRS new empty file handle 
     * @param baseUrl
     * @param path
     * @return IJrsFile
     * @throws JrsResourceNotFoundException
     * @throws JrsResourceNoFileException
     * @throws JrsMalformedURLException 
     * @throws JrsInternalException
     */
    public IJrsFile getNewFileHandle(String baseUrl, 
                                  String path) throws JrsInternalException, 
                                                          JrsResourceNotFoundException, 
                                                          JrsResourceNoFileException,
                                                          JrsMalformedURLException;

    /**
     * Creates an IJrsProperty for using to set some properties into an resource
     * @param qualifier The namespace URI of the property name
     * @param localPart The local string part of the property name
     * @param content The content (value) of the property text
     * @return IJrsProperty
     * @throws JrsInternalException if something of an unexpected go wrong
     */
    public IJrsProperty createProperty(String qualifier, 
                                       String localPart, 
                                       String content) throws JrsInternalException;
    
    /**
     * Creates an IJrsPropertyName for using to get some properties into an resource
     * @param qualifier The namespace URI of the property name
     * @param localPart The local string part of the property name
     * @return IJrsPropertyName
     * @throws JrsInternalException if something of an unexpected go wrong
     */
    public IJrsPropertyName createPropertyName(String qualifier, 
                                               String localPart) throws JrsInternalException;
    
    /**
     * Generate a valid base URL for a JDBC maxdb repository
     * @param server
     * @param instance
     * @param schema
     * @param id
     * @param password
     * @return
     */
    public String generateBaseUrlJdbc(String server, String instance, String schema, String id, String password);

    /**
     * Generate a valid base URL for a local file
     * @param path
     * @return
     */
    public String generateBaseUrlFile(String path);  
}
